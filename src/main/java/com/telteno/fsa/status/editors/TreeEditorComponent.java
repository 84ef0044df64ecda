package com.telteno.fsa.status.editors;

/**
 * Panel of the status TreeEditor. A subtree has no value of its own, so the panel stays empty and
 * the editor pane shows only the node's help text.
 */
public class TreeEditorComponent extends DefaultStatusEditorComponent {

    public TreeEditorComponent() {
        super();
    }
}
