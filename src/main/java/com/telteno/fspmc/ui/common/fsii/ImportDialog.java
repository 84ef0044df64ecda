package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for choosing a domain and its hosts and importing the selected hosts. Window size,
 * divider position and the hide option persist through session properties between openings.
 */
final class ImportDialog extends ClosablePlainDialog {

    /************************************************************
     *  Property keys
     ************************************************************/
    private static final String WIDTH_PROPERTY = "fsii.ImportDialog.width";
    private static final String HEIGHT_PROPERTY = "fsii.ImportDialog.height";
    private static final String HIDE_MANAGED_HOSTS_PROPERTY = "fsii.ImportDialog.hideManagedHosts";
    private static final String PROPORTION_PROPERTY = "fsii.ImportDialog.proportion";

    /**
     * The Fspmc instance
     */
    private final FspmcApi fspmc;

    /**
     * The domain manager managing the hosts and model
     */
    DomainManager domainManager = null;

    /**
     * The Intelligent Installer.
     */
    IntelligentInstaller intelligentInstaller = null;

    /**
     * Label showing the number of selected hosts
     */
    final FLabel amountLabel = new FLabel();

    /**
     * Label showing the domain structure information
     */
    final FLabel domainStructureLabel = new FLabel();

    /**
     * Check box for hiding already managed hosts from the table.
     */
    final FCheckBox hideAlreadyManagedHostsCheckBox = new FCheckBox(
            ResourceUtils.getResourceString("HideAlreadyManagedHosts"));

    /**
     * End user can select between full mode and quick mode
     */
    final FButtonGroup buttonGroup = new FButtonGroup();

    /**
     * Radio button for selection of full mode
     */
    final FRadioButton fullModeButton = new FRadioButton(ResourceUtils.getResourceString("AllInformationOfHosts"));

    /**
     * Radio button for selection of quick mode
     */
    final FRadioButton quickModeButton = new FRadioButton(ResourceUtils.getResourceString("ResolveOnlyThehostNames"));

    /**
     * The host table border (since they must be updated when user clicks domain
     * list)
     */
    final FTitledBorder hostTableBorder = new FTitledBorder(ResourceUtils.getResourceString("selectHost",
            new Object[]{""}),
            FTitledBorder.Renderers.STYLISH_RENDERER);

    /**
     * Installation button trigger installation process
     */
    final FButton installButton = new FButton(ResourceUtils.getResourceString("importButton"));

    /**
     * Used to refresh hosts in domain by deleting the caches
     */
    final FButton refreshButton = new FButton(ResourceUtils.getResourceString("refresh"));

    /**
     * Domain ScrollPane
     */
    FScrollPane domainSP = null;

    /**
     * Host ScrollPane
     */
    FScrollPane hostSP = null;

    /**
     * Host table
     */
    FTable hostTable = null;

    /**
     * Domain list
     */
    JList domainList = null;

    /**
     * Split panel that contains scrollpanes: hostSP and domainSP
     */
    FSplitPane splitPanel = null;

    /**
     * Listener for selected domain changes
     */
    ListSelectionListener listSelectionListener = null;

    ActionListener escapeRegisterKeyboardAction = null;

    ActionListener spaceRegisterKeyboardAction = null;

