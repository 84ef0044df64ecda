/*
 * Status editor for MIB tree nodes: it shows a TreeEditorComponent and accepts only MIBTree nodes,
 * so start throws for any other kind.
 */
package com.telteno.fsa.status.editors;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTree;

public class TreeEditor extends StatusEditor {

    public TreeEditor() {
        super();
    }

    @Override
    protected void setComponent() {
        initComponent(new TreeEditorComponent());
    }

    @Override
    protected boolean setCurrentMibNode(MIBNode node, final int mibVersion) {
        return((node instanceof MIBTree) && super.setCurrentMibNode(node, mibVersion));
    }
}
