/*
 * Shows the effective policy values of the single selected domain as a Swing tree built from every
 * loaded MIB, and tells the editor pane which editor class and session fit the selected node.
 * update() runs on the event thread, fetches the domain's policies, refreshes any open editing
 * session and rebuilds the tree. Each rebuild first saves expansion and selection to session
 * properties as serialized NodeReference strings, then restores them, so the view survives
 * rebuilds and restarts. Tree nodes are found from an OID through the "PolicyViewTreeNode"
 * property of the matching MIB node. Expansion and selection follow the status view's tree, and
 * dispose saves the UI state and unregisters the policy change listener.
 */
package com.telteno.fspmc.ui.advanced.policy;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBCompany;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTree;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTree;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fsa.policy.editors.LeafEditor;
import com.telteno.fsa.policy.editors.TableCellLeafEditor;
import com.telteno.fsa.policy.editors.TableRowEditor;
import com.telteno.fsa.policy.editors.TreeEditor;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.advanced.AdvancedModeView;
import com.telteno.fspmc.ui.advanced.status.StatusView;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.TableEditor;
import com.telteno.fspms.api.domain.Domain;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;

/**
 * View that contains panel that displays the policy current value in effect
 */
public final class PolicyView extends AdvancedModeView {

    public static final String VIEW_ID = "Adv.PolicyView";
    /**
     * Shared empty table, given to tables whose entry is not visible so that no policy lookup is
     * made for them.
     */
    private static final PolicyTable EMPTY_POLICY_TABLE = new PolicyTable(Collections.<PolicyTableRow>emptyList());

	private final FTree mibTree = new FTree();
	private final FLabel statusLabel = new FLabel();
	private final FScrollPane mibTreeScrollPane = new FScrollPane(mibTree);
	/**
	 * Replaced by a fresh root on every rebuild; it stays null until the first rebuild, which
	 * rebuildMibTree uses to skip saving state.
	 */
	private MibTreeNode mibTreeRoot = null;
	private DefaultTreeModel mibTreeModel = null;
	/**
	 * Maps a company OID to its tree node so that several MIBs of one company share one company
	 * node; it is cleared on every rebuild.
	 */
	private final Map loadedCompanies = new Hashtable(2);

	/**
	 * When false, selection changes in the tree leave the editor untouched.
	 */
	boolean updateEditorOnSelectionChanged = true;
	/**
	 * Set to true only while locateOid selects a node, so the editor updates at once instead of
	 * later.
	 */
	private boolean updateEditorOnSelectionChangeImmediately = false;
	/**
	 * Kept so that dispose can remove the very listener that was registered.
	 */
	private PolicyChangeListener policyChangeListener;
	/**
	 * Replaced in update only when exactly one domain is selected; otherwise the previous value
	 * stays.
	 */
	private EffectivePolicies policies = EffectivePolicies.EMPTY_EFFECTIVE_POLICIES;
	/**
	 * Last session made by getEditingSession; update pushes new policies and the row index into
	 * it.
	 */
	private EditingSession editingSession;

	public PolicyView(final FspmcApi fspmc, final GuiMode ui, final Element tabNode) {
		super(fspmc, ui, tabNode);
		createUi();
		// The model starts with a null root, so the tree is empty until update rebuilds it.
		mibTreeModel = new DefaultTreeModel(null);
		mibTree.setModel(mibTreeModel);
	}

	public String getId() {
		return VIEW_ID;
	}

	public String getCurrentItem() {
		return null;
	}

	public void setCurrentItem(final String oid) {
    }

    public MIBNode getCurrentMibNode() {
		return getSelectedMibNode();
	}

