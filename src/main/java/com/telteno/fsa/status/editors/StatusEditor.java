/*
 * Base class for the status editors. It holds the host, MIB node and MIB version of the current
 * editing session, plus the Swing component that shows them. init, run after construction, asks
 * the subclass to build its component through setComponent, which is expected to pass it to
 * initComponent. start stores the session's domain as a Host and hands the session's node to
 * setCurrentMibNode. Subclasses override that method to refuse node kinds, and a false result
 * makes start throw IllegalArgumentException.
 */
package com.telteno.fsa.status.editors;

import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import javax.annotation.PostConstruct;
import javax.swing.JComponent;

public abstract class StatusEditor extends AbstractEditor {
    Host host = null;
    MIBNode    node = null;
    /**
     * Stays -1 until a session's MIB version is stored by setCurrentMibNode.
     */
    int mibVersion = -1;

    StatusEditorComponent component = null;

    protected StatusEditor() { }

    @PostConstruct
    public void init() {
        setComponent();
    }

    protected abstract void setComponent();

    @Override
    public JComponent getComponent() {
        // The stored component must also be a JComponent, or this cast fails.
        return ((JComponent) component);
    }

    public void initComponent(StatusEditorComponent component) {
        this.component = component;
        this.component.init();
    }

    @Override
    public void start(EditingSession editingSession) {
        super.start( editingSession );

        setCurrentDomain( editingSession.getDomain() );
        MIBNode currentMibNode = editingSession.getMibNode();
        int currentMibVersion = editingSession.getMibVersion();

        if( !setCurrentMibNode(currentMibNode, currentMibVersion) ){
            throw new IllegalArgumentException("incorrect type of MIB node");
        }
    }

    protected void update() {
    }

    protected MIBNode getCurrentMIBNode() {
        return (node);
    }

    protected boolean setCurrentMibNode(MIBNode node, final int mibVersion) {
        this.node = node;
        this.mibVersion = mibVersion;

        // Fired after node and version are stored, so help-text listeners see the new node.
        fireHelpTextChanged();
        return(true);
    }

    protected String getNodeOid() {
        return (node.getOid());
    }

    protected Host getCurrentDomain() {
        return( host );
    }

    protected void setCurrentDomain(Domain domain) {
        // A domain that is not a Host makes this cast throw ClassCastException.
        this.host = (Host)domain;
    }
}
