/*
 * Lets the user clear or force all policy settings under a MIB subtree for the current domain.
 * init builds the shared button panel and, outside read-only mode, wires the two buttons. start
 * checks that the session's node is a MIBTree, refreshes the help text and enables the buttons to
 * match the domain. After confirmation, the handlers pass the domain id and the node's OID to the
 * recursive operations of the injected Policies.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTree;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Editor for a plain MIB subtree in the policy tree. It acts on every setting below the node: the
 * clear button (id 0) clears the domain's own settings there, the force button (id 10, only for
 * domains with children) forces them down to the domains and hosts below. Both ask first.
 */
public class TreeEditor extends AbstractEditor {

    private DefaultPolicyEditorComponent component;

    private Policies policies;

    @Inject
    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    @PostConstruct
    public void init() {
        final boolean readOnlyMode = fspmc.getSessionManager().isReadOnlyMode();
        component = new DefaultPolicyEditorComponent();
        component.init(readOnlyMode);

        // Read-only sessions get no listeners, so neither action can be triggered.
        if (!readOnlyMode) {
            component.addActionListener(0, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    clearActionPerformed();
                }
            });
            component.addActionListener(10, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    forceActionPerformed();
                }
            });
        }
    }

    @Override
    public void start(EditingSession editingSession) {
        super.start(editingSession);
        final MIBNode node = editingSession.getMibNode();
        if (!(node instanceof MIBTree)) {
            // Any other node type is rejected here, before the panel is updated for the session.
            throw new IllegalArgumentException("TreeEditor can be used for MIB subtree nodes only");
        }
        fireHelpTextChanged();

        final Domain domain = editingSession.getDomain();
        // Without a domain both buttons stay disabled, which keeps getDomain non-null inside the
        // handlers.
        component.setComponentEnabled(0, domain != null);
        component.setComponentEnabled(10, domain != null && domain.hasChildren());
        component.revalidateAndRepaint();
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    private void clearActionPerformed() {
        // isStarted is checked again after the confirmation, so nothing is sent if the editor
        // stopped while the question was open.
        if (isStarted()
                && fspmc.getGuiManager().askConfirmation(ResourceUtils.getResourceString("clearConfirmation"))
                    == JOptionPane.OK_OPTION
                && isStarted()) {
            policies.clearRecursively(getEditingSession().getDomain().getId(), getEditingSession().getMibNode().getOid());
        }
    }

    private void forceActionPerformed() {
        if (isStarted()
                && fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("forceConfirmation"),
                        JOptionPane.INFORMATION_MESSAGE)
                && isStarted()) {
            policies.forceRecursively(getEditingSession().getDomain().getId(), getEditingSession().getMibNode().getOid());
        }
    }
}