	/**
	 * Finds the selected row's position in the effective policy table. If the selected node is a
	 * row, its parent holds the table; if it is a cell, the row is its parent and the table its
	 * grandparent. Each policy row's values in the index columns of the shown MIB version are
	 * compared with the row node's index values. For example, with rows indexed [a] and [b] and
	 * row [b] selected, the result is 1. It returns -1 with no selection, outside a table, or when
	 * no row matches.
	 */
	public int getCurrentTableRowIndex() {
		final MibTreeNode selectedTreeNode = getSelectedTreeNode();
		if (selectedTreeNode == null) {
			return -1;
		} else {
			MIBTable mibTable = null;
			MibTreeRow mibTreeRow = null;
			if (selectedTreeNode.getMibNode() instanceof MIBTableEntry) {
				mibTreeRow = (MibTreeRow) selectedTreeNode;
				mibTable = (MIBTable) selectedTreeNode.getParent().getMibNode(); // MibTreeTable
			} else if (selectedTreeNode.getParent().getMibNode() instanceof MIBTableEntry) {
				mibTreeRow = (MibTreeRow) selectedTreeNode.getParent();
				mibTable = (MIBTable) selectedTreeNode.getParent().getParent().getMibNode(); // MibTreeTable
			}

			if (mibTable != null) {
				final int[] indexColumns = mibTable.getIndexColumns(getShowingMibVersion(mibTable.getMib()));
				// The position in this list is the row index handed to the editing session.
				final List<PolicyTableRow> rows = policies.getTable(mibTable, getShowingMibVersion(mibTable.getMib())).getRows();
				for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).getIndexValues(indexColumns).equals(mibTreeRow.getIndexValues())) {
						return i;
					}
				}
			}
			return -1;
		}
	}

	/**
	 * Makes a new session on each call and keeps it, so later updates can refresh it. It returns
	 * null when nothing is selected; the selected domain is passed on even when null.
	 */
	public EditingSession getEditingSession() {
		final MIBNode mibNode = getCurrentMibNode();
		Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
		if (mibNode == null) {
			return null;
		} else {
            editingSession = new EditingSession(selectedDomain, mibNode, getShowingMibVersion(mibNode.getMib()), getCurrentTableRowIndex(), policies);
            return editingSession;
		}
	}

    public String getCurrentEditorClassName() {
		final MIBNode mibNode = getSelectedMibNode();
		final Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
		// An editor is offered only for a selected node, while this view is current and a domain
		// is selected.
		if (mibNode != null && isCurrentView() && selectedDomain != null) {
            String currentEditorClassName = fspmc.getExtensionManager().getEditorClassName(mibNode);
            // A class name from the extension manager takes priority; the node type decides only
            // when it gives none.
            if (currentEditorClassName == null) {
                currentEditorClassName = getEditorNameByNodeType(mibNode);
            }
            return currentEditorClassName;
        } else {
			return null;
		}
	}

    /**
     * Leaf in a table entry gives TableCellLeafEditor, any other leaf LeafEditor, a table
     * TableEditor, a table entry TableRowEditor, and other trees except companies and products
     * TreeEditor. Everything else, companies and products included, gives null, which means no
     * editor. Tables are tested before the general tree case, since elsewhere in this class a
     * MIBTable also counts as a MIBTree.
     */
    private String getEditorNameByNodeType(final MIBNode mibNode) {
        final String editorClassName;
        if (mibNode instanceof MIBLeaf) {
            editorClassName =
                (mibNode.getParent() instanceof MIBTableEntry) ?
                    TableCellLeafEditor.class.getName() :
                    LeafEditor.class.getName();
        } else if (mibNode instanceof MIBTable) {
            editorClassName = TableEditor.class.getName();
        } else if (mibNode instanceof MIBTableEntry) {
            editorClassName = TableRowEditor.class.getName();
        } else if (mibNode instanceof MIBTree && !(mibNode instanceof MIBCompany) && !(mibNode instanceof MIBProduct)) {
            // Special case for document groups.
            final Oid oid = new Oid(mibNode.getOid());
            // Nodes with at least nine levels whose atLevel(8) value equals this fixed OID are
            // document groups and get no editor.
            if (oid.getLevel() >= 9 && oid.atLevel(8).equals(new Oid("1.3.6.1.4.1.2213.12.3"))) {
                editorClassName = null; // Document group blocking.
            } else {
                editorClassName = TreeEditor.class.getName();
            }
        } else {
            editorClassName = null;
        }
        return editorClassName;
    }

    /**
     * A row is described as its table name plus the row node's text, such as "Name: rowText"; a
     * company gets the "ieTitle" resource string.
     */
    public String getCurrentEditorDescription() {
		final MIBNode mibNode = getSelectedMibNode();
		if (mibNode == null) {
			return null;
		} else if (mibNode instanceof MIBCompany) {
			return ResourceUtils.getResourceString("ieTitle");
		} else if (mibNode instanceof MIBTableEntry) {
			return mibNode.getParent().getName() + ": " + getSelectedTreeNode().toString();
		} else {
			return mibNode.getName();
		}
	}

	private void createUi() {
		// A negative row height lets the renderer size each row on its own.
		mibTree.setRowHeight(-1); // support variable height rows
		// The root only holds the company nodes, so it is hidden, and root handles keep the
		// companies collapsible.
		mibTree.setRootVisible(false);
		mibTree.setShowsRootHandles(true);
		mibTree.setAutoscrolls(true);
		// Single selection matches getSelectedTreeNode, which returns a node only when exactly one
		// is selected.
		mibTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		mibTree.setTreeObjectRenderingCustomizer(PolicyMibTreeNodeRenderingCustomizer.getInstance());
		statusLabel.setVerticalAlignment(SwingConstants.TOP);
		mibTreeScrollPane.setBorder(BorderFactory.createEmptyBorder());
		mibTreeScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		getSplitPane().setLeftComponent(mibTreeScrollPane);
		getContentPanel().add(statusLabel);
	}

	/**
	 * The order is kept: viewport position and selection listener first, then the superclass
	 * setup, the saved divider location, and last the policy change listener.
	 */
	public void initUi(final Element tabNode) {
		restoreUiState();
		super.initUi(tabNode);
		initDividerLocation();
		addPolicyChangeListener();
	}

	private void initDividerLocation() {
		// -1 marks that no location was saved, so the layout's own divider position is kept.
		final int dividerLocation = fspmc.getSessionManager().getIntProperty("fsa.ui.policy.dividerLocation", -1);
		if (dividerLocation != -1) {
			getSplitPane().setDividerLocation(dividerLocation);
		}
	}

	/**
	 * Every policy change calls updateInEdt; the listener is kept in a field so dispose can remove
	 * it.
	 */
	private void addPolicyChangeListener() {
        fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class).addPolicyChangeListener(
                policyChangeListener = new PolicyChangeAdapter() {
                    public void policyChanged() {
                        updateInEdt();
                    }
                });
    }

    /**
     * Reuses the company node for the MIB's company OID or creates one under the root, then adds
     * the product subtree below it. mibTreeRoot must already be set, as rebuildMibTree does first.
     */
    private void addMibToTree(final MIB mib) {
		final MIBCompany companyMibNode = mib.getCompany();
		final int mibVersion = getShowingMibVersion(mib);

		// append this nodes items to the tree
		MibTreeNode companyTreeNode = (MibTreeNode)loadedCompanies.get(companyMibNode.getOid());
		if (companyTreeNode == null) {
			companyTreeNode = new MibTreeNode(fspmc, policies, mibVersion, mibTreeRoot, companyMibNode, false);
			loadedCompanies.put(companyMibNode.getOid(), companyTreeNode);
			mibTreeRoot.add(companyTreeNode);
		}

		final MIBProduct productMIBNode = companyMibNode.getProduct();
		addMibNodeToTree(companyTreeNode, productMIBNode, mibVersion);
	}

    /**
     * Adds a node and, recursively, its visible children for the given MIB version; an invisible
     * node hides its whole subtree. A leaf carries its current setting, inherited flag and final
     * flag. A table gets its policy table and final flag only when its entry is visible, else the
     * empty table and false. This method adds nothing below a table, since it only recurses into
     * trees that are not tables.
     */
    private void addMibNodeToTree(MibTreeNode parent, final MIBNode mibNode, final int mibVersion) {
        if (isNodeVisible(mibNode)) {
            MibTreeNode node;
            if (mibNode instanceof MIBLeaf) {
                final MIBLeaf leafMibNode = (MIBLeaf) mibNode;
                final String setting = policies.getLeafSetting(leafMibNode);
                final boolean finalValue = policies.isFinal(leafMibNode);
                node = new MibTreeNode(fspmc, policies, mibVersion, parent, mibNode, setting, isLeafSettingInherited(leafMibNode), finalValue);
            } else if (mibNode instanceof MIBTable) {
                final MIBTable mibTable = (MIBTable) mibNode;
                PolicyTable policyTable = EMPTY_POLICY_TABLE;
                boolean finalValue = false;
                if (mibTable.getEntry(mibVersion).isVisible()) {
                    policyTable = policies.getTable(mibTable, mibVersion);
                    finalValue = policies.isFinal(mibTable);
                }
                node = new MibTreeTable(fspmc, policies, mibVersion, parent, mibNode, policyTable, finalValue);
                if (mibTable.getEntry(mibVersion).isVisible()) {
                    // Tables with a visible entry are reported to the model as changed once built.
                    update(node);
                }
            } else {
                node = new MibTreeNode(fspmc, policies, mibVersion, parent, mibNode, false);
            }
            parent.add(node);
            if (mibNode instanceof MIBTree && !(mibNode instanceof MIBTable)) {
                final Enumeration e = ((MIBTree) mibNode).getChildren(mibVersion);
                while (e.hasMoreElements()) {
                    addMibNodeToTree(node, (MIBNode) e.nextElement(), mibVersion);
                }
            }
        }
    }

    /**
     * A leaf counts as inherited only when both its setting and its final flag are inherited;
     * either one set locally gives false.
     */
    private boolean isLeafSettingInherited(MIBLeaf leafMibNode) {
        return policies.isLeafSettingInherited(leafMibNode) && policies.isFinalInherited(leafMibNode);
    }

    /**
     * For example, a product child with id 2 is hidden, along with everything below it.
     */
    private boolean isNodeVisible(MIBNode mibNode) {
        return mibNode.isVisible() &&
                // directly below a product only the nodes with ids 1 and 3 are shown
                (!(mibNode.getParent() instanceof MIBProduct) || mibNode.getId() == 1 || mibNode.getId() == 3);
    }

    /**
     * Copies expansion and collapse of the status view's tree onto this tree, and selects the same
     * OID here when a node is added to its selection, without falling back to a parent. Tables,
     * table entries and cells are not copied. Nothing is hooked up when no status view is found.
     */
    protected void initSync() {

        // Keep this tree in sync with the status view tree
        final StatusView statusView = (StatusView) fspmc.getGuiManager().getViewById("Adv.StatusView");
        if (statusView != null) {
            final FTree statusTree = statusView.getTree();
            statusTree.addTreeExpansionListener(new TreeExpansionListener() {

                public void treeExpanded(final TreeExpansionEvent e) {
                    final MIBNode node = ((com.telteno.fspmc.ui.advanced.status.MibTreeNode)e.getPath().getLastPathComponent()).getMibNode();
                    // The same node may be missing here, for example when it is hidden in this
                    // tree, so a null lookup is ignored.
                    if (node != null && !(node instanceof MIBTable) && !(node instanceof MIBTableEntry) && !(node.getParent() instanceof MIBTableEntry)) {
                        final MibTreeNode treeNode = getMibTreeNode(node);
                        if (treeNode != null) {
                            mibTree.expandPath(new TreePath(getTreeModel().getPathToRoot(treeNode)));
                        }
                    }
                }

                public void treeCollapsed(final TreeExpansionEvent e) {
                    final MIBNode node = ((com.telteno.fspmc.ui.advanced.status.MibTreeNode)e.getPath().getLastPathComponent()).getMibNode();
                    if (node != null && !(node instanceof MIBTable) && !(node instanceof MIBTableEntry) && !(node.getParent() instanceof MIBTableEntry)) {
                        final MibTreeNode treeNode = getMibTreeNode(node);
                        if (treeNode != null) {
                            mibTree.collapsePath(new TreePath(getTreeModel().getPathToRoot(treeNode)));
                        }
                    }

                }

            });
            statusTree.addTreeSelectionListener(new TreeSelectionListener() {

                public void valueChanged(final TreeSelectionEvent e) {
                    // Tree values will be "unselected" if the view component is refreshed
					if (e.isAddedPath()) {
						final MIBNode node = ((com.telteno.fspmc.ui.advanced.status.MibTreeNode)e.getPath().getLastPathComponent()).getMibNode();
						if (node != null && !(node instanceof MIBTableEntry) && !(node.getParent() instanceof MIBTableEntry)) {
							setSelectedOid(node.getOid(), false);
                        }
                    }
                }

            });
        }
    }

	private MibTreeNode getMibTreeNode(final MIBNode node) {
		return getMibTreeNode(node.getOid());
	}

    /**
     * Returns null when no domain is selected, no loaded MIB holds the OID, the shown version has
     * no such node, or the node is not showing. Otherwise it returns the tree node stored on the
     * MIB node under the "PolicyViewTreeNode" property.
     */
    private MibTreeNode getMibTreeNode(final String oid) {
		final Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
		if (selectedDomain != null) {
			final MIB mib = fspmc.getMibManager().getMib(oid);
			if (mib != null) {
				final MIBNode mibNode = mib.getNode(oid, getShowingMibVersion(mib));
				if (mibNode != null && mibNode.isShowing()) {
					return (MibTreeNode) mibNode.getProperty("PolicyViewTreeNode");
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private void addMibTreeSelectionListeners() {
		mibTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(final TreeSelectionEvent evt) {
				// Normally the editor is updated later; only locateOid asks for an immediate
				// update.
				if (updateEditorOnSelectionChanged && isCurrentView()) {
					if (updateEditorOnSelectionChangeImmediately) {
						updateEditor();
					} else {
						updateEditorLater();
					}
				}
			}
		});
	}

	/**
	 * Saves the old tree's expansion and selection first, then builds a new root, clears the
	 * company map so companies are recreated, and adds the MIBs in the manager's order. After the
	 * root is installed, the state just saved is restored, so a rebuild keeps the user's view.
	 */
	private void rebuildMibTree() {
		if (mibTreeRoot != null) {
			saveExpansion();
			saveSelection();
		}
		mibTreeRoot = new MibTreeNode(fspmc, policies);
		loadedCompanies.clear();

		// loop against all loaded mibs
		final List<MIB> mibs = fspmc.getMibManager().getMibs();
		for (MIB mib : mibs) {
			addMibToTree(mib);
		}
		mibTreeModel.setRoot(mibTreeRoot);
		restoreExpansion();
		restoreSelection();
	}

	private void restoreUiState() {
		restoreViewPosition();
		addMibTreeSelectionListeners();
	}

	/**
	 * Company nodes are always expanded first; saved references that do not deserialize or resolve
	 * are skipped.
	 */
	private void restoreExpansion() {
		expandCompanyNodes();
		String expansion = fspmc.getSessionManager().getProperty("fsa.ui.adv.policy.expansion", "");
        final List<String> expandedNodes = parseExpansionList(expansion);
        for (String expandedNode : expandedNodes) {
            final NodeReference expandedNodeReference = NodeReference.deserializeFromString(expandedNode);
            if (expandedNodeReference != null) {
                expandNode(expandedNodeReference);
            }
        }
	}

    /**
     * Expects a JSON array of strings; a null parse result gives an empty list.
     */
    private List<String> parseExpansionList(final String expansion) {
        try {
            final List<String> expansionList = new Gson().fromJson(expansion, NodeReference.LIST_OF_STRINGS_TYPE);
            if (expansionList != null) {
                return expansionList;
            } else {
                return Collections.emptyList();
            }
        } catch (JsonParseException ignored) {
            // Backwards compatibility with outdated serialization format
            return StringUtils.parseCommaSeparatedValuesAsList(expansion);
        }
    }

    /**
     * Every direct child of the hidden root is a company node.
     */
    private void expandCompanyNodes() {
        final DefaultTreeModel mibTreeModel = getTreeModel();
        final int companyCount = mibTreeModel.getChildCount(mibTreeModel.getRoot());
        for (int i = 0; i < companyCount; i++) {
            final MibTreeNode treeNode = (MibTreeNode) mibTreeModel.getChild(mibTreeModel.getRoot(), i);
            expandNode(treeNode);
        }
    }

    private void expandNode(NodeReference nodeReference) {
        final MibTreeNode treeNode = findTreeNode(nodeReference);
        if (treeNode != null) {
            expandNode(treeNode);
        }
    }

    private void expandNode(final MibTreeNode treeNode) {
        final TreePath path = new TreePath(getTreeModel().getPathToRoot(treeNode));
        mibTree.expandPath(path);
    }

    DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) mibTree.getModel();
    }

    /**
     * Acts only when the tree has companies. A non-company reference is resolved through
     * findTreeNode, possibly to a row or cell, and the method returns even when nothing is found,
     * leaving no selection. A company reference is matched by OID against the root's children.
     * With no saved reference, or no matching company, the first visible row is selected.
     */
    private void restoreSelection() {
        final TreeModel mibTreeModel = mibTree.getModel();
        final int companyCount = mibTreeModel.getChildCount(mibTreeModel.getRoot());
        if (companyCount > 0) {
            final NodeReference nodeReference = NodeReference.deserializeFromString(fspmc.getSessionManager().getProperty("fsa.ui.adv.policy.selection"));
            if (nodeReference != null) {
                final String oid = nodeReference.getOid();
                if (!isCompanyOid(oid)) {
                    final MibTreeNode treeNode = findTreeNode(nodeReference);
                    if (treeNode != null) {
                        selectTreeNode(treeNode);
                    }
                    return;
                }
                // attempt to restore the previously selected company node
                for (int i = 0; i < companyCount; i++) {
                    final MibTreeNode node = (MibTreeNode) mibTreeModel.getChild(mibTreeModel.getRoot(), i);
                    if (node.getMibNode().getOid().equals(oid)) {
                        selectTreeNode(node);
                        return;
                    }
                }
            }
            // last resort is to arbitrarily select a selectable node
            mibTree.setSelectionRow(0);
        }
    }

    private boolean isCompanyOid(final String oid) {
        // An OID of exactly seven levels is treated as a company, for example one with seven
        // dot-separated numbers.
        return new Oid(oid).getLevel() == 7;
    }

    /**
	 * Returns a reference to corresponding MibTreeNode. In case of table row
	 * references, a reference to corresponding table row. In case of table row
	 * column references, a reference to corresponding row column.
	 */
    private MibTreeNode findTreeNode(final NodeReference nodeReference) {
        final MibTreeNode mibTreeNode = getMibTreeNode(nodeReference.getOid());
        if (mibTreeNode != null) {
            // check row specific data, node represents a table
            if (mibTreeNode instanceof MibTreeTable && nodeReference.getIndexValues() != null) {
                for (int rowIndex = 0; rowIndex < mibTreeNode.getChildCount(); rowIndex++) {
                    final MibTreeRow rowTreeNode = (MibTreeRow) mibTreeNode.getChildAt(rowIndex);
                    if (rowTreeNode.getIndexValues().equals(nodeReference.getIndexValues())) {
                        if (nodeReference.getColumnId() != -1) {
                            final MibTreeNode columnTreeNode = findChildMibTreeNodeById(rowTreeNode, nodeReference.getColumnId());
                            if (columnTreeNode != null) {
                                return columnTreeNode;
                            }
                        }
                        return rowTreeNode;
                    }
                }
            }
            return mibTreeNode;
        } else {
            return null;
        }
    }

    private void restoreViewPosition() {
		final int viewPositionX = fspmc.getSessionManager().getIntProperty("fsa.ui.adv.policy.viewPosition.x");
		final int viewPositionY = fspmc.getSessionManager().getIntProperty("fsa.ui.adv.policy.viewPosition.y");
		// Restores the scroll position that saveViewPosition wrote.
		mibTreeScrollPane.getViewport().setViewPosition(new Point(viewPositionX, viewPositionY));
	}

	public void savePolicyBeingEdited() {
		super.savePolicyBeingEdited();
		if (isCurrentView()) {
			// The editor pane saves its own changes only when this view is showing.
			getEditorPane().savePolicyBeingEdited();
		}
	}

	public void update() {
		// A hidden tree counts as disabled, and then nothing is rebuilt.
		if (!isEnabled()) {
			return;
		}

		EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                final int selectedDomainsCount = fspmc.getGuiManager().getSelectedDomains().size();
                // The tree is built only for exactly one domain; zero or several show the status
                // label with the "noSelection" or "multipleSelection" message.
                if (selectedDomainsCount == 1) {
                    // Policies are replaced before the session refresh and rebuild so both use the
                    // new values.
                    policies = getSelectedDomainPolicies();
                    updateEditingSession();
                    rebuildMibTree();
                    getContentPanelLayout().show(getSplitPane());
                } else {
                    statusLabel.setText(ResourceUtils.getResourceString(selectedDomainsCount > 1 ? "multipleSelection" : "noSelection"));
                    getContentPanelLayout().show(statusLabel);
                }
            }
        });
	}

    /**
     * Runs before the rebuild, so the row index comes from the current selection matched against
     * the new policy rows.
     */
    private void updateEditingSession() {
        if (editingSession != null) {
            editingSession.setPolicyValues(policies);
            editingSession.setTableRowIndex(getCurrentTableRowIndex());
        }
    }

    /**
     * Notifies that the given tree node has changed.
     */
    private void update(final MibTreeNode mibTreeNode) {
        mibTreeNode.nodeChanged();
    }

    public FTree getTree() {
        return mibTree;
    }

    /**
     * Returns the selected mib node.
     */
    public MIBNode getSelectedMibNode() {
		final MibTreeNode treeNode = getSelectedTreeNode();
		if (treeNode != null) {
			return treeNode.getMibNode();
		} else {
			return null;
		}
	}

	/**
	 * Returns null when the tree is hidden or the selection count is not exactly one.
	 */
	public MibTreeNode getSelectedTreeNode() {
		if (isEnabled() && mibTree.getSelectionCount() == 1) {
			return (MibTreeNode) mibTree.getLastSelectedPathComponent();
		} else {
			return null;
		}
	}

    public void setSelectedItem(final MIBNode mibNode) {
		// A null node clears the selection; otherwise the nearest shown ancestor is selected when
		// the node itself is absent.
		setSelectedOid(mibNode != null ? mibNode.getOid() : null, true);
	}

    /**
     * When a parent fallback is allowed, the last OID component is stripped until a tree node is
     * found or no dot remains; for example "1.2.3" tries "1.2" and then "1". It returns the
     * selected node, or null when nothing was selected.
     */
    private MibTreeNode setSelectedOid(String oid, final boolean selectParentIfAbsent) {
		if (oid != null) {
			MibTreeNode mibTreeNode = getMibTreeNode(oid);
			if (selectParentIfAbsent) {
				// update oid accordingly
				while (mibTreeNode == null) {
					final int dotIndex = oid.lastIndexOf('.');
					if (dotIndex == -1) {
						break;
                    }
					oid = oid.substring(0, dotIndex);
					mibTreeNode = getMibTreeNode(oid);
				}
			}
			if (mibTreeNode != null) {
				selectTreeNode(mibTreeNode);
				return mibTreeNode;
			}
		} else {
			mibTree.clearSelection();
		}
		return null;
	}

    private void selectTreeNode(final TreeNode treeNode) {
        // The path runs from the root, so the node is both selected and scrolled into view.
        final TreePath path = new TreePath(getTreeModel().getPathToRoot(treeNode));
        mibTree.setSelectionPath(path);
        mibTree.scrollPathToVisible(path);
    }

    public boolean isEnabled() {
		return mibTree.isVisible();
	}

    /**
     * Finds the row node of the selected row or cell and hands it the new row; a selection outside
     * a table changes nothing.
     */
    public void updateCurrentPolicyTableRow(final PolicyTableRow newRow) {
		MibTreeRow mibTreeRow = null;
		final MibTreeNode selectedTreeNode = getSelectedTreeNode();
		if (selectedTreeNode.getMibNode() instanceof MIBTableEntry) {
			mibTreeRow = (MibTreeRow) selectedTreeNode;
		} else if (selectedTreeNode.getParent().getMibNode() instanceof MIBTableEntry) {
			mibTreeRow = (MibTreeRow) selectedTreeNode.getParent();
		}
		if (mibTreeRow != null) {
			mibTreeRow.updateRow(newRow);
		}
	}

    /**
     * Linear search by MIB node id; the first match is returned, null when none matches.
     */
    private MibTreeNode findChildMibTreeNodeById(final MibTreeNode treeNode, final long id) {
		for (int i = 0; i < treeNode.getChildCount(); i++) {
			final MibTreeNode childNode = (MibTreeNode) treeNode.getChildAt(i);
			final MIBNode mibNode = childNode.getMibNode();
			if (mibNode != null && mibNode.getId() == id) {
				return childNode;
			}
		}
		return null;
	}

    /**
     * Returns true when the OID resolves in the shown MIB version. It switches to this view if
     * needed, selects the table for a cell, or expands a plain tree node before selecting it. The
     * immediate-update flag is reset in the finally block even when selection throws; false means
     * no MIB or node was found.
     */
    public boolean locateOid(final String oid, final int rowIndex) {
        final MIB mib = fspmc.getMibManager().getMib(oid);
		if (mib != null) {
			final MIBNode mibNode = mib.getNode(oid, getShowingMibVersion(mib));
			if (mibNode != null) {
                if (!isCurrentView()) {
                    fspmc.getGuiManager().setCurrentView(this);
                }

				// set selection and editor content
                // If there's a table entry we need to select the table itself, otherwise the selection.
                final MIBNode mibNodeToSelect;
                if (mibNode.getParent() instanceof MIBTableEntry) {
                    mibNodeToSelect = mibNode.getParent().getParent();
                } else {
                    mibNodeToSelect = mibNode;
                    if (mibNode instanceof MIBTree && !(mibNode instanceof MIBTable)) {
                        expandNode(new NodeReference(mibNode.getOid(), null, -1));
                    }
                }
				updateEditorOnSelectionChangeImmediately = true;
                try {
    				setSelectedItem(mibNodeToSelect);
                } finally {
                    updateEditorOnSelectionChangeImmediately = false;
                }
                // give the editor the focus explicitly
				getEditorPane().requestFocus();
				return true;
			}
		}
		return false;
	}

	public void dispose() {
		// State is saved before the superclass disposes, and the listener is removed last.
		saveState();
		super.dispose();
        fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class).removePolicyChangeListener(policyChangeListener);
    }

    private void saveState() {
		saveDividerLocation();
		saveExpansion();
		saveSelection();
		saveViewPosition();
	}

	private void saveDividerLocation() {
		fspmc.getSessionManager().setIntProperty("fsa.ui.policy.dividerLocation", getSplitPane().getDividerLocation());
	}

	/**
	 * Serializes each expanded descendant of the root as a NodeReference string and stores the
	 * list as JSON. The property is removed when there is no root or getExpandedDescendants
	 * returns null.
	 */
	private void saveExpansion() {
		final Object mibTreeRoot = mibTree.getModel().getRoot();
        final Enumeration<TreePath> expandedDescendants = mibTreeRoot != null ? mibTree.getExpandedDescendants(new TreePath(mibTreeRoot)) : null;
        if (expandedDescendants != null) {
            List<String> serializedNodeReferences = new ArrayList<String>();
            while (expandedDescendants.hasMoreElements()) {
                final TreePath descendant = expandedDescendants.nextElement();
                final MibTreeNode treeNode = (MibTreeNode) descendant.getLastPathComponent();
                final NodeReference nodeReference = getNodeReference(treeNode);
                if (nodeReference != null) {
                    serializedNodeReferences.add(nodeReference.serializeToString());
                }
            }
            fspmc.getSessionManager().setProperty("fsa.ui.adv.policy.expansion", new Gson().toJson(serializedNodeReferences));
		} else {
			fspmc.getSessionManager().removeProperty("fsa.ui.adv.policy.expansion");
		}
	}

    private void saveSelection() {
        final NodeReference selection = getNodeReference(getSelectedTreeNode());
        if (selection != null) {
            fspmc.getSessionManager().setProperty("fsa.ui.adv.policy.selection", selection.serializeToString());
        } else {
            fspmc.getSessionManager().removeProperty("fsa.ui.adv.policy.selection");
        }
    }

    /**
     * A row maps to its table's OID with its index values and column -1. A cell maps to the table
     * OID two levels up, its row's index values and its own MIB node id; for example, column 4 in
     * row X gives (tableOid, X, 4). Other nodes map to their own OID, and a null node or MIB node
     * gives null.
     */
    private NodeReference getNodeReference(final MibTreeNode treeNode) {
        if (treeNode == null) {
            return null;
        } else if (treeNode instanceof MibTreeRow) {
            return new NodeReference(treeNode.getParent().getMibNode().getOid(), ((MibTreeRow) treeNode).getIndexValues(), -1);
        } else if (treeNode.getParent() instanceof MibTreeRow) {
            return new NodeReference(treeNode.getParent().getParent().getMibNode().getOid(), ((MibTreeRow) treeNode.getParent()).getIndexValues(), treeNode.getMibNode().getId());
        } else if (treeNode.getMibNode() != null) {
            return new NodeReference(treeNode.getMibNode().getOid(), null, -1);
        } else {
            return null;
        }
	}

	private void saveViewPosition() {
		// The scroll offset is stored as two separate integer properties.
		final Point viewPosition = mibTreeScrollPane.getViewport().getViewPosition();
		fspmc.getSessionManager().setIntProperty("fsa.ui.adv.policy.viewPosition.x", viewPosition.x);
		fspmc.getSessionManager().setIntProperty("fsa.ui.adv.policy.viewPosition.y", viewPosition.y);
	}
}
