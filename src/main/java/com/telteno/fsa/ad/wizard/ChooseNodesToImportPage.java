/*
 * Builds the wizard page where the user picks which directory containers to import and the domain
 * to import them into. Each time the page is shown, becameCurrentPage turns the wizard's current
 * root LdapItem into a DomainNodeImpl tree, and the chosen source node becomes the root of the
 * checkable tree view. The browse buttons open a SelectSourceAdNodeDialog or a SelectDomainDialog
 * and write the choice back into read-only text fields. The filter checkbox and a new source
 * choice both end in updateAdControls, which resets the tree, and Next stays disabled until a
 * target domain is set.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ad.ldap.LdapItem;
import com.telteno.fsa.ad.wizard.tree.AdNode;
import com.telteno.fsa.ad.wizard.tree.AdTreeView;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Wizard page for showing tree of nodes to import.
 */
public class ChooseNodesToImportPage extends WizardPage {
    private FspmcApi fspmc;
    final Wizard wizard;

    final AdTreeView tree = new AdTreeView(null, true, false, true);
    final FTextField targetDomainField = new FTextField();
    final FTextField sourceAdNodeField = new FTextField();
    final Link selectAllLink = new Link(ResourceUtils.getResourceString("selectAll"));
    final Link selectNoneLink = new Link(ResourceUtils.getResourceString("selectNone"));
    final FCheckBox showOnlyContainersWithComputersCheckbox =
            new FCheckBox(ResourceUtils.getResourceString("showOnlyContainersWithComputers"), true);
    /**
     * Compared by reference in becameCurrentPage to detect that the wizard now holds a different
     * root item.
     */
    LdapItem rootLdapItem; // Last observed root LdapItem
    AdNode rootAdNode;
    /**
     * Node whose subtree the tree view shows; starts as rootAdNode and stays null until the wizard
     * supplies a root item.
     */
    AdNode sourceAdNode;
    /**
     * Created on first browse and reused afterwards, with init called before each showing.
     */
    SelectSourceAdNodeDialog selectSourceAdNodeDialog;
    /**
     * Null disables Next through isNextEnabled.
     */
    private Domain targetDomain;