    /**
     * Builds the layout from stored session properties. The domain manager supplies the host table
     * and domain list, so it must exist before the scroll panes are created.
     */
    ImportDialog(FspmcApi fspmc, Component parent) {
        super("autodiscoverWindowsHostsDialog", parent, ResourceUtils.getResourceString("ImportDialogTitle"));
        this.fspmc = fspmc;
        boolean hideAlreadyManagedHosts =
                fspmc.getSessionManager().
                getBooleanProperty(HIDE_MANAGED_HOSTS_PROPERTY);

        // create domain manager which builds the model
        domainManager = new DomainManager(fspmc, this, !hideAlreadyManagedHosts);

        this.hideAlreadyManagedHostsCheckBox.setSelected(hideAlreadyManagedHosts);
        hostTable = domainManager.hostTable;
        this.hostSP = new FScrollPane(hostTable);
        this.domainList = domainManager.domainJList;
        this.domainSP = new FScrollPane(domainList);
        // Enter in the dialog triggers the install button.
        setDefaultButton(installButton);

        // retrieve window size and divider position
        int width = fspmc.getSessionManager().getIntProperty(WIDTH_PROPERTY);
        int height = fspmc.getSessionManager().getIntProperty(HEIGHT_PROPERTY);
        // With no stored divider position, the divider falls back to a third of the stored width,
        // e.g. a width of 900 puts the divider at 300 pixels.
        int proportion = fspmc.getSessionManager().getIntProperty(PROPORTION_PROPERTY, width / 3);

        this.hideAlreadyManagedHostsCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("HideAlreadyManagedHostsMnemonic"));
        this.fullModeButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("AllInformationOfHostsMnemonic"));
        this.quickModeButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("ResolveOnlyThehostNamesMnemonic"));

        // add radio buttons to group
        buttonGroup.add(fullModeButton);
        buttonGroup.add(quickModeButton);

        // create options panel
        FPanel optionsPanel = new FPanel(new FGridBagLayout());
        optionsPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("hostRefreshingMethodTitle"), 10));
        optionsPanel.add(fullModeButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        optionsPanel.add(quickModeButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        // add hide already managed hosts option at the end
        optionsPanel.add(this.hideAlreadyManagedHostsCheckBox, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        // create panels for split pane
        // domain panel
        FPanel domainPanel = new FPanel(new BorderLayout());

        domainPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("selectDomain"), FTitledBorder.Renderers.STYLISH_RENDERER));
        domainPanel.add(this.domainSP, BorderLayout.CENTER);

        // Host list panel
        FPanel hostPanel = new FPanel(new FGridBagLayout());
        hostPanel.setBorder(hostTableBorder);
        hostPanel.add(this.hostSP, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 5, 0));
        hostPanel.add(amountLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 15, 0, 0));
        hostPanel.add(installButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 5, 0));
        // A Swing component has only one parent, so adding the check box here moves it out of
        // optionsPanel; it ends up in row 2 of hostPanel, under the amount label.
        hostPanel.add(this.hideAlreadyManagedHostsCheckBox, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 15, 0, 0));
        hostPanel.add(domainStructureLabel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 15, 0, 0));
        hostPanel.add(refreshButton, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
        hostPanel.add(optionsPanel, FGridBagLayout.getSharedConstraints(0, 4, 2, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));

        // force min panel size to be any ...
        hostPanel.setMinimumSize(new Dimension(0, 0));
        this.splitPanel =
                new FSplitPane(
                JSplitPane.HORIZONTAL_SPLIT,
                true,
                domainPanel,
                hostPanel);

        // Extra width from resizing is shared equally between the domain and host panels.
        this.splitPanel.setResizeWeight(0.5);
        this.splitPanel.setRequestFocusEnabled(false);

        // The stored value is a pixel position, not a ratio.
        this.splitPanel.setDividerLocation(proportion);

        // insert panel to content
        insertContent(null, splitPanel);

        // set mnemonics for buttons

        this.installButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("importButtonMnemonic"));
        this.refreshButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("refreshButtonMnemonic"));

        // update selected mode
        if (domainManager.isQuickMode()) {
            this.quickModeButton.setSelected(true);
        } else {
            this.fullModeButton.setSelected(true);
        }

        // make dialog resizable
        setResizable(true);

        setSize(width, height);

        // validate frame
        validate();
        // set focus, so that focus cycle will continue to work as expected
        getRootPane().requestDefaultFocus();

        // Listeners are attached only after the check box and radio buttons get their initial
        // state, so those setSelected calls do not push the same values back into domainManager.
        addListeners();

    }

    /**
     * update domain selection. used to get update at the change of domain
     * structure.
     */
    @Override
    public void show() {

        // Domains are refreshed before the window becomes visible, so the list is current when the
        // componentShown listener runs.
        this.domainManager.refreshDomains();
        super.show();
    }

    /***********************************************************************************
     * Add listeners to UI components
     **********************************************************************************/
    void addListeners() {

        refreshButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(final java.awt.event.ActionEvent e) {

                // Disabled before refreshing; the updateButtons() at the end of refresh() enables
                // it again only if the selected domain is not browsing.
                refreshButton.setEnabled(false);
                refresh(true);
                // Set after refresh(), because updateSelection() inside it rewrites this label
                // from the domain's cache state.
                domainStructureLabel.setText(ResourceUtils.getResourceString("nonCachedDomainInformation"));
            }
        });


        hideAlreadyManagedHostsCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Hosts with a product are visible exactly when the box is not selected, matching
                // the inverted flag given to the constructor.
                domainManager.setVisibleHostsWithProduct((e.getStateChange() != ItemEvent.SELECTED));
                updateSelection();

            }
        });

        // Runs on both selection and deselection of this button; the value sent does not depend on
        // the state change.
        fullModeButton.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                domainManager.setMethod(false);
            }
        });

        quickModeButton.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                domainManager.setMethod(true);
            }
        });


        hostTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent event) {

                // even if it is not used, force at least updateButtons to be called
                updateButtons();
            }
        });

        this.listSelectionListener = new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // only reselect if the list selection differs from the manager's selected domain
                if (domainManager.getSelectedDomain() != domainList.getSelectedValue()) {
                    domainManager.updateDomainSelection((Domain) domainList.getSelectedValue());
                }
                updateSelection();
            }
        };

        domainList.addListSelectionListener(this.listSelectionListener);

        // The domain list gets focus first, since a domain must be chosen before hosts can be
        // selected.
        this.setInitiallyFocusedComponent(domainList);

        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {

                if (domainList.getModel().getSize() > 0 && domainList.getSelectedIndex() != -1) {
                    hostTableBorder.setTitle(ResourceUtils.getResourceString("selectHost", new Object[]{domainList.getSelectedValue()}));
                }

                updateButtons();
            }
        });

        installButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(final java.awt.event.ActionEvent e) {
                startImportAction();
            }
        });
    }

    /*************************************************************************************
     * <p>Action for domain selection change</p>
     *
     * <p>Queries domain list and cache, updates host amount label and host table border,
     * and calls updateButtons.</p>
     */
    void updateSelection() {
        final Domain domain = (Domain) domainList.getSelectedValue();
        // With no domain selected the labels fall back to their empty state and the border shows
        // no domain name.
        if (domain == null) {
            amountLabel.setText(ResourceUtils.getResourceString("noDomainSelected"));
            domainStructureLabel.setText("");
            hostTableBorder.setTitle(ResourceUtils.getResourceString("selectHost", new Object[]{""}));

        } else {
            // Element 0 is the count that also enables the install button in updateButtons(); both
            // elements fill the "hostSelectionStats" message.
            int[] selHosts = domainManager.getSelectedHostCount();
            amountLabel.setText(ResourceUtils.getResourceString("hostSelectionStats", new Object[]{
                        IntegerUtils.asInteger(selHosts[0]), IntegerUtils.asInteger(selHosts[1])}));
            hostTableBorder.setTitle(ResourceUtils.getResourceString("selectHost", new Object[]{domain}));
            if (domain.isUsesCache()) {
                domainStructureLabel.setText(ResourceUtils.getResourceString("cachedDomainInformation", new Object[]{domain.lastModified()}));
            } else {
                domainStructureLabel.setText(ResourceUtils.getResourceString("nonCachedDomainInformation"));
            }

            // The list is repainted only once browsing of the domain has finished.
            if (!domain.isBrowsing()) {
                domainList.repaint();
            }

            // update element on list
            int index = domainList.getSelectedIndex();
            if (index >= 0) {
                domainManager.model.fireContentsChanged(domainList, index, index);
            }

        }
        updateButtons();
    }

    /*************************************************************************************
     * <p>Refreshes the hosts of the selected domains.</p>
     *
     * @param isDelete passed to the domain manager for each refreshed domain
     */
    void refresh(boolean isDelete) {
        // Every selected domain is refreshed; with nothing selected no refresh happens, but the
        // labels and buttons are still updated.
        Object[] selectedValues = domainList.getSelectedValues();
        for (Object selectedValue : selectedValues) {
            Domain domain = (Domain) selectedValue;
            domainManager.refreshHosts(domain, isDelete);
        }
        updateSelection();
        updateButtons();
    }

    /**********************************************************************************
     * Dispose: store properties, stop model
     */
    @Override
    public void dispose() {
        // Size, hide option and divider position are read while the dialog still exists and are
        // restored by the constructor on the next open.
        fspmc.getSessionManager().setIntProperty(WIDTH_PROPERTY, getWidth());
        fspmc.getSessionManager().setIntProperty(HEIGHT_PROPERTY, getHeight());
        fspmc.getSessionManager().setBooleanProperty(HIDE_MANAGED_HOSTS_PROPERTY, hideAlreadyManagedHostsCheckBox.isSelected());
        fspmc.getSessionManager().setIntProperty(PROPORTION_PROPERTY, splitPanel.getDividerLocation());

        // write domain manager parameters
        domainManager.writeParameters();

        // Clearing the selection fires listSelectionListener, which still calls into
        // domainManager, so this must run before domainManager.dispose().
        domainList.clearSelection();
        domainManager.dispose();
        hostTableBorder.setTitle(ResourceUtils.getResourceString("selectHost", new Object[]{""}));
        domainStructureLabel.setText("");
        amountLabel.setText("");
        // The labels and border title are blanked before disposal, so a reopened dialog starts
        // without stale text until a domain is selected.
        super.dispose();
    }

    /**
     * Update buttons: install button and refresh button.
     */
    void updateButtons() {
        // Install is possible only with at least one selected host.
        installButton.setEnabled(domainManager.getSelectedHostCount()[0] > 0);
        // Refresh needs a selected domain that is not currently being browsed.
        refreshButton.setEnabled(domainManager.getSelectedDomain() != null && !domainManager.getSelectedDomain().isBrowsing());

    }

    /********************************************************************************
     * Imports the selected hosts through the intelligent installer and updates
     * the view.
     */
    void startImportAction() {
        // A new installer is created on every import click.
        intelligentInstaller = new IntelligentInstaller(fspmc);
        List wha = domainManager.getSelectedHosts();
        // The installer receives its own copy of the selected hosts, so later changes to the
        // manager's list do not alter the list being imported.
        intelligentInstaller.importHostsFromDomain(new ArrayList<>(wha));
        updateSelection();
        updateButtons();
        repaint();
    }

    /** Sets the enabled state of hide already managed hosts check box
     * @param enabled true if check box should be enabled, false otherwise
     */
    void setHideAlreadyManagedHostsCheckBoxEnabled(boolean enabled) {
        this.hideAlreadyManagedHostsCheckBox.setEnabled(enabled);
    }

    /**
     * Together with setTableViewPosition, lets a caller save and restore the scroll offset of the
     * host table.
     */
    Point getTableViewPosition() {
        return hostSP.getViewport().getViewPosition();
    }

    void setTableViewPosition(Point viewPosition) {
        hostSP.getViewport().setViewPosition(viewPosition);
    }
}
