/*
 * Shows status information for the domains selected in the GUI, choosing one of three displays.
 * When exactly one host with full status is selected, it builds a Swing tree that mirrors the MIB
 * hierarchy (companies, their products and visible subnodes) and offers an editor for the selected
 * node. When nothing is selected, or the single domain has no status to show, it shows a text
 * label. Otherwise it shows a panel of host statistics. update() picks the display on the event
 * dispatch thread, and each tree rebuild saves expansion and selection to session properties first
 * and restores them afterwards. Expansion and selection in the policy view's tree are mirrored
 * here, and layout state is written back on dispose.
 */
package com.telteno.fspmc.ui.advanced.status;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBCompany;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTree;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTree;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.HostConnectionStatusEvent;
import com.telteno.fsa.domain.HostConnectionStatusListener;
import com.telteno.fsa.status.editors.LeafEditor;
import com.telteno.fsa.status.editors.TableEditor;
import com.telteno.fsa.status.editors.TreeEditor;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.advanced.AdvancedModeView;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.Host;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;

/**
 * The base view supplies fspmc, the split pane, the content panel and its layout, which
 * setViewMode uses to show one component at a time.
 */
public final class StatusView extends AdvancedModeView {
  public static final String VIEW_ID = "Adv.StatusView";

  // Benchmark names
  public static final String BENCHMARK_UPDATE_STATUS_VIEW = "fsa.status.view.update";

  /**
   * Records which component the content panel shows, so the connection status listener refreshes
   * only while the disconnected hosts display is active.
   */
  private enum ViewMode {
    MIB_TREE,
    INFO_LABEL,
    DISCONNECTED_HOSTS_TREE
  }

  // components
  private final FTree mibTree = new FTree();
  /**
   * Used both for the INFO_LABEL messages and for the zero-host statistics text in
   * DISCONNECTED_HOSTS_TREE mode.
   */
  private final FLabel statusLabel = new FLabel();

  /**
   * Its viewport position is saved on dispose and restored by restoreViewPosition.
   */
  private final FScrollPane mibTreeControlPane = new FScrollPane(mibTree);
  private HostStatisticsPanel hostStatisticsPanel;
  private final FPanel statusTreePanel = new FPanel();

  /**
   * Checked together with isCurrentView before a tree selection change triggers an editor refresh.
   */
  private boolean updateEditorOnSelectionChanged = true;

  /**
   * Keyed by company OID, so several MIBs of one company share a single company tree node; cleared
   * at the start of every rebuild.
   */
  private final Map<String, MibTreeNode> loadedCompanies = new Hashtable<String, MibTreeNode>(2);
  /**
   * Null until the first rebuild, which saveSelectionAndExpansion uses to skip saving state from
   * an empty tree.
   */
  private MibTreeNode mibTreeRoot;
  private DefaultTreeModel mibTreeModel;
  private ViewMode mode;
  private final DomainTree domainTree;

  /**
   * Replaced on each full-status update and passed into every tree node and editing session built
   * afterwards.
   */
  private EffectivePolicies policies = EffectivePolicies.EMPTY_EFFECTIVE_POLICIES;
  private Map<String, String> statusValues;
  /**
   * Kept so dispose can unregister the same listener instance.
   */
  private HostConnectionStatusListener hostConnectionStatusListener;

  // Constructors
  public StatusView(FspmcApi fspmc, GuiMode ui, Element tabNode) {
    super(fspmc, ui, tabNode);
    // The domain tree supplies the full status values that update() reads for a single host.
    domainTree = fspmc.getBeanFactory().getBean(DomainTree.class);

    // create components
    createUi();

    // Starts with a null root; rebuildMibTree installs a real root on the first full-status
    // update.
    mibTreeModel = new DefaultTreeModel(null);
    mibTree.setModel(mibTreeModel);
  }

  // Abstract method implementations
  @Override
  public String getId() {
    return VIEW_ID;
  }

  @Override
  public String getCurrentItem() {
    return null;
  }

  @Override
  public void setCurrentItem(String item) {
    // NOT_IMPLEMENTED
  }