    public ChooseNodesToImportPage(Domain currentDomain, FspmcApi fspmc, Wizard wizard) {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
        this.fspmc = fspmc;
        this.wizard = wizard;

        WizardPagePanel panel = new WizardPagePanel(false);
        panel.setHelpText(ResourceUtils.getResourceString("help"));

        // Only the first character of the mnemonic resource is used, so that resource must not be
        // empty or charAt throws.
        showOnlyContainersWithComputersCheckbox.setMnemonic(
                ResourceUtils.getResourceString("showOnlyContainersWithComputers.mnemonic").charAt(0));

        // The control panel is a four-row grid: source picker, filter checkbox, tree, then the
        // target domain picker and the select links sharing the last row in columns 0 and 1; only
        // the tree row has weights of 1.0, so it takes all extra space.
        panel.getControlPanel().add(createSourceAdNodePanel(),
                FGridBagLayout.getSharedConstraints(0, 0, 2, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        3, 0, 0, 0));
        panel.getControlPanel().add(showOnlyContainersWithComputersCheckbox,
                FGridBagLayout.getSharedConstraints(0, 1, 2, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        10, 0, 0, 0));
        panel.getControlPanel().add(createTreePanel(),
                FGridBagLayout.getSharedConstraints(0, 2, 2, 1,
                        1.0, 1.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_BOTH,
                        10, 0, 0, 0));
        panel.getControlPanel().add(createTargetDomainPanel(),
                FGridBagLayout.getSharedConstraints(0, 3, 1, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        10, 0, 0, 0));
        panel.getControlPanel().add(createLinksPanel(),
                FGridBagLayout.getSharedConstraints(1, 3, 1, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTHEAST,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 0));

        add(panel, BorderLayout.CENTER);

        // When the current domain is a Host, its parent domain becomes the default target; any
        // other domain, or null, is used directly.
        Domain defaultTargetDomain =
                currentDomain instanceof Host ? currentDomain.getParent() : currentDomain;
        targetDomain = defaultTargetDomain;
        targetDomainField.setText(defaultTargetDomain != null ? defaultTargetDomain.toString() : null);

        // Toggling the filter re-roots the tree at the current source node with the new filter
        // flag.
        showOnlyContainersWithComputersCheckbox.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateAdControls();
            }
        });
    }

    private Component createTreePanel() {
        FScrollPane scrollPane = new FScrollPane(tree);
        // The small preferred size keeps the tree's own size from setting the page size; the grid
        // weights then stretch it over the free space.
        scrollPane.setPreferredSize(new Dimension(50, 50));
        return scrollPane;
    }

    private FPanel createSourceAdNodePanel() {
        FPanel panel = new FPanel(new FGridBagLayout());
        FLabel label = UiResourceUtils.createLabelFromResources(sourceAdNodeField, "sourceADNode");
        BrowseButton browseButton = new BrowseButton();
        // The label points at the browse button rather than the read-only field, so focus from the
        // label goes to the control that can change the value.
        label.setLabelFor(browseButton);
        sourceAdNodeField.setEditable(false);
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSourceAdNode();
            }
        });
        panel.add(label,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 0));
        panel.add(sourceAdNodeField,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                        1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 8, 0, 0,
                        200, 0));
        panel.add(browseButton,
                FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 8, 0, 0));
        return panel;
    }

    private FPanel createLinksPanel() {
        FPanel panel = new FPanel(new FGridBagLayout());
        panel.add(selectAllLink,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 0));
        panel.add(selectNoneLink,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 10, 0, 0));
        // One listener serves both links: the event source decides the flag passed to selectAll,
        // true only for the select-all link.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tree.selectAll(e.getSource() == selectAllLink);
            }
        };
        selectAllLink.addActionListener(listener);
        selectNoneLink.addActionListener(listener);

        return panel;
    }

    private FPanel createTargetDomainPanel() {
        FPanel panel = new FPanel(new FGridBagLayout());
        FLabel label = UiResourceUtils.createLabelFromResources(targetDomainField, "targetDomain");
        BrowseButton browseButton = new BrowseButton();
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseTargetDomain();
            }
        });
        label.setLabelFor(browseButton);
        targetDomainField.setEditable(false);
        panel.add(label,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 0));
        panel.add(targetDomainField,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                        1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 8, 0, 0,
                        150, 0));
        panel.add(browseButton,
                FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
                        0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_NONE,
                        0, 8, 0, 0));
        return panel;
    }

    /**
     * Only the target domain is required; a null source node does not block Next.
     */
    public boolean isNextEnabled() {
        return targetDomain != null;
    }

    /**
     * May be null when the wizard has no root item.
     */
    public AdNode getSourceAdNode() {
        return sourceAdNode;
    }

    public Domain getTargetDomain() {
        return targetDomain;
    }

    private void browseTargetDomain() {
        // A new domain dialog is built on every browse, fed from the session, domain, bean and GUI
        // managers of fspmc.
        SelectDomainDialog selectTargetDomainDialog = new SelectDomainDialog(
                this,
                fspmc.getSessionManager(),
                fspmc.getDomainManager(),
                (TreeObjectRenderingCustomizer) fspmc.getBeanFactory().getBean(DomainRenderingCustomizer.class),
                fspmc.getGuiManager().getDomainTreeModel());
        // The dialog receives the root domain and the current target.
        selectTargetDomainDialog.init(fspmc.getDomainManager().getRootDomain(), targetDomain, false);
        selectTargetDomainDialog.show();
        Domain newTarget = selectTargetDomainDialog.getSelectedDomain();
        // A null result leaves the current target and text field unchanged.
        if (newTarget != null) {
            targetDomain = newTarget;
            targetDomainField.setText(newTarget.toString());
            // A target change can flip isNextEnabled, so the wizard is asked to update its state.
            getWizard().updateState();
        }
    }

    private void browseSourceAdNode() {
        if (selectSourceAdNodeDialog == null) {
            selectSourceAdNodeDialog = new SelectSourceAdNodeDialog(this);
        }
        // The reused dialog is re-initialised on every browse with the current root, current
        // source and filter setting, since any of them may have changed since the last showing.
        selectSourceAdNodeDialog.init(rootAdNode, sourceAdNode,
                showOnlyContainersWithComputersCheckbox.isSelected());
        selectSourceAdNodeDialog.show();
        AdNode newSourceAdNode = selectSourceAdNodeDialog.getSelectedNode();
        // A null selection keeps the previous source node; otherwise the field and tree are
        // refreshed.
        if (newSourceAdNode != null) {
            sourceAdNode = newSourceAdNode;
            updateAdControls();
        }
    }

    @Override
    public void becameCurrentPage() {
        // The tree is rebuilt only when the wizard's root item is a different object; nodes cache
        // their children after the first queryChildren, so keeping rootAdNode keeps the node
        // objects, and their check states, across page visits.
        if (rootLdapItem != wizard.getRootLdapItem()) {
            rootLdapItem = wizard.getRootLdapItem();
            // The root node is always a DomainNodeImpl, and a null root item leaves both nodes
            // null.
            rootAdNode = (rootLdapItem != null) ? new DomainNodeImpl(rootLdapItem, null, false, wizard) : null;
            // A new root discards any earlier source choice.
            sourceAdNode = rootAdNode;
        }
        // Runs on every visit, even without a new root, so field and tree reflect the current
        // sourceAdNode.
        updateAdControls();
    }

    private void updateAdControls() {
        // An empty string, not null, is shown when no source node exists.
        sourceAdNodeField.setText(sourceAdNode != null ? sourceAdNode.getName() : "");
        // The tree is rooted at the chosen source node, not at the overall root, and filtered by
        // the checkbox state.
        tree.setRoot(sourceAdNode, showOnlyContainersWithComputersCheckbox.isSelected());
    }
}
