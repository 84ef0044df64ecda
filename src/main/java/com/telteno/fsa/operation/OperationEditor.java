/*
 * A Swing editor that starts and cancels the operation defined by a MIB branch node for the
 * session's domain. start binds the editor to an editing session: it takes the branch and its MIB
 * version, names the start button after the branch's child with id 1, and asks Operations for the
 * status that enables the buttons and fills the status text. The two buttons send start or cancel
 * requests for the stored domain id and branch OID. stop clears the bound node and domain.
 * setOperations must be injected before start, because start queries the status.
 */
package com.telteno.fsa.operation;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTree;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.operations.OperationStatus;
import com.telteno.fspms.api.operations.Operations;

import java.awt.event.ActionListener;

import javax.inject.Inject;
import javax.swing.JComponent;

import org.springframework.remoting.RemoteAccessException;

/**
 * Editor for starting and cancelling a MIB operation.
 */
public class OperationEditor extends AbstractEditor {

    private Operations operations;

    // State

    private MIBNode operationSubtreeNode = null;
    /**
     * Set to the session's MIB version while a node is bound, and to -1 when no node is given; it
     * selects which child is looked up as the start node.
     */
    private int currentMibVersion = 0;
    private Domain currentDomain = null;

    // UI

    protected OperationEditorComponent component;


    @Inject
    public void setOperations(Operations operations) {
        this.operations = operations;
    }

    public OperationEditor() {
        // The component must exist before the listeners are attached to its buttons;
        // createComponent is overridable so another component can be supplied.
        createComponent();

        component.startButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startAction();
            }
        });
        component.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undo();
            }
        });
    }

    protected void createComponent() {
        component = new OperationEditorComponent();
    }

    public final JComponent getComponent() {
        return component;
    }

    public void start(EditingSession editingSession) {
        super.start(editingSession);
        updateOperationSubtree(editingSession.getMibNode());
        currentDomain = editingSession.getDomain();
        // In read-only mode the start and cancel buttons are hidden instead of just disabled.
        setEditable(!fspmc.getSessionManager().isReadOnlyMode());
        updateStatus();
    }

    private void updateOperationSubtree(MIBNode newOperationSubtreeNode) {
        // The version is read before the node is stored, so it always matches the node being
        // bound.
        int newMibVersion = (newOperationSubtreeNode != null ? getEditingSession().getMibVersion() : -1);
        operationSubtreeNode = newOperationSubtreeNode;
        currentMibVersion = newMibVersion;
        if (operationSubtreeNode != null) {
            if (operationSubtreeNode instanceof MIBTree) {
                fireHelpTextChanged();

                component.setOperationDescription(ResourceUtils.getResourceString("description", new Object[]{
                    operationSubtreeNode.getName()}));
            } else {
                // Only branch nodes can hold the start child, so a leaf or other node is rejected
                // while the editor is being started.
                throw new IllegalArgumentException("Operation Editor cannot be loaded for " + operationSubtreeNode
                    .getOid() + " MIB node because it is not a branch.");
            }
        }
        updateStartButtonName();
    }

    /**
     * Update operation start button name from MIB node.
     * 
     */
    private void updateStartButtonName() {
        if (operationSubtreeNode != null) {
            MIBLeaf startNode;
            try {
                // Child id 1 is required to be a leaf; its name becomes the button label. If it is
                // missing or not a leaf, an IllegalArgumentException is thrown instead of showing
                // a button with no meaning.
                startNode = (MIBLeaf) ((MIBTree) operationSubtreeNode).getChild(
                        ((long) 1), currentMibVersion);
                if (startNode == null) {
                    throw new IllegalArgumentException("Cannot find Start(1) node under "
                            + operationSubtreeNode.getOid() + " branch.");
                }
                component.setOperationButtonName(startNode.getName());
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("Start(1) node under " + operationSubtreeNode.getOid()
                        + " branch is not a DisplayString leaf MIB node.", e);
            }
        }
    }

    private void setEditable(boolean editable) {
        component.startButton.setVisible(editable);
        component.cancelButton.setVisible(editable);
    }

    public void stop(EditingSession newEditingSession) {
        // The editor's own state is cleared before the base class stops the session.
        cleanup();
        super.stop(newEditingSession);
    }

    private void cleanup() {
        operationSubtreeNode = null;
        currentDomain = null;
    }

    public void restart(EditingSession editingSession) {
        // A restart re-reads the node, domain, edit mode and status from the new session, just
        // like a first start.
        start(editingSession);
    }
    
    /**
     * Update operation status.
     * 
     */
    private void updateStatus() {
        OperationStatus currentStatus;
        try {
            currentStatus = this.operations.getOperationStatus(
                    currentDomain.getId(), operationSubtreeNode.getOid());                
        } catch (RemoteAccessException e) {
            // A remote failure is shown as "not started", so the editor still opens when the
            // server cannot be reached.
            currentStatus = OperationStatus.NOT_STARTED;
        }
        String startedOnDomain = null;
        // The domain name is filled in only when the status carries a domain id that the domain
        // manager can resolve; otherwise the format argument stays null.
        if (currentStatus.getStartedOnDomainId() != null) {
            Domain domain = fspmc.getDomainManager().findDomain(
                    currentStatus.getStartedOnDomainId());
            if (domain != null) {
                startedOnDomain = domain.toString();
            }
        }
        // The status enum's text is used as the resource key for the inner message, and that
        // message is then wrapped by the "status" template.
        String statusString = ResourceUtils.getResourceString("status",
                new Object[]{ResourceUtils.getResourceString(currentStatus.toString(),
                new Object[]{startedOnDomain})});
        // Each button's enabled state comes from the status, so it changes only when updateStatus
        // runs again.
        component.startButton.setEnabled(currentStatus.isStartEnabled());
        component.cancelButton.setEnabled(currentStatus.isCancelEnabled());
        component.setStatus(statusString);
    }

    private void undo() {
        operations.cancelOperation(currentDomain.getId(), operationSubtreeNode.getOid());     
    }

    private void startAction() {
        operations.startOperation(currentDomain.getId(), operationSubtreeNode.getOid());
    }

    boolean hasStartedStatus = true;

    boolean hasReadyStatus = true;

}