  /**
   * Registered from initUi. Events refresh the view only while the disconnected hosts display is
   * shown and the event names at least one host. If that display is already active at
   * registration, the mode is re-applied on the EDT so the statistics are current.
   */
  public void addHostConnectionStatusServiceListener() {
    fspmc.getDomainManager().addHostConnectionStatusListener(hostConnectionStatusListener = new HostConnectionStatusListener() {
      @Override
      public void hostConnectionStatusChanged(HostConnectionStatusEvent e) {
        if (mode == ViewMode.DISCONNECTED_HOSTS_TREE && !e.getHosts().isEmpty()) {
          update();
        }
      }
    });

    if (mode == ViewMode.DISCONNECTED_HOSTS_TREE) {
      EventQueueUtilities.invokeInEdt(new Runnable() {
        @Override
        public void run() {
          setViewMode(ViewMode.DISCONNECTED_HOSTS_TREE);
        }
      });
    }
  }

  // Other methods
  private void createUi() {
    // create tree
    mibTree.setRowHeight(-1); // set row height as needed
    mibTree.setRootVisible(false);
    mibTree.setShowsRootHandles(true);
    mibTree.setAutoscrolls(true);
    // Single selection keeps getSelectedItem's one-node check meaningful.
    mibTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    mibTree.setTreeObjectRenderingCustomizer(StatusMibTreeNodeRenderingCustomizer.getInstance());

    // create status label
    statusLabel.setVerticalAlignment(SwingConstants.TOP);

    // arrange components
    mibTreeControlPane.setBorder(BorderFactory.createEmptyBorder());
    mibTreeControlPane.setViewportBorder(BorderFactory.createEmptyBorder());

    statusTreePanel.setLayout(new FGridBagLayout());
    // Weights of 1 in both directions and fill GB_BOTH let the scroll pane take all the panel's
    // space.
    statusTreePanel.add(mibTreeControlPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

    hostStatisticsPanel = new HostStatisticsPanel(fspmc, this);

    // The tree panel sits in the left half of the split pane; setViewMode shows the split pane for
    // MIB_TREE mode.
    getSplitPane().setLeftComponent(statusTreePanel);

    // Both the statistics panel and the label live in the content panel so setViewMode can switch
    // between them and the split pane.
    getContentPanel().add(hostStatisticsPanel.getComponent());
    getContentPanel().add(statusLabel);
  }

  /**
   * Restores the scroll position and attaches the selection listener before the base
   * initialisation, then applies the saved divider and registers the connection listener last.
   */
  @Override
  public void initUi(Element tabNode) {
    // restore to the state before last session
    restoreUiState();

    super.initUi(tabNode);
    initDividerLocation();
    addHostConnectionStatusServiceListener();
  }

  private void initDividerLocation() {
    // -1 is the default for a missing property and leaves the split pane's own divider position in
    // place.
    int dividerLocation = fspmc.getSessionManager().getIntProperty("fsa.ui.status.dividerLocation", -1);
    if(dividerLocation != -1) {
      getSplitPane().setDividerLocation(dividerLocation);
    }
  }

  @Override
  public EditingSession getEditingSession() {
    // Returns null without a single selected node; the session carries the MIB version shown for
    // the selected domain, the table row index, and the current policies and status values.
    MIBNode mibNode = getCurrentMibNode();
    Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();

    if (mibNode == null) {
      return null;
    }

    return new EditingSession(selectedDomain, mibNode, getShowingMibVersion(mibNode.getMib()), getCurrentTableRowIndex(), policies, statusValues);
  }

  private void addMibTreeSelectionListeners() {
    // selection listener
    mibTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        // Selection changes made while another view is current do not touch the editor.
        if (updateEditorOnSelectionChanged && isCurrentView()) {
          updateEditorLater();
        }
      }
    });
  }

  @Override
  protected void initSync() {
    // Links to the policy view only when it exists. Its expansion, collapse and selection events
    // are mapped by OID onto this tree.
    final PolicyView pv = (PolicyView)fspmc.getGuiManager().getViewById("Adv.PolicyView");
    if (pv != null) {
      FTree policyTree = pv.getTree();

      policyTree.addTreeExpansionListener(new TreeExpansionListener() {
        @Override
        public void treeExpanded(TreeExpansionEvent evt) {
          // Assumes every node in the policy tree is that view's MibTreeNode.
          DataFellows.TelteNo.mib.MIBNode mn = ((com.telteno.fspmc.ui.advanced.policy.MibTreeNode)evt.getPath().getLastPathComponent()).getMibNode();
          // Tables, table entries and children of entries are skipped; addMibNodeToTree does not
          // descend into tables, so their contents are not built by that recursion.
          if (mn == null || mn instanceof DataFellows.TelteNo.mib.MIBTable) return;
          if (mn instanceof DataFellows.TelteNo.mib.MIBTableEntry) return;
          if (mn.getParent() instanceof DataFellows.TelteNo.mib.MIBTableEntry) return;
          // Null when no domain is selected or the node is not showing here; the event is then
          // ignored.
          MibTreeNode mtn = getMibTreeNode(mn);
          if (mtn != null) {
            mibTree.expandPath(new javax.swing.tree.TreePath(getTreeModel().getPathToRoot(mtn)));
          }
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent evt) {
          DataFellows.TelteNo.mib.MIBNode mn = ((com.telteno.fspmc.ui.advanced.policy.MibTreeNode)evt.getPath().getLastPathComponent()).getMibNode();
          if (mn == null || mn instanceof DataFellows.TelteNo.mib.MIBTable) return;
          if (mn instanceof DataFellows.TelteNo.mib.MIBTableEntry) return;
          if (mn.getParent() instanceof DataFellows.TelteNo.mib.MIBTableEntry) return;
          MibTreeNode mtn = getMibTreeNode(mn);
          if (mtn != null) {
            mibTree.collapsePath(new javax.swing.tree.TreePath(getTreeModel().getPathToRoot(mtn)));
          }
        }
      });

      policyTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
        @Override
        public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
          // Only newly selected paths are followed. Passing false means an OID with no node here
          // leaves the current selection as it is instead of selecting an ancestor.
          if (evt.isAddedPath()) {
            DataFellows.TelteNo.mib.MIBNode mn = ((com.telteno.fspmc.ui.advanced.policy.MibTreeNode)evt.getPath().getLastPathComponent()).getMibNode();
            if (mn == null || mn instanceof DataFellows.TelteNo.mib.MIBTableEntry) return;
            if (mn.getParent() instanceof DataFellows.TelteNo.mib.MIBTableEntry) return;
            setSelectedOid(mn.getOid(), false);
          }
        }
      });
    }
  }

  private DefaultTreeModel getTreeModel() {
    // The cast holds because the constructor installs a DefaultTreeModel.
    return (DefaultTreeModel)mibTree.getModel();
  }

  private MibTreeNode getMibTreeNode(MIBNode mibNode) {
    return getMibTreeNode(mibNode.getOid());
  }

  /**
   * Resolves the OID to its MIB, takes the node at the MIB version shown for the selected domain,
   * and reads back the tree node stored in that node's "StatusViewTreeNode" property. Returns null
   * when no domain is selected, the MIB or node is unknown, or the node is not showing.
   */
  private MibTreeNode getMibTreeNode(String oid) {
    Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
    if (selectedDomain != null) {
      MIB mib = fspmc.getMibManager().getMib(oid);
      if (mib != null) {
        int mibVersion = getShowingMibVersion(mib);
        MIBNode mibNode = mib.getNode(oid, mibVersion);
        if (mibNode != null && mibNode.isShowing()) {
          return (MibTreeNode)mibNode.getProperty("StatusViewTreeNode");
        }
      }
    }
    return null;
  }

  private void restoreUiState() {
    restoreViewPosition();
    addMibTreeSelectionListeners();
  }

  private void restoreExpansion() {
    expandCompanyNodes();

    String expansion = fspmc.getSessionManager().getProperty("fsa.ui.adv.status.expansion");
    if (expansion != null && expansion.trim().length() > 0) {
      StringTokenizer st = new StringTokenizer(expansion, ",");
      while (st.hasMoreTokens()) {
        String oid = st.nextToken();
        expandMIBTree(oid);
      }
    }
  }

  private void expandCompanyNodes() {
    DefaultTreeModel model = getTreeModel();
    // The root's children are company nodes, because addMibToTree adds companies directly under
    // the root.
    int n = model.getChildCount(model.getRoot());
    for (int i = 0; i < n; i++) {
      MibTreeNode mibTreeNode = (MibTreeNode)model.getChild(model.getRoot(), i);
      TreePath treePath = new TreePath(model.getPathToRoot(mibTreeNode));
      mibTree.expandPath(treePath);
    }
  }

  private void expandMIBTree(String oid) {
    MibTreeNode mibTreeNode = getMibTreeNode(oid);
    if (mibTreeNode != null) {
      TreePath treePath = new TreePath(getTreeModel().getPathToRoot(mibTreeNode));
      mibTree.expandPath(treePath);
    }
  }

  /**
   * Does nothing on an empty tree. A saved OID with fewer than 8 dot-separated parts is treated as
   * a company and matched against the root's children. A seven-part OID such as "1.2.3.4.5.6.7"
   * takes this branch. Longer OIDs are resolved through their MIB, and every miss falls back to
   * the first row.
   */
  @SuppressWarnings({"UnusedAssignment"})
  private void restoreSelection() {
    TreeModel model = mibTree.getModel();
    int n = model.getChildCount(model.getRoot());
    if (n > 0) {
      String selectedNodeOID = fspmc.getSessionManager().getProperty("fsa.ui.adv.status.selection");
      if (selectedNodeOID != null && selectedNodeOID.trim().length() > 0) {
        // detect which is selected - company or product
        StringTokenizer st = new StringTokenizer(selectedNodeOID, ".");
        if (st.countTokens() < 8) {
          // company is selected
          int i;
          for (i = 0; i < n; i++) {
            MibTreeNode mibTreeNode = (MibTreeNode)model.getChild(model.getRoot(), i);
            MIBNode mibNode = mibTreeNode.getMibNode();

            if (mibNode.getOid().equals(selectedNodeOID)) {
              setSelectedItem(mibNode);
              break;
            }
          }

          // The loop ran to n only when no company matched.
          if (i == n) {
            // company was not found - select first (fallback)
            mibTree.setSelectionRow(0);
          }
          return;
        }
        int mibVersion;
        MIB mib = fspmc.getMibManager().getMib(selectedNodeOID);
        if (mib != null) {
          // Looks the node up at the MIB version of the currently selected domain.
          mibVersion = fspmc.getStatusManager().getDomainMibVersion(mib, fspmc.getGuiManager().getSelectedDomain());
          MIBNode mibNode = mib.getNode(selectedNodeOID, mibVersion);
          if (mibNode != null) {
            // setSelectedItem selects the nearest ancestor that has a tree node if this one has
            // none.
            setSelectedItem(mibNode);
          } else {
            // product was not found - select first (fallback)
            mibTree.setSelectionRow(0);
          }
        } else {
          // product was not found - select first (fallback)
          mibTree.setSelectionRow(0);
        }
      } else {
        // nothing is selected - select first (fallback)
        mibTree.setSelectionRow(0);
      }
    }
  }

  private void restoreViewPosition() {
    int x = fspmc.getSessionManager().getIntProperty("fsa.ui.adv.status.viewPosition.x");
    int y = fspmc.getSessionManager().getIntProperty("fsa.ui.adv.status.viewPosition.y");
    // Restores the scroll offset that saveViewPosition stored.
    mibTreeControlPane.getViewport().setViewPosition(new Point(x, y));
  }

  @Override
  public void update() {
    // Runs on the EDT, so the tree and the content panel change only on that thread.
    EventQueueUtilities.invokeInEdt(new Runnable() {
      @Override
      public void run() {
        List<Domain> domains = fspmc.getGuiManager().getSelectedDomains();
        int numDomains = domains.size();

        // Only a single host with full status gets the MIB tree; its policies and status values
        // are refreshed before the rebuild so new nodes receive them.
        if (numDomains == 1 && (domains.get(0) instanceof Host && domains.get(0).isFullStatus())) {
          policies = getSelectedDomainPolicies();
          statusValues = domainTree.getStatusInfo(domains.get(0).getId(), DomainTree.FULL_STATUS);
          rebuildMibTree();
          setViewMode(ViewMode.MIB_TREE);
        } else if (numDomains <= 1 && !(numDomains == 1 && domains.get(0) instanceof CompositeDomain)) {
          // "noSelection" is shown for zero domains and "noStatusInfo" for the single-domain case.
          statusLabel.setText((numDomains == 0) ? ResourceUtils.getResourceString("noSelection") : ResourceUtils.getResourceString("noStatusInfo"));
          setViewMode(ViewMode.INFO_LABEL);
        } else {
          // Reached for several selected domains or a single composite domain.
          setViewMode(ViewMode.DISCONNECTED_HOSTS_TREE);
        }
      }
    });
  }

  public FTree getTree() {
    return mibTree;
  }

  public MIBNode getSelectedItem() {
    // Returns null when the tree is hidden by another mode or when not exactly one node is
    // selected.
    if (isEnabled() && mibTree.getSelectionCount() == 1) {
      return ((MibTreeNode)mibTree.getLastSelectedPathComponent()).getMibNode();
    }
    return null;
  }

  public void setSelectedItem(MIBNode mibNode) {
    setSelectedOid(mibNode != null ? mibNode.getOid() : null, true);
  }

  private void setSelectedOid(String oid, boolean selectParentIfAbsent) {
    if (oid != null) {
      MibTreeNode mtn = getMibTreeNode(oid);
      if (selectParentIfAbsent) {
        while (mtn == null) {
          int p = oid.lastIndexOf('.');
          if (p == -1) {
            break;
          }

          oid = oid.substring(0, p);
          mtn = getMibTreeNode(oid);
        }
      }
      if (mtn != null) {
        TreePath treePath = new TreePath(getTreeModel().getPathToRoot(mtn));
        mibTree.setSelectionPath(treePath);
        mibTree.scrollPathToVisible(treePath);
      }
    } else {
      mibTree.clearSelection();
    }
  }

  @Override
  public MIBNode getCurrentMibNode() {
    return getSelectedItem();
  }

  @Override
  public int getCurrentTableRowIndex() {
    // If the parent node is a table, the result is the node's index among the table's children. If
    // the grandparent is a table, it is the parent's index, so a cell under the third row gives 2.
    // Otherwise it is -1.
    MibTreeNode treeNode = (MibTreeNode)mibTree.getSelectedNode();
    int rowIndex = -1;

    if (treeNode != null && treeNode.getParent() != null) {
      MibTreeNode parentNode = (MibTreeNode)treeNode.getParent();

      if (parentNode.getMibNode() instanceof MIBTable) {
        rowIndex = parentNode.getIndex(treeNode);
      } else if (parentNode.getParent() != null) {
        MibTreeNode uncleNode = (MibTreeNode)parentNode.getParent();
        if (uncleNode.getMibNode() instanceof MIBTable) {
          rowIndex = uncleNode.getIndex(parentNode);
        }
      }
    }

    return rowIndex;
  }

  @Override
  public String getCurrentEditorClassName() {
    MIBNode mibNode = getSelectedItem();
    String currentEditorClassName = null;
    Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();

    // An editor is offered only for a selected node in the current view with a full-status domain.
    // An extension's viewer class wins over the type-based default.
    if (mibNode != null && isCurrentView() && selectedDomain != null && selectedDomain.isFullStatus()) {
      currentEditorClassName = fspmc.getExtensionManager().getViewerClassName(mibNode);
      if (currentEditorClassName == null) {
        currentEditorClassName = getEditorNameByNodeType(mibNode);
      }
    }

    return currentEditorClassName;
  }

  /**
   * Tables are MIBTree instances too, as addMibNodeToTree shows, so the table and company tests
   * must come before the MIBTree test. Companies and any other node type get no editor.
   */
  private String getEditorNameByNodeType(MIBNode mibNode) {
    final String editorClassName;
    if (mibNode instanceof MIBLeaf) {
      editorClassName = LeafEditor.class.getName();
    } else if (mibNode instanceof MIBTable) {
      editorClassName = TableEditor.class.getName();
    } else if (mibNode instanceof MIBCompany) {
      editorClassName = null;
    } else if (mibNode instanceof MIBTree) {
      editorClassName = TreeEditor.class.getName();
    } else {
      editorClassName = null;
    }
    return editorClassName;
  }

  @Override
  public String getCurrentEditorDescription() {
    MIBNode mibNode = getSelectedItem();

    if (mibNode == null) {
      return null;
    }

    return mibNode.getName();
  }

  public boolean isEnabled() {
    // Visibility of the tree stands for the MIB_TREE display being active.
    return mibTree.isVisible();
  }

  // MIB manipulation
  private void rebuildMibTree() {
    saveSelectionAndExpansion();
    mibTreeRoot = new MibTreeNode(fspmc);
    loadedCompanies.clear();
    List<MIB> mibList = fspmc.getMibManager().getMibs();
    for (MIB mib : mibList) {
      addMibToTree(mib);
    }

    mibTreeModel.setRoot(mibTreeRoot);

    restoreExpansion();
    restoreSelection();
  }

  private void saveSelectionAndExpansion() {
    if (mibTreeRoot != null) {
      saveExpansion();
      saveSelection();
    }
  }

  /**
   * The company node is created by the first MIB of that company and takes that MIB's version;
   * each MIB's product is added beneath it.
   */
  private void addMibToTree(MIB mib) {
    MIBCompany companyMIBNode = mib.getCompany();
    int newMibVersion = getShowingMibVersion(mib);
    MibTreeNode companyTreeNode = (MibTreeNode)loadedCompanies.get(companyMIBNode.getOid());
    if (companyTreeNode == null) {
      companyTreeNode = new MibTreeNode(fspmc, policies, statusValues, newMibVersion, mibTreeRoot, companyMIBNode);
      loadedCompanies.put(companyMIBNode.getOid(), companyTreeNode);
      mibTreeRoot.add(companyTreeNode);
    }

    MIBProduct productMIBNode = companyMIBNode.getProduct();
    addMibNodeToTree(companyTreeNode, productMIBNode, newMibVersion);
  }

  @SuppressWarnings({"unchecked"})
  private void addMibNodeToTree(MibTreeNode parent, MIBNode mibNode, int newMibVersion) {
    if (isNodeVisible(mibNode)) {
      MibTreeNode node = createMibTreeNode(parent, mibNode, newMibVersion);
      parent.add(node);

      if (mibNode instanceof MIBTree) {
        MIBTree tree = (MIBTree)mibNode;

        if (!(tree instanceof MIBTable)) {
          Enumeration e = tree.getChildren(newMibVersion);
          while (e.hasMoreElements()) {
            addMibNodeToTree(node, (MIBNode)e.nextElement(), newMibVersion);
          }
        }
      }
    }
  }

  /**
   * Tables become MibTreeTable nodes, which are refreshed via nodeChanged only when the table's
   * entry is visible at this version.
   */
  private MibTreeNode createMibTreeNode(MibTreeNode parent, MIBNode mibNode, int mibVersion) {
    if (mibNode instanceof MIBTable) {
      MibTreeTable mibTreeTable = new MibTreeTable(fspmc, policies, statusValues, mibVersion, parent, mibNode);
      if (((MIBTable)mibNode).getEntry(mibVersion).isVisible()) {
        mibTreeTable.nodeChanged();
      }

      return mibTreeTable;
    } else {
      return new MibTreeNode(fspmc, policies, statusValues, mibVersion, parent, mibNode);
    }
  }

  private boolean isNodeVisible(MIBNode mibnode) {
    // Directly under a product, only children with id 1 or 2 are kept; a visible child with id 3
    // is still hidden.
    return mibnode.isVisible() && !(mibnode.getParent() instanceof MIBProduct && mibnode.getId() != 1 && mibnode.getId() != 2);
  }

  private void setViewMode(ViewMode mode) {
    // The mode is stored before switching, so the connection status listener sees the new value.
    this.mode = mode;
    switch(mode) {
      case MIB_TREE:
        getContentPanelLayout().show(getSplitPane());
        break;

      case INFO_LABEL:
        getContentPanelLayout().show(statusLabel);
        break;

      case DISCONNECTED_HOSTS_TREE:
        // Hosts are counted over the selected domains without their descendants. Zero hosts shows
        // the statistics text with a count of 0 in the label instead of the panel.
        List<Domain> domains = fspmc.getGuiManager().getSelectedDomainsWithoutDescendants();
        int numHosts = fspmc.getDomainManager().getHostsCount(domains);

        if (numHosts == 0) {
          statusLabel.setText(ResourceUtils.getResourceString(HostStatisticsPanel.class, "statisticsLabel", new Object[] {IntegerUtils.asInteger(0)}));
          getContentPanelLayout().show(statusLabel);
        } else {
          hostStatisticsPanel.setStatisticsLabel();
          hostStatisticsPanel.rebuildDisconnectedTree();
          getContentPanelLayout().show(hostStatisticsPanel.getComponent());
        }
        break;

      default:
        // Unreachable with the current three enum values.
        throw new RuntimeException("unknown mode: " + mode);
    }
  }

  // Component interface implementation
  @Override
  public void dispose() {
    // Tree, divider and scroll state are written to the session while the components still exist,
    // before the base dispose; the listener is removed last.
    saveSelectionAndExpansion();
    saveDividerLocation();
    saveViewPosition();
    super.dispose();
    fspmc.getDomainManager().removeHostConnectionStatusListener(hostConnectionStatusListener);
  }

  private void saveDividerLocation() {
    fspmc.getSessionManager().setIntProperty("fsa.ui.status.dividerLocation", getSplitPane().getDividerLocation());
  }

  private void saveExpansion() {
    // The local variable shadows the field and refers to the model's root, which is excluded from
    // the saved list. getExpandedDescendants returns null when the root path is not expanded, and
    // the property is then removed.
    Object mibTreeRoot = mibTree.getModel().getRoot();
    Enumeration expandedDescendants = mibTree.getExpandedDescendants(new TreePath(mibTreeRoot));
    if (expandedDescendants != null) {
      StringBuilder expansionBuffer = new StringBuilder();
      while (expandedDescendants.hasMoreElements()) {
        TreePath treePath = (TreePath)expandedDescendants.nextElement();
        MibTreeNode treeNode = (MibTreeNode)treePath.getLastPathComponent();
        if (treeNode != mibTreeRoot) {
          if (expansionBuffer.length() > 0) {
            expansionBuffer.append(',');
          }

          // Stored as comma-separated OIDs, which restoreExpansion splits on commas.
          expansionBuffer.append(treeNode.getMibNode().getOid());
        }
      }

      String expansion = expansionBuffer.toString();
      fspmc.getSessionManager().setProperty("fsa.ui.adv.status.expansion", expansion);
    } else {
      fspmc.getSessionManager().removeProperty("fsa.ui.adv.status.expansion");
    }
  }

  private void saveSelection() {
    MIBNode selectedNode = getSelectedItem();

    // Without a single selected node the property is removed, so restoreSelection falls back to
    // the first row.
    if (selectedNode != null) {
      fspmc.getSessionManager().setProperty("fsa.ui.adv.status.selection", selectedNode.getOid());
    } else {
      fspmc.getSessionManager().removeProperty("fsa.ui.adv.status.selection");
    }
  }

  private void saveViewPosition() {
    Point viewPosition = mibTreeControlPane.getViewport().getViewPosition();
    fspmc.getSessionManager().setIntProperty("fsa.ui.adv.status.viewPosition.x", viewPosition.x);
    fspmc.getSessionManager().setIntProperty("fsa.ui.adv.status.viewPosition.y", viewPosition.y);
  }
}
