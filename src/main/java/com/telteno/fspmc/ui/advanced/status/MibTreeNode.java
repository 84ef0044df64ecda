/*
 * Adapts MIB nodes into Swing tree nodes for the status view, with icons, display text and lazily
 * read status values. Each node wraps one MIBNode and keeps its own child list. Subclasses for
 * tables and rows override how values are fetched and cached. getValue, getAdditionalInfo and the
 * cached fields share one cacheValid flag. The first call after invalidate reads status data for
 * the selected Host domain, and validate makes later calls return the cached copy until
 * nodeChanged or invalidate clears it. Label text, font and icon choice feed the tree renderer
 * through IconObject.
 */
package com.telteno.fspmc.ui.advanced.status;

import DataFellows.TelteNo.mib.MIBCompany;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTree;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.common.awt.FTree;
import com.telteno.common.awt.IconObject;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.Font;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class MibTreeNode
  implements IconObject, TreeNode {

  /**
   * Leaf values longer than this are cut in toString and shown with a trailing "...".
   */
  private static final int MAX_VISUAL_REP_LENGTH = 100;
  /**
   * Key used in ICONS for product and company nodes, so both map to the company icon instead of a
   * resource file.
   */
  private static final String FSC_ICON_NAME = "<fsc>";
  /**
   * Icon cache shared by every instance and keyed by resource name, so each image file is loaded
   * once; loadIcon fills it lazily.
   */
  private static final Map<String,Icon> ICONS = new HashMap<String, Icon>(16);
  private static final Font BOLD_FONT = UIManager.getFont("Tree.font").deriveFont(Font.BOLD);

  static {
    ICONS.put(FSC_ICON_NAME, Style.COMPANY_ICON_16X16);
  }

  protected final FspmcApi fspmc;
  /**
   * Index 0 holds the collapsed icon and index 1 the expanded one, matching the selection in
   * getObjectIcon.
   */
  private final ImageIcon[] icon = {null, null};
  /**
   * Returned instead of icon when setExcluded has marked the node; it uses the same index order as
   * icon.
   */
  private final ImageIcon[] productIcon = {null, null};
  final MIBNode node;
  /**
   * One validity flag covers stringValue, additionalInfo and the subclass caches; see getValue and
   * getAdditionalInfo.
   */
  private boolean cacheValid = false;
  // Value
  private String stringValue = null;
  private final MibTreeNode parent;
  private String additionalInfo = "";
  private String comments = "";
  /**
   * True when the last getValue found no status value; the rendering customizer uses it to pick
   * the inherited colour.
   */
  private boolean defValue = false;
  private final List<MibTreeNode> children = new ArrayList<MibTreeNode>();

  //icon coloring
  private boolean productSelected = false;
  private boolean excludedProduct = false;

  /**
   * Property key under which each MIBNode stores the tree node built for it.
   */
  public static final String STATUS_VIEW_TREE_NODE_PROPERTY = "StatusViewTreeNode";
  /**
   * Policies used to look up leaf restrictions when formatting values; null falls back to the
   * leaf's own restriction.
   */
  protected EffectivePolicies policies = EffectivePolicies.EMPTY_EFFECTIVE_POLICIES;
  /**
   * Status values keyed by OID and read by getStatusValue; null for nodes built from a fixed
   * value.
   */
  protected Map<String,String> statusValues = null;
  /**
   * A negative value means unset, and getMibVersion then uses the MIB's latest version.
   */
  protected int mibVersion = -1;

  /**
   * Root node with no MIB node, no parent and no icons loaded, so toString returns an empty
   * string.
   */
  MibTreeNode(FspmcApi fspmc) {
    this.fspmc = fspmc;
    this.parent = null;
    this.node = null;
    this.defValue = false;
  }

  /**
   * Builds a node that reads its value later from statusValues by OID.
   */
  MibTreeNode(FspmcApi fspmc, EffectivePolicies policies, Map<String,String> statusValues, int mibVersion, MibTreeNode parent, MIBNode node) {
    this.fspmc = fspmc;
    this.policies = policies;
    this.statusValues = statusValues;
    this.mibVersion = mibVersion;
    this.parent = parent;
    this.node = node;
    this.defValue = false;
    // Registers this tree node on the MIB node so code holding the MIBNode can reach its view
    // node.
    node.setProperty(STATUS_VIEW_TREE_NODE_PROPERTY, this);
    loadIcon();
  }

  /**
   * Builds a node with a fixed value; validate marks it cached, so getValue returns the value
   * without consulting statusValues, which stays null here.
   */
  MibTreeNode(FspmcApi fspmc, EffectivePolicies policies, int mibVersion, MibTreeNode parent, MIBNode node, String value) {
    this.fspmc = fspmc;
    this.policies = policies;
    this.mibVersion = mibVersion;
    this.parent = parent;
    this.node = node;
    this.stringValue = value;
    validate();
    this.defValue = false;
    node.setProperty(STATUS_VIEW_TREE_NODE_PROPERTY, this);
    loadIcon();
  }

  /**
   * Resolves both icons from the node type. Leaves use their SNMP type name plus .gif; tables,
   * entries and trees have separate opened and closed images; product and company nodes use the
   * shared company icon. A name missing from ICONS is loaded from a resource beside this class and
   * cached. Anything still missing falls back to Leaf.png, and a missing Leaf.png is logged.
   */
  private void loadIcon() {
    for (int i = 0; i < 2; i++) {
      String iconName = "";
      boolean expanded = i == 1;
      if (node != null) {
        if (node instanceof MIBLeaf) {
          iconName = ((MIBLeaf) node).getSNMPTypeName() + ".gif";
        } else if (node instanceof MIBTableEntry) {
          if (expanded) {
            iconName = "TableEntryOpened.png";
          } else {
            iconName = "TableEntryClosed.png";
          }
        } else if (node instanceof MIBTable) {
          if (expanded) {
            iconName = "TableOpened.gif";
          } else {
            iconName = "TableClosed.gif";
          }
        } else if (node instanceof MIBProduct || node instanceof MIBCompany) {
          iconName = FSC_ICON_NAME;
        } else if (node instanceof MIBTree) {
          if (expanded) {
            iconName = "TreeOpened.png";
          } else {
            iconName = "TreeClosed.png";
          }
        }
        icon[i] = (ImageIcon) ICONS.get(iconName);

        if (icon[i] == null) {
          URL url = MibTreeNode.class.getResource(iconName);
          if (url != null) {
            icon[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
            ICONS.put(iconName, icon[i]);
          }
        }
      }

      // default icon if still null
      if (icon[i] == null) {
        URL url = MibTreeNode.class.getResource("Leaf.png");
        if (url == null) {
          ErrorLog.log("Default icon Leaf.png does not exist.");
        } else {
          icon[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
          ICONS.put(iconName, icon[i]);
        }
      }
    }
  }

  /**
   * Builds the tree label. Products append their installed versions and any comment in
   * parentheses; leaves append " = value" only when a Host is selected and a status value exists.
   */
  @Override
  public String toString() {
    if (node == null) {
      return "";
    }

    final StringBuilder visRep = new StringBuilder(node.getName());

    if (node instanceof MIBProduct) {
      visRep.append(' ');
      visRep.append(getAdditionalInfo());

      final String comments_ = getComments();
      if (comments_ != null && comments_.length() > 0) {
        visRep.append(" (");
        visRep.append(comments_);
        visRep.append(')');
      }
    } else if (node instanceof MIBLeaf) {
      final String statusValue = (String) getValue();
      Domain domain = fspmc.getGuiManager().getSelectedDomain();
      String valueToShow = null;
      if (statusValue != null && domain instanceof Host) {
        valueToShow = getVisualRepresentation((MIBLeaf) node, statusValue);
      }
      if (valueToShow != null && valueToShow.length() > 0) {
        // Example: a 150-character value becomes its first 100 characters followed by "...", which
        // keeps the label bounded.
        if (valueToShow.length() > MAX_VISUAL_REP_LENGTH) {
          valueToShow = valueToShow.substring(0, MAX_VISUAL_REP_LENGTH) + "...";
        }
        visRep.append(" = ");
        visRep.append(valueToShow);
      }
    }

    return visRep.toString();
  }

  private String getVisualRepresentation(MIBLeaf mibLeaf, String valueToShow) {
    return PolicyUtils.getValueVisualRepresentation(mibLeaf, valueToShow, getRestriction(mibLeaf));
  }

  public final MIBNode getMibNode() {
    return node;
  }

  final boolean isCacheValid() {
    return cacheValid;
  }

  void validate() {
    cacheValid = true;
  }

  void invalidate() {
    cacheValid = false;
  }

  void setExcluded(boolean v) {
    excludedProduct = v;
  }

  /**
   * Clears the cache and notifies the status view's tree model, so the node is redrawn and its
   * values are read again on the next paint.
   */
  void nodeChanged() {
    invalidate();
    StatusView statusView = (StatusView)fspmc.getGuiManager().getViewById("Adv.StatusView");
    FTree mibTree = statusView.getTree();
    ((DefaultTreeModel) mibTree.getModel()).nodeChanged(this);
  }

  /**
   * Returns the cached value while cacheValid holds. Otherwise it reads status only when the
   * selected domain is a Host, records through setDefault whether the value was absent, and marks
   * the cache valid even when the result is null.
   */
  public Object getValue() {
    if (isCacheValid()) {
      return getCachedValue();
    }

    // Plain subtrees have no value of their own; tables do, because MibTreeTable parses one from a
    // table string.
    if (node == null || (node instanceof MIBTree && !(node instanceof MIBTable))) {
      return null;
    }

    Object statusValue = null;
    Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
    if (selectedDomain instanceof Host) {
      statusValue = getStatusValue();
    }

    setDefault(statusValue == null);

    validate();
    return statusValue;
  }

  protected Object getCachedValue() {
    return stringValue;
  }

  /**
   * Looks up the node's OID in statusValues and keeps the result as the cached value; subclasses
   * override this to return rows or tables.
   */
  protected Object getStatusValue() {
    stringValue = (String) statusValues.get(node.getOid());
    return stringValue;
  }

  /**
   * Lists the installed product versions for the selected domain, joined by ", " (versions A and B
   * give "A, B"). It sets productSelected when at least one version exists, so getObjectFont
   * returns bold. It shares cacheValid with getValue.
   */
  final String getAdditionalInfo() {

    if (isCacheValid()) {
      return additionalInfo;
    }

    if (node != null && node instanceof MIBProduct) {

      StringBuilder addInfo = new StringBuilder();

      Domain domain = fspmc.getGuiManager().getSelectedDomain();
      boolean isProducts = false;
      if (domain != null) {
        Enumeration<String> e = fspmc.getStatusManager().getInstalledProductVersions((MIBProduct)node, domain);
        while (e.hasMoreElements()) {
          isProducts = true;
          addInfo.append(e.nextElement());
          if (e.hasMoreElements()) {
            addInfo.append(", ");
          }
        }
      }
      additionalInfo = addInfo.toString();
      validate();
      productSelected = isProducts;
      return additionalInfo;
    }
    productSelected = false;
    return "";
  }

  /**
   * Changing the comments invalidates the cache and repaints the node through the status view's
   * tree model.
   */
  final void setComments(String str) {
    comments = str;
    nodeChanged();
  }

  final String getComments() {
    return comments;
  }

  final void setDefault(boolean def) {
    defValue = def;
  }

  final boolean isDefault() {
    return defValue;
  }

  public final void add(MibTreeNode child) {
    children.add(child);
  }

  public final void insertAt(MibTreeNode child, int index) {
    children.add(index, child);
  }

  final void setAt(MibTreeNode child, int index) {
    children.set(index, child);
  }

  final int indexOf(MibTreeNode child) {
    return children.indexOf(child);
  }

  public final void removeChildren() {
    children.clear();
  }

  public final TreeNode getChildAt(int childIndex) {
    return children.get(childIndex);
  }

  public final int getChildCount() {
    return children.size();
  }

  public final Enumeration children() {
    return Collections.enumeration(children);
  }

  /**
   * Matches children by the id of the wrapped MIB node, not by equality of tree nodes; returns
   * null when no child matches.
   */
  public final MibTreeNode getChild(MIBNode node) {
    for (MibTreeNode cNode : children) {
      if (cNode.node.getId() == node.getId()) {
        return cNode;
      }
    }
    return null;
  }

  public final int getIndex(TreeNode node) {
    return children.indexOf(node);
  }

  final MibTreeNode getParentNode() {
    return parent;
  }

  public final TreeNode getParent() {
    return parent;
  }

  /**
   * Leaves never accept children, while isLeaf below reflects the current child list, so a table
   * with no rows shows as a leaf.
   */
  public final boolean getAllowsChildren() {
    return !(node instanceof MIBLeaf);
  }

  public final boolean isLeaf() {
    return children.isEmpty();
  }

  /**
   * Bold when getAdditionalInfo found installed versions; null keeps the renderer's default font.
   */
  public final Font getObjectFont() {
    if (productSelected) {
      return BOLD_FONT;
    }
    return null;
  }

  public final int getObjectIconCount() {
    return 1;
  }

  public final Icon getObjectIcon(int i, boolean expanded) {
    if (excludedProduct) {
      return productIcon[expanded ? 1 : 0];
    } else {
      return icon[expanded ? 1 : 0];
    }
  }

  public final String getObjectToolTipText() {
    return null;
  }

  public final String getObjectIconToolTipText(int i) {
    return null;
  }

  /**
   * Rows are compared by identity because every row of a table wraps the same MIBTableEntry. Other
   * nodes are equal when they wrap the same or an equal MIB node.
   */
  @Override
  public final boolean equals(Object obj) {
    if (this instanceof MibTreeRow) {
      return this == obj;
    }

    if (obj == this) {
      return true;
    }
    if (obj instanceof MibTreeNode) {
      MibTreeNode treeNode = (MibTreeNode)obj;
      if (treeNode.node == node) {
        return true;
      }
      if (treeNode.node == null) {
        return false;
      }
      return treeNode.node.equals(node);
    }
    return false;
  }

  /**
   * Kept consistent with equals: rows use identity hashes, other nodes mix the MIB node's hash
   * with a fixed constant, and the root hashes to 0.
   */
  @Override
  public final int hashCode() {
    if (this instanceof MibTreeRow) {
      return super.hashCode();
    }
    return node == null ? 0 : node.hashCode() ^ 0x19771027;
  }

  /**
   * Uses the effective policy restriction at the node's MIB version when policies are set,
   * otherwise the leaf's built-in restriction.
   */
  private PolicyRestriction getRestriction(MIBLeaf mibLeaf) {
    if (policies != null) {
      return policies.getRestriction(mibLeaf, getMibVersion(mibLeaf));
    }
    return mibLeaf.getRestriction();
  }

  private int getMibVersion(MIBLeaf mibLeaf) {
    if (mibVersion >= 0) {
      return mibVersion;
    }
    return mibLeaf.getMib().getLatestVersion();
  }
}
