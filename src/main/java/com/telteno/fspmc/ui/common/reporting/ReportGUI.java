/*
 * Builds and runs the reporting dialog. On the left is a domain tree with a recursive option; the
 * center holds a report-type list and product check boxes; the right shows the selected type's
 * settings and help, with export, view, restore-defaults and stop buttons below. The constructor
 * loads the report-type panels, then builds the UI, then wires the buttons, but the tree itself is
 * created on the first show(). Export and view collect the type id, that panel's config, the
 * recursive flag, the checked MIBs and the selected domains, and hand them to the report module.
 * Progress comes back through the observer callbacks to the status bar, while show() restores
 * session settings and geometry and dispose() writes them back.
 */
package com.telteno.fspmc.ui.common.reporting;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.common.domain.DomainTreeStateKeeper;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspmc.ui.common.reporting.type.AlertReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.AntiVirusReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.ConfigurationReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.InheritanceReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.PolicyReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.PropertiesReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel;
import com.telteno.fspmc.ui.common.reporting.type.StatusReportTypePanel;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The observer callbacks share progressId: the started call stores it and the progressed and
 * stopped calls pass it back to the status bar monitor.
 */
final class ReportGUI extends ClosablePlainDialog implements ReportGenerationObserver {
    private final FspmcApi fspmc;
    private final ReportModule reportModule;

    /**
     * Created lazily by show() on its first call, so it stays null from construction until then;
     * getSelectedDomains reads it.
     */
    private FTree reportingDomainTree;
    /**
     * Re-added to treePanelComponent on every show(), and also handed to the domain tree state
     * keeper.
     */
    private FScrollPane scrollPane; // "holds" the tree
    private FCheckBox recursiveCheckBox;
    private FButton exportButton, viewButton, resetButton, stopButton;
    private StatusBarMonitor statusBarMonitor;
    private ProductSelector productSelector;

    private FPanel treePanelComponent;
    private FList reportTypeList;
    /**
     * Parallel arrays: index i in reportTypePanels, in reportTypeIds and in reportTypeList's
     * entries all describe the same report type, so one list index selects both the panel and its
     * id.
     */
    private ReportTypePanel[] reportTypePanels;
    private String[] reportTypeIds;

    /**
     * split1 divides the left panel from split2, and split2 divides the center panel from the
     * right panel.
     */
    private FSplitPane split1, split2;
    /**
     * Set after a proportional resize of split1 so that the next left-panel resize event applies
     * divider2Location to split2.
     */
    private boolean correctSplitPanel = false;
    /**
     * The divider positions the layout tries to keep. The last* fields hold each split pane's last
     * divider location as seen at the previous resize, so a change there means the user dragged a
     * divider.
     */
    private int divider1Location = -1, divider2Location = -1;
    private int lastDivider1Location = -1, lastDivider2Location = -1;
    /**
     * Width of split1 at the last proportional resize; -1 until the first resize event records the
     * starting width.
     */
    private int split1Width = -1;
    /**
     * Pixel width of every divider in the dialog; also subtracted from both widths when scaling
     * divider positions.
     */
    private final int dividerSize = 6;

    /**
     * Handle returned by statusBarMonitor.startProgress, kept between the observer callbacks.
     */
    private Object progressId;

    /**
     * The user's recursive choice, saved whenever the check box goes from enabled to disabled and
     * put back when it is enabled again; also loaded from and reset to the session property.
     */
    private boolean selectedRecursiveCheckBoxStateWhenEnabled = false;

    /**
     * Order matters: the report-type panels must exist before createUi builds the list from them,
     * and createUi creates the buttons that addListeners then wires.
     */
    ReportGUI(FspmcApi fspmc, ReportModule reportModule) {
        super("reportingToolWindow", fspmc.getGuiManager().getMainWindow(),
                ResourceUtils.getResourceString("ReportingTitle"));
        this.fspmc = fspmc;
        this.reportModule = reportModule;
        loadReportTypeUis();
        createUi();
        addListeners();
    }

    private void createUi() {
        final JComponent leftPanel = makeLeftPanel();
        // Center is built before right because makeRightPanel selects and listens on the
        // reportTypeList field that the center panel creates.
        final JComponent centerPanel = makeCenterPanel();
        final JComponent rightPanel = makeRightPanel();
        final JComponent buttonsPanel = makeButtonsPanel();

        // Zero minimum sizes let the user drag each divider fully to either edge without the
        // panels' own minimums stopping it.
        Dimension d = new Dimension(0, 0);
        leftPanel.setMinimumSize(d);
        centerPanel.setMinimumSize(d);
        rightPanel.setMinimumSize(d);

        split2 = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT,
                true, centerPanel, rightPanel);
        split1 = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT,
                true, leftPanel, split2);
        split2.setDividerSize(dividerSize);
        split1.setDividerSize(dividerSize);
        // Turning off request-focus keeps a click on a split pane from taking the keyboard focus.
        split2.setRequestFocusEnabled(false);
        split1.setRequestFocusEnabled(false);
        // A resize weight of 1.0 gives all extra width to the left-hand component of each split
        // pane.
        split2.setResizeWeight(1.0);
        split1.setResizeWeight(1.0);

        // Keeps both divider positions in proportion to the dialog width while still letting the
        // user drag them. There are three cases: finishing a pending correction, recording the
        // first layout, or handling a later resize.
        leftPanel.addComponentListener(
                new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        // Second half of a proportional resize: split1 was moved on the previous
                        // event, and now split2 gets its scaled position.
                        if (correctSplitPanel) {
                            lastDivider1Location = split1.getLastDividerLocation();
                            split2.setDividerLocation(divider2Location);
                            correctSplitPanel = false;
                        } else if (split1Width == -1) {
                            split1Width = split1.getWidth();
                            divider1Location = split1.getDividerLocation();
                            divider2Location = split2.getDividerLocation();
                            lastDivider1Location = split1.getLastDividerLocation();
                            lastDivider2Location = split2.getLastDividerLocation();
                        } else {
                            // Allow the user to move the panel
                            // with the splitter
                            if (split1.getLastDividerLocation()
                                    != lastDivider1Location) {
                                // Redefine the locations only if the user
                                // move the divider
                                divider1Location =
                                    split1.getDividerLocation();
                                divider2Location =
                                    split2.getDividerLocation();
                                lastDivider1Location =
                                    split1.getLastDividerLocation();
                            } else {
                                // Example: baseline width 806, dividers at 200 and 400, new width
                                // 1006. Then delta = (1006 − 6) / (806 − 6) = 1.25, so divider1
                                // becomes (int)(250 + 0.5) = 250 and divider2 becomes (int)(500 +
                                // 0.5) = 500; adding 0.5 rounds to the nearest pixel.
                                if (split1.getWidth() != split1Width) {
                                    // the divider was not moved by the user,
                                    // so scale both divider locations to the
                                    // new width
                                    float newWidth = split1.getWidth();
                                    float delta = (newWidth - dividerSize)
                                            / (split1Width - dividerSize);

                                    split1Width = (int) newWidth;
                                    divider1Location = (int)
                                        (delta * divider1Location + 0.5);
                                    divider2Location = (int)
                                            (delta * divider2Location + 0.5);
                                    // Correct last divider locations if needed
                                    lastDivider2Location =
                                        split2.getLastDividerLocation();
                                    // the second divider is set on the next
                                    // resize event
                                    correctSplitPanel = true;
                                    // Set the new panel 1 width
                                    split1.setDividerLocation(divider1Location);
                                }
                                // Refreshed on every event, including right after the
                                // setDividerLocation above, so a programmatic move is not later
                                // taken for a user drag.
                                lastDivider1Location =
                                    split1.getLastDividerLocation();
                            }
                        }
                        // Lays the left panel out again after any divider change made above.
                        leftPanel.validate();
                    }
                }
        );

        // A change in split2's last divider location means the user dragged the center/right
        // divider. The new position is recorded so the next proportional resize scales from it.
        rightPanel.addComponentListener(
                new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        if (split2.getLastDividerLocation()
                                != lastDivider2Location) {
                            divider2Location = split2.getDividerLocation();
                            lastDivider2Location = split2.getLastDividerLocation();
                        }
                    }
                }
        );

        // A separator sits above the button rows, and this whole strip goes under the split panes.
        FPanel panel = new FPanel(new BorderLayout());
        panel.add(new FSeparator(), BorderLayout.NORTH);
        panel.add(buttonsPanel, BorderLayout.CENTER);

        FPanel mainPanel = new FPanel(new BorderLayout());
        mainPanel.add(split1, BorderLayout.CENTER);
        mainPanel.add(panel, BorderLayout.SOUTH);

        insertContent(null, mainPanel);
    }

    private JComponent makeButtonsPanel() {
        exportButton = new FButton(ResourceUtils.getResourceString("exportButton"));
        viewButton = new FButton(ResourceUtils.getResourceString("viewButton"));
        resetButton = new FButton(CommonStrings.RESTORE_DEFAULTS);
        stopButton = new FButton(ResourceUtils.getResourceString("stopButton"));

        exportButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("exportButtonMnemonic"));
        viewButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("viewButtonMnemonic"));
        resetButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("resetButtonMnemonic"));
        stopButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("stopButtonMnemonic"));

        exportButton.setToolTipText(ResourceUtils.getResourceString("exportButtonToolTipText"));
        viewButton.setToolTipText(ResourceUtils.getResourceString("viewButtonToolTipText"));
        resetButton.setToolTipText(ResourceUtils.getResourceString("resetButtonToolTipText"));
        // The close button comes from the dialog base class; only its tooltip is set here.
        getCloseButton().setToolTipText(ResourceUtils.getResourceString("closeButtonToolTipText"));
        stopButton.setToolTipText(ResourceUtils.getResourceString("stopButtonToolTipText"));

        // Pixel gap used for the struts between buttons, between the two rows and above the rows.
        final int margin = 7;

        Box buttonsRow1 = Box.createHorizontalBox();
        buttonsRow1.add(Box.createHorizontalStrut(margin));
        buttonsRow1.add(exportButton);
        buttonsRow1.add(Box.createHorizontalStrut(margin));
        buttonsRow1.add(viewButton);
        buttonsRow1.add(Box.createHorizontalStrut(margin));
        buttonsRow1.add(stopButton);
        // Glue after the last button keeps the row left-aligned when the dialog is wider.
        buttonsRow1.add(Box.createHorizontalGlue());

        Box buttonsRow2 = Box.createHorizontalBox();
        buttonsRow2.add(Box.createHorizontalStrut(margin));
        buttonsRow2.add(resetButton);
        buttonsRow2.add(Box.createHorizontalGlue());

        // A transparent panel placed in the dialog's button area through insertAdditionalButton;
        // the StatusBarMonitor shows report progress in it.
        FPanel statusBar = new FPanel();
        statusBar.setOpaque(false);
        insertAdditionalButton(statusBar, false);
        statusBarMonitor = new StatusBarMonitor(statusBar, getDialogButtonPanel());

        Box box = Box.createVerticalBox();
        box.add(buttonsRow1);
        box.add(Box.createVerticalStrut(margin));
        box.add(buttonsRow2);
        box.add(Box.createVerticalGlue());

        FPanel panel = new FPanel(new BorderLayout());
        panel.add(box, BorderLayout.CENTER);
        panel.setBorder(new EmptyBorder(margin, 0, 0, 0));
        return panel;
    }

    private JComponent makeLeftPanel() {
        // Left empty here; show() puts the tree's scroll pane into it each time the dialog opens.
        treePanelComponent = new FPanel(new BorderLayout());
        treePanelComponent.setBorder(
                new CompoundBorder(
                        new FTitledBorder(ResourceUtils.getResourceString("DomainComponentSelectorTitle")),
                        new EmptyBorder(0, 5, 0, 0))
        );

        recursiveCheckBox = new FCheckBox(ResourceUtils.getResourceString("recursiveText"));
        recursiveCheckBox.setMnemonic(UiResourceUtils.getMnemonicFromResources("recursiveMnemonic"));
        recursiveCheckBox.setToolTipText(ResourceUtils.getResourceString("recursiveToolTipText"));
        HelpText helpText = new HelpText(ResourceUtils.getResourceString("recursiveHelpText"));

        FPanel recursivePanel = new FPanel(new FGridBagLayout());
        recursivePanel.setBorder(
                new CompoundBorder(
                        new FTitledBorder(ResourceUtils.getResourceString("RecursiveTitle")),
                        new EmptyBorder(0, 5, 0, 0))
        );

        recursivePanel.add(
                recursiveCheckBox,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0)
        );
        // The help text goes on the second grid row under the check box, and both stretch
        // horizontally.
        recursivePanel.add(
                helpText,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0)
        );

        Box tmpBox = Box.createVerticalBox();
        tmpBox.add(treePanelComponent);
        // A 10-pixel strut separates the domain panel from the recursive panel.
        tmpBox.add(Box.createVerticalStrut(10));
        tmpBox.add(recursivePanel);

        FPanel panel = new FPanel(new BorderLayout());
        panel.add(tmpBox, BorderLayout.CENTER);
        return panel;
    }

    /**
     * One check box per MIB known to the MIB manager, all checked at start; check box i always
     * belongs to products.get(i). Stored strings are matched to products through the MIB's
     * toString().
     */
    private final class ProductSelector extends FPanel {
        private final FCheckBox[] checkBoxes;
        /**
         * Initialized before the constructor body runs; this works because the outer constructor
         * assigns fspmc before createUi builds the selector.
         */
        private final List<MIB> products = fspmc.getMibManager().getMibs();

        ProductSelector() {
            setLayout(new FGridBagLayout(products.size()));
            checkBoxes = new FCheckBox[products.size()];
            for (int i = 0; i < products.size(); i++) {
                FCheckBox checkBox = new FCheckBox(products.get(i).getCompany().getProduct().toString());
                checkBox.setSelected(true);
                add(checkBox,
                        FGridBagLayout.getSharedConstraints(0, i, 1, 1, 1.0, 0.0,
                                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 10, 0));
                checkBoxes[i] = checkBox;
            }
            // An empty filler in the row after the last check box, with vertical weight 1.0, takes
            // the spare height so the boxes stay at the top.
            add(new FPanel(),
                    FGridBagLayout.getSharedConstraints(0, products.size(), 1, 1, 1.0, 1.0,
                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        }

        /**
         * Unchecks each product whose toString() equals one of the given strings. Strings with no
         * match are ignored, and an empty array changes nothing.
         */
        void unset(String[] selectedProductOIDs) {
            set(selectedProductOIDs, false);
        }

        void set(String[] selectedProductOIDs) {
            set(selectedProductOIDs, true);
        }

        /**
         * Compares every given string with every product, so duplicate strings just set the same
         * box twice and products not named keep their state.
         */
        private void set(String[] selectedProductOIDs, boolean flag) {
            for (String selectedProductOID : selectedProductOIDs) {
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (selectedProductOID.equals(products.get(i).toString())) {
                        checkBoxes[i].setSelected(flag);
                    }
                }
            }
        }

        /**
         * Checks every box, the state a new selector starts in.
         */
        void reset() {
            for (FCheckBox checkBox : checkBoxes) {
                checkBox.setSelected(true);
            }
        }

        /**
         * Returns, in product order, the MIBs whose boxes are checked; the list is empty if none
         * are.
         */
        List<MIB> getSelectedMibs() {
            List<MIB> selectedProductOids = new ArrayList<>();
            for (int i = 0; i < checkBoxes.length; i++) {
                if (checkBoxes[i].isSelected()) {
                    selectedProductOids.add(products.get(i));
                }
            }
            return selectedProductOids;
        }

        /**
         * The complement of getSelectedMibs; saveProperties stores these through their toString().
         */
        List<MIB> getUnselectedProductOIDs() {
            List<MIB> selectedProductOids = new ArrayList<>();
            for (int i = 0; i < checkBoxes.length; i++) {
                if (!checkBoxes[i].isSelected()) {
                    selectedProductOids.add(products.get(i));
                }
            }
            return selectedProductOids;
        }
    }

    private JComponent makeCenterPanel() {
        // Two-row grid: the report-type list is on top and the product selector below takes the
        // extra height.
        FPanel centerPanel = new FPanel(new FGridBagLayout(2));

        JComponent reportTypeList = createReportTypeList();
        // The minimum is set to the preferred size so the grid bag layout does not shrink the list
        // below its natural size.
        reportTypeList.setMinimumSize(reportTypeList.getPreferredSize());
        centerPanel.add(reportTypeList,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL,
                        0, 0, 10, 0));

        JComponent productsPanel = createProductsPanel();
        productsPanel.setMinimumSize(productsPanel.getPreferredSize());
        centerPanel.add(productsPanel,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                        FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL,
                        0, 0, 0, 0));
        return centerPanel;
    }

    /**
     * The list shows each panel's name in reportTypePanels order; single selection means one index
     * identifies the type.
     */
    private JComponent createReportTypeList() {
        String[] reportTypeNames = new String[reportTypePanels.length];
        for (int i = 0; i < reportTypePanels.length; i++) {
            reportTypeNames[i] = reportTypePanels[i].getReportTypeName();
        }
        reportTypeList = new FList(reportTypeNames);
        reportTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        FScrollPane reportTypeListPane = new FScrollPane(reportTypeList);
        FPanel reportTypeListPanel = new FPanel(new GridLayout(1, 1));
        reportTypeListPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("ReportTypeSelectorTitle")));
        reportTypeListPanel.add(reportTypeListPane);

        return reportTypeListPanel;
    }

    private JComponent createProductsPanel() {
        productSelector = new ProductSelector();
        FScrollPane productSelectorPane = new FScrollPane(productSelector);
        productSelectorPane.setBorder(
                new CompoundBorder(
                        new FTitledBorder(ResourceUtils.getResourceString("ProductSelectorTitle")),
                        new EmptyBorder(0, 5, 0, 0))
        );
        return productSelectorPane;
    }

    private JComponent makeRightPanel() {
        // Right side: a vertical split with the selected type's settings above its help text.
        final FPanel reportTypePanel = new FPanel(new BorderLayout());
        final FPanel reportTypeHelpPanel = new FPanel(new BorderLayout());

        // Initial selection. The listener is registered after it, so this does not run
        // updateRecursiveCheckBoxState, which reads the domain tree that only show() creates.
        if (reportTypePanels.length > 0) {
            reportTypeList.setSelectedIndex(0);
            ReportTypePanel rtp = reportTypePanels[0];
            reportTypePanel.add(rtp.getPanel(), BorderLayout.CENTER);
            reportTypeHelpPanel.add(rtp.getHelpPanel(), BorderLayout.CENTER);
        }

        reportTypeList.addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Acts only on the final event of a selection change.
                        if (!e.getValueIsAdjusting()) {
                            // Runs first because switching to or from the "Status" type changes
                            // whether the recursive box is forced on.
                            updateRecursiveCheckBoxState();
                            reportTypePanel.removeAll();
                            reportTypeHelpPanel.removeAll();
                            int selectedReportType = reportTypeList.getSelectedIndex();
                            // An index of -1 (no selection) leaves both panels empty.
                            if (selectedReportType != -1) {
                                ReportTypePanel rtp = reportTypePanels[selectedReportType];
                                JPanel reportTypePanelOrig = rtp.getPanel();
                                reportTypePanel.add(reportTypePanelOrig, BorderLayout.CENTER);
                                // repaint and validate are needed because the components were
                                // swapped inside an already displayed container.
                                reportTypePanel.repaint();
                                reportTypePanel.validate();
                                JPanel reportTypeHelpPanelOrig = rtp.getHelpPanel();
                                reportTypeHelpPanel.add(reportTypeHelpPanelOrig, BorderLayout.CENTER);
                                reportTypeHelpPanel.repaint();
                                reportTypeHelpPanel.validate();
                            }
                        }
                    }
                }
        );

        FSplitPane splitHelp = new FSplitPane(FSplitPane.VERTICAL_SPLIT, true,
                                             reportTypePanel, reportTypeHelpPanel);
        splitHelp.setDividerSize(dividerSize);
        splitHelp.setRequestFocusEnabled(false);
        splitHelp.setResizeWeight(1.0);
        // 0.7 gives 70% of the height to the settings and 30% to the help; a resize weight of 1.0
        // gives further growth to the settings.
        splitHelp.setDividerLocation(0.7);

        return splitHelp;
    }

    private void createReportingDomainTree()  {
        // Uses the domain tree model from the GUI manager, so this tree shows the same domains as
        // the main window.
        PolicyDomainTreeModel treeModel = fspmc.getGuiManager().getDomainTreeModel();
        reportingDomainTree = new FTree();
        reportingDomainTree.setModel(treeModel);
        reportingDomainTree.setInvokesStopCellEditing(true);
        reportingDomainTree.setShowsRootHandles(true);
        reportingDomainTree.setTreeObjectRenderingCustomizer(
                (TreeObjectRenderingCustomizer) fspmc.getBeanFactory().getBean(DomainRenderingCustomizer.class));
        reportingDomainTree.setAutoscrolls(true);
        reportingDomainTree.setRowHeightToFitIcon(DomainRenderingCustomizer.getDomainTreeMaxIconHeight());

        // Kept in a field because show() re-adds it and the state keeper below receives it.
        scrollPane = new FScrollPane(reportingDomainTree);

        // Any selection change re-evaluates the recursive box and the view/export buttons.
        reportingDomainTree.getSelectionModel().addTreeSelectionListener(
                new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        updateRecursiveCheckBoxState();
                        updateButtons();
                    }
                }
        );

        new DomainTreeStateKeeper(
                fspmc.getDomainManager(),
                reportingDomainTree,
                treeModel,
                scrollPane,
                new MapPropertiesStore(null, null, null),
                "reportingTool.domainTree");
    }

    /**
     * The state depends on the first selected CompositeDomain and the selected report type. With
     * no composite, or a composite without children, the box is unchecked and disabled. A
     * composite with children under "Status" leaves it checked and disabled; otherwise it is
     * enabled. Each move from enabled to disabled saves the user's value, and each move back
     * restores it.
     */
    private void updateRecursiveCheckBoxState() {
        boolean domainSelected = false;
        boolean hasChildren = false;
        boolean alwaysRecursive = false;

        List<Domain> selectedDomains = getSelectedDomains();

        // if nothing is selected, disable the checkbox
        if (selectedDomains == null) {
            if (recursiveCheckBox.isEnabled()) {
                selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
            }
            recursiveCheckBox.setEnabled(false);
            return;
        }

        // check which report type is selected
        String selectedReportTypeId;
        // With no type selected the id is "", which never equals "Status".
        int selectedReportType = reportTypeList.getSelectedIndex();
        if (selectedReportType == -1) {
            selectedReportTypeId = "";
        } else {
            selectedReportTypeId = reportTypeIds[selectedReportType];
        }

        // determine state based on selected domain(s)
        for (Domain selectedDomain : selectedDomains) {
            // Only the first composite domain counts; later selected domains do not change
            // hasChildren.
            if (selectedDomain instanceof CompositeDomain) {
                domainSelected = true;
                hasChildren = selectedDomain.hasChildren();
                break;
            }
        }
        // Example: the user leaves the box checked and picks "Status" with a composite that has
        // children, so true is saved and the box shows checked and disabled. Switching to another
        // type re-enables it with the saved true.
        if ("Status".equals(selectedReportTypeId)) {
            alwaysRecursive = true;
        }

        // set state of the checkbox
        if (domainSelected) {
            if (!hasChildren) {
                if (recursiveCheckBox.isEnabled()) {
                    selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
                }
                recursiveCheckBox.setSelected(false);
                recursiveCheckBox.setEnabled(false);
            } else {
                if (alwaysRecursive) {
                    if (recursiveCheckBox.isEnabled()) {
                        selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
                    }
                    recursiveCheckBox.setSelected(true);
                    recursiveCheckBox.setEnabled(false);
                } else {
                    // The saved choice is restored only when coming back from disabled, so a user
                    // click made while enabled is not overwritten.
                    if (!recursiveCheckBox.isEnabled()) {
                        recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);
                    }
                    recursiveCheckBox.setEnabled(true);
                }
            }
        } else {
            if (recursiveCheckBox.isEnabled()) {
                selectedRecursiveCheckBoxStateWhenEnabled = recursiveCheckBox.isSelected();
            }
            recursiveCheckBox.setSelected(false);
            recursiveCheckBox.setEnabled(false);
        }
    }

    public void show() {
        // Emptied and refilled each time so the tree's scroll pane is placed in the panel on every
        // showing.
        treePanelComponent.removeAll();

        if (reportingDomainTree == null) {
            createReportingDomainTree();
        }

        // Mirrors the main window's domain selection: the first domain replaces any previous
        // selection and the rest are added to it, tested by identity with element 0. An empty list
        // leaves the earlier selection as it was.
        List<Domain> selectedDomains = fspmc.getGuiManager().getSelectedDomains();
        for (Domain domain : selectedDomains) {
            if (domain == selectedDomains.get(0)) {
                reportingDomainTree.setSelectionPath(new TreePath(domain.getPathToRoot()));
            } else {
                reportingDomainTree.addSelectionPath(new TreePath(domain.getPathToRoot()));
            }
        }

        treePanelComponent.add(scrollPane, BorderLayout.CENTER);
        treePanelComponent.repaint();
        treePanelComponent.validate();

        // Settings are loaded after the tree has its selection, and then the recursive box is set
        // from both.
        loadProperties();
        updateRecursiveCheckBoxState();

        // The size always comes from the session properties that saveProperties writes on close.
        setSize(new Dimension(
                        fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.width"),
                        fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.height")
                )
        );

        int guiLocX = fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.x");
        int guiLocY = fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.y");
        // The stored location is skipped only when both coordinates are -1; if just one is -1, it
        // is used as given.
        if (guiLocX != -1 || guiLocY != -1) {
            setLocation(new Point(guiLocX, guiLocY));
        }

        // Set split panel location
        split2.setDividerLocation(
                fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.domainPanel.width")
        );
        split1.setDividerLocation(
                fspmc.getSessionManager().getIntProperty("fsa.reporting.dialog.productPanel.width")
        );
        // Resizing is allowed so the divider scaling logic can take effect.
        setResizable(true);

        super.show();
    }

    /**
     * If a report is being viewed, closing asks the user first, and a refusal returns at once,
     * leaving the dialog open and nothing saved. Otherwise generation is stopped, and the settings
     * and both divider positions are saved before the window is disposed.
     */
    public void dispose() {
        if (reportModule.isViewed()) {
            if (!fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("closeConfirmMessage"),
                    1)) {
                return;
            }
            reportModule.stopGeneration();
        }
        saveProperties();
        // Save split panel location
        fspmc.getSessionManager().setIntProperty(
                "fsa.reporting.dialog.domainPanel.width",
                split2.getDividerLocation()
        );
        fspmc.getSessionManager().setIntProperty(
                "fsa.reporting.dialog.productPanel.width",
                split1.getDividerLocation()
        );
        super.dispose();
    }

    private void updateButtons() {
        // View and export are enabled only while at least one domain is selected; this runs on
        // tree selection changes.
        boolean viewExportEnabled = !getSelectedDomains().isEmpty();
        viewButton.setEnabled(viewExportEnabled);
        exportButton.setEnabled(viewExportEnabled);
    }

    private void loadReportTypeUis() {
        // The array order sets the list order and every index used elsewhere. The ids are read
        // once here, so later lookups by index need no call into the panels.
        reportTypePanels = new ReportTypePanel[]{
                new AlertReportTypePanel(fspmc),
                new AntiVirusReportTypePanel(fspmc),
                new ConfigurationReportTypePanel(fspmc),
                new InheritanceReportTypePanel(fspmc),
                new PolicyReportTypePanel(fspmc),
                new PropertiesReportTypePanel(fspmc),
                new StatusReportTypePanel(fspmc)
        };
        reportTypeIds = new String[reportTypePanels.length];
        for (int i = 0; i < reportTypePanels.length; i++) {
            reportTypeIds[i] = reportTypePanels[i].getReportTypeId();
        }
    }

    /**
     * Returns without action when no type is selected. If a report is still generating, the user
     * must agree to stop it, and a refusal leaves the running report alone. The module then
     * receives the type id, that panel's current config, the recursive flag, the checked MIBs and
     * the selected domains.
     */
    private void doExportReport() {
        int reportType = reportTypeList.getSelectedIndex();
        if (reportType == -1) {
            return;
        }
        if (reportModule.isGenerating()) {
            if (!fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("stopPreviousReportMessage"),
                    1)) {
                return;
            }
            reportModule.stopGeneration();
        }
        reportModule.exportReport(reportTypeIds[reportType], reportTypePanels[reportType].getCurrentReportConfig(),
                isRecursive(), productSelector.getSelectedMibs(), getSelectedDomains());
    }

    /**
     * Same steps as doExportReport, but the request goes to viewReport instead.
     */
    private void doViewReport() {
        int reportType = reportTypeList.getSelectedIndex();
        if (reportType == -1) {
            return;
        }
        if (reportModule.isGenerating()) {
            if (!fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("stopPreviousReportMessage"),
                    1)) {
                return;
            }
            reportModule.stopGeneration();
        }
        reportModule.viewReport(reportTypeIds[reportType], reportTypePanels[reportType].getCurrentReportConfig(),
                isRecursive(), productSelector.getSelectedMibs(), getSelectedDomains());
    }

    public void reportGenerationStarted(int progressMaximum, String message) {
        // Starts a status-bar progress run with the given maximum and keeps its handle for the
        // other two callbacks.
        progressId = statusBarMonitor.startProgress(message, progressMaximum);
    }

    public void reportGenerationProgressed(String message) {
        // Advances one step from the monitor's current value for this run and shows the new
        // message.
        statusBarMonitor.setProgress(progressId, message, statusBarMonitor.getProgress(progressId) + 1);
    }

    public void reportGenerationStopped() {
        // Ends the progress run started by the last reportGenerationStarted call.
        statusBarMonitor.finishProgress(progressId);
    }

    /**
     * Reads the recursive choice, the unselected products and the report type from the session.
     * The product string is split on commas, so "A,B" gives {"A","B"} and an empty string gives an
     * empty array, and those products are then unchecked.
     */
    private void loadProperties() {
        selectedRecursiveCheckBoxStateWhenEnabled = fspmc.getSessionManager()
                .getBooleanProperty("fsa.reporting.domain.recursive");
        recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);

        StringTokenizer st = new StringTokenizer(
                fspmc.getSessionManager().getProperty("fsa.reporting.products.unselected"),
                ",", false);
        // countTokens is taken before any token is read, so the array fits every token.
        String[] selectedProductOIDs = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            selectedProductOIDs[i] = st.nextToken();
            i++;
        }
        productSelector.unset(selectedProductOIDs);

        String reportTypeID = fspmc.getSessionManager().getProperty("fsa.reporting.type");
        // Searches from the end for an id equal to the stored one, ignoring case. If none matches,
        // including a null property, i ends at -1 and the first type is chosen; for example, a
        // match at index 2 stops the loop with i = 2.
        i = reportTypeIds.length;
        while (--i >= 0 && !reportTypeIds[i].equalsIgnoreCase(reportTypeID)) {
        }
        if (i < 0) {
            i = 0;
        }
        // Changing the selection fires the list listener, which swaps in that type's settings and
        // help panels.
        reportTypeList.setSelectedIndex(i);
    }

    /**
     * Writes back what loadProperties reads, plus the dialog size and position that show()
     * applies.
     */
    private void saveProperties() {
        fspmc.getSessionManager()
                .setBooleanProperty("fsa.reporting.domain.recursive", recursiveCheckBox.isSelected());

        // Joins the unselected MIBs' toString() values with commas and no trailing comma: two
        // unselected give "A,B", none gives "". j counts the items appended so far.
        StringBuilder selectedProductOIDs = new StringBuilder();
        Iterator i = productSelector.getUnselectedProductOIDs().iterator();
        int j = 0;
        while (i.hasNext()) {
            if (j != 0) {
                selectedProductOIDs.append(',');
            }
            selectedProductOIDs.append(i.next());
            j++;
        }
        fspmc.getSessionManager().setProperty("fsa.reporting.products.unselected", selectedProductOIDs.toString());

        int selectedReportType = reportTypeList.getSelectedIndex();
        String selectedReportTypeID;
        // With no selection, null is stored as the type; loadProperties then falls back to the
        // first type.
        if (selectedReportType == -1) {
            selectedReportTypeID = null;
        } else {
            selectedReportTypeID = reportTypeIds[selectedReportType];
        }
        fspmc.getSessionManager().setProperty("fsa.reporting.type", selectedReportTypeID);

        fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.width", getWidth());
        fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.height", getHeight());
        fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.x", getLocation().x);
        fspmc.getSessionManager().setIntProperty("fsa.reporting.dialog.y", getLocation().y);
    }

    /**
     * Resets every report-type panel's config and the report renderers, then the recursive choice
     * and the product boxes.
     */
    private void restoreDefaultProperties() {
        int i = reportTypePanels.length;
        while (--i >= 0) {
            reportTypePanels[i].resetDefaultConfig();
        }

        reportModule.getReportRendererModule().resetDefaultConfigReportRenderers();
        
        // The recursive choice is reset only while the box is enabled. The property is removed and
        // then read again, so the box takes whatever value the session now reports.
        if (recursiveCheckBox.isEnabled()) {
            fspmc.getSessionManager().removeProperty("fsa.reporting.domain.recursive");
            selectedRecursiveCheckBoxStateWhenEnabled = fspmc.getSessionManager()
                    .getBooleanProperty("fsa.reporting.domain.recursive");
            recursiveCheckBox.setSelected(selectedRecursiveCheckBoxStateWhenEnabled);
        }

        // Products follow the same pattern: remove the property, read it again, check all boxes,
        // then uncheck those listed in the re-read value.
        fspmc.getSessionManager().removeProperty("fsa.reporting.products.unselected");
        StringTokenizer st = new StringTokenizer(
                fspmc.getSessionManager().getProperty("fsa.reporting.products.unselected"),
                ",", false);
        String[] selectedProductOIDs = new String[st.countTokens()];
        int j = 0;
        while (st.hasMoreTokens()) {
            selectedProductOIDs[j] = st.nextToken();
            j++;
        }
        productSelector.reset();
        productSelector.unset(selectedProductOIDs);
    }

    private boolean isRecursive() {
        return recursiveCheckBox.isSelected();
    }

    /**
     * In recursive mode it uses the selection paths without descendants, otherwise all selection
     * paths, and each path's last node is cast to Domain. A null path array yields an empty list.
     */
    private List<Domain> getSelectedDomains() {
        List<Domain> domains = new ArrayList<>();
        TreePath[] paths = isRecursive() ?
                reportingDomainTree.getSelectionPathsWithoutDescendants() : reportingDomainTree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                domains.add((Domain) path.getLastPathComponent());
            }
        }
        return domains;
    }

    private void addListeners() {
        // Each button only forwards to one method, so the behavior lives in those methods.
        exportButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        doExportReport();
                    }
                }
        );
        viewButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        doViewReport();
                    }
                }
        );
        resetButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        restoreDefaultProperties();
                    }
                }
        );
        // Stop asks the module to end generation without any confirmation, unlike export, view and
        // close.
        stopButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        reportModule.stopGeneration();
                    }
                }
        );
    }
}
