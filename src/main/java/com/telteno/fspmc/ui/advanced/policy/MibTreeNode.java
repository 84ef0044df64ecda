/*
 * Wraps one MIB node for the policy view's tree model and supplies its label, font and icons to
 * the tree renderer. The parent is fixed at construction and children are appended with add, so a
 * subtree is rebuilt by removeChildren followed by re-adding. Every node that has a MIB node
 * stores itself on it under "PolicyViewTreeNode". Leaf nodes carry the policy setting string:
 * toString renders it with the restriction that applies to the node's MIB version, and
 * isValueValid checks it against that restriction. Icon images are read once per file name into a
 * static cache shared by all nodes.
 */
package com.telteno.fspmc.ui.advanced.policy;

import DataFellows.TelteNo.mib.MIBCompany;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTree;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.common.awt.IconObject;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspm.policy.ValueCheckResult;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;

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
import javax.swing.tree.TreeNode;

// Note: does not support moving nodes within the tree
public class MibTreeNode implements IconObject, TreeNode {
    // Leaf value visual representations longer than this are truncated in the tree
    private static final int MAX_VISUAL_REP_LENGTH = 100;

    /**
     * Keyed by icon file name; COMPANY_ICON_NAME is a non-file key preloaded in the static block.
     */
    private static final Map<String, Icon> ICONS = new HashMap<String, Icon>(16);
    private static final String COMPANY_ICON_NAME = "<company>";
    /**
     * Read once at class load from the look-and-feel tree font.
     */
    private static final Font BOLD_FONT = UIManager.getFont("Tree.font").deriveFont(Font.BOLD);
    protected final FspmcApi fspmc;
    protected final EffectivePolicies policies;
    /**
     * -1 means no fixed version, in which case getMibVersion falls back to the MIB's latest
     * version.
     */
    protected int mibVersion = -1;
    // Closed and expanded icons, shared through the ICONS cache
    private final ImageIcon[] icon = new ImageIcon[]{null, null};
    protected final MIBNode node;
    private String additionalInfo = "";
    private String comments = "";
    private boolean inherited = false;
    protected final boolean finalValue;
    private final java.util.List<MibTreeNode> children = new ArrayList<MibTreeNode>();
    private final MibTreeNode parent;
    /**
     * True only for product nodes with at least one installed version in the selected domain; it
     * makes the label bold.
     */
    private boolean productSelected = false;
    private String leafSettingValue = null; // used only by leaf nodes

    static {
        ICONS.put(COMPANY_ICON_NAME, Style.COMPANY_ICON_16X16);
    }

    // Root node constructor
    MibTreeNode(FspmcApi _fspmc, EffectivePolicies policies) {
        // The root has no MIB node, no parent and no icons, and its label is an empty string.
        this.fspmc = _fspmc;
        this.policies = policies;
        parent = null;
        node = null;
        inherited = false;
        finalValue = false;
    }

    // Leaf node constructor
    MibTreeNode(FspmcApi _fspmc, EffectivePolicies policies,
            int _mibVersion, MibTreeNode _parent, MIBNode _node, String leafSetting, boolean isInherited,
            boolean fvalue) {
        this.fspmc = _fspmc;
        this.policies = policies;
        this.mibVersion = _mibVersion;
        this.parent = _parent;
        node = _node;
        this.leafSettingValue = leafSetting;
        inherited = isInherited;
        finalValue = fvalue;
        // This back-reference lets code that holds only the MIB node find its tree node.
        node.setProperty("PolicyViewTreeNode", this);
        loadIcon();
    }

    // Non-leaf node constructor
    MibTreeNode(FspmcApi _fspmc, EffectivePolicies policies, int _mibVersion, MibTreeNode _parent, MIBNode _node, boolean fvalue) {
        this.fspmc = _fspmc;
        this.policies = policies;
        this.mibVersion = _mibVersion;
        this.parent = _parent;
        node = _node;
        finalValue = fvalue;
        // Non-leaf nodes copy the parent's flag, so a parent is required; MibTreeTable overrides
        // it for rows with setInherited.
        inherited = parent.isInherited();
        node.setProperty("PolicyViewTreeNode", this);
        loadIcon();
        setAdditionalInfo();
    }

    private void loadIcon() {
        // Index 0 is the collapsed icon and 1 the expanded one; leaf, product and company nodes
        // use the same name for both.
        for (int i = 0; i < 2; i++) {
            String iconName = "";
            boolean expanded = (0 != i);
            if (node != null) {
                if (node instanceof MIBLeaf) {
                    MIBLeaf mibLeaf = (MIBLeaf) node;
                    // Leaf icons are named after the leaf's internal type name plus ".gif".
                    iconName = mibLeaf.getInternalTypeName() + ".gif";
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
                    iconName = COMPANY_ICON_NAME;
                } else if (node instanceof MIBTree) {
                    if (expanded) {
                        iconName = "TreeOpened.png";
                    } else {
                        iconName = "TreeClosed.png";
                    }
                }

                // The cache is checked first, and a file is read only on a miss; a loaded image is
                // cached under its name, so each file is read once.
                icon[i] = (ImageIcon)ICONS.get(iconName);
                if (icon[i] == null) {
                    // The resource is resolved relative to this class's package.
                    final URL url = MibTreeNode.class.getResource(iconName);
                    if (url != null) {
                        icon[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
                        ICONS.put(iconName, icon[i]);
                    }
                }
            }
            // Fallback when no type matched (name stays empty) or the named resource is missing:
            // Leaf.png is cached under the original name, so later lookups of that name hit it
            // directly.
            if (icon[i] == null) {
                final URL url = MibTreeNode.class.getResource("Leaf.png");
                if (url == null) {
                    ErrorLog.log("Default icon Leaf.png does not exist.");
                } else {
                    icon[i] = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
                    ICONS.put(iconName, icon[i]);
                }
            }
        }
    }

    public String toString() {
        if (node == null) {
            return "";
        }

        StringBuilder visualRep = new StringBuilder(node.getName());

        if (node instanceof MIBLeaf) {
            MIBLeaf mibLeaf = (MIBLeaf) node;
            String valueToShow = getVisualRepresentation(mibLeaf, leafSettingValue);
            // Null or blank values show only the name; a 150-character value shows its first 100
            // characters plus "...".
            if (valueToShow != null && valueToShow.trim().length() > 0) {
                if (valueToShow.length() > MAX_VISUAL_REP_LENGTH) {
                    valueToShow = valueToShow.substring(0, MAX_VISUAL_REP_LENGTH) + "...";
                }
                visualRep.append(" = ").append(valueToShow);
            }

        } else if (node instanceof MIBProduct) {
            // additionalInfo follows a space even when empty, and non-empty comments go in
            // parentheses, e.g. "Name 1.0, 2.0 (note)".
            visualRep.append(' ').append(additionalInfo);

            String comments = getComments();
            if (comments != null && comments.length() > 0) {
                visualRep.append(" (").append(comments).append(')');
            }
        }

        return visualRep.toString();
    }

    private String getVisualRepresentation(MIBLeaf mibLeaf, String valueToShow) {
        return PolicyUtils.getValueVisualRepresentation(mibLeaf, valueToShow, getRestriction(mibLeaf));
    }

    private PolicyRestriction getRestriction(MIBLeaf mibLeaf) {
        // With effective policies the restriction for the node's MIB version is used; without
        // them, the leaf's own restriction.
        if (policies != null) {
            return policies.getRestriction(mibLeaf, getMibVersion(mibLeaf));
        } else {
            return mibLeaf.getRestriction();
        }
    }

    private int getMibVersion(MIBLeaf mibLeaf) {
        if (mibVersion >= 0) {
            return mibVersion;
        } else {
            return mibLeaf.getMib().getLatestVersion();
        }
    }

    // This method returns MIBNode node associated with MIB View node
    public final MIBNode getMibNode() {
        return node;
    }

    void nodeChanged() {
        // The view is looked up by id on each call; MibTreeTable overrides this method to rebuild
        // its rows instead.
        PolicyView policyView = (PolicyView)fspmc.getGuiManager().getViewById("Adv.PolicyView");
        policyView.getTreeModel().nodeChanged(this);
    }

    final void setAdditionalInfo() {
        if ((node != null) && (node instanceof MIBProduct)) {
            StringBuilder addInfo = new StringBuilder();
            boolean isProducts = false;
            Domain domain = fspmc.getGuiManager().getSelectedDomain();
            if (domain != null) {
                // Versions are joined with ", ", e.g. "1.0" and "2.0" give "1.0, 2.0"; with no
                // domain or no versions the text is empty and productSelected is false.
                Enumeration e = fspmc.getStatusManager().getInstalledProductVersions((MIBProduct) node, domain);
                while (e.hasMoreElements()) {
                    isProducts = true;
                    addInfo.append((String) e.nextElement());
                    if (e.hasMoreElements()) {
                        addInfo.append(", ");
                    }
                }
            }
            productSelected = isProducts;
            additionalInfo = addInfo.toString();
        } else {
            productSelected = false;
        }
    }

    final void setComments(String comments) {
        this.comments = comments;
        // Comments appear in product labels, so the tree node is redrawn.
        nodeChanged();
    }

    final String getComments() {
        return comments;
    }

    final void setInherited(boolean isInherited) {
        this.inherited = isInherited;
    }

    final boolean isInherited() {
        return inherited;
    }

    // True if leaf value is valid according to restrictions
    final boolean isValueValid() {
        Domain currentDomain = fspmc.getGuiManager().getSelectedDomain();

        if (node instanceof MIBLeaf && currentDomain != null) {
            MIBLeaf mibLeaf = (MIBLeaf) node;
            ValueCheckResult code = PolicyUtils.checkValueAndRestrictions(
                    mibLeaf, leafSettingValue, getRestriction(mibLeaf), finalValue);

            // Any result other than VALID_VALUE counts as invalid.
            return code == ValueCheckResult.VALID_VALUE;
        } else {
            return true;    // Non-leaf nodes, or no domain selected
        }
    }

    final void add(MibTreeNode child) {
        // The child's parent is not changed here; it was set by the child's constructor, so
        // children must be added to that same parent.
        children.add(child);
    }

    final void removeChildren() {
        children.clear();
    }

    // TreeNode interface implementation
    public final MibTreeNode getChildAt(int childIndex) {
        return (MibTreeNode) children.get(childIndex);
    }

    public final int getChildCount() {
        return children.size();
    }

    public final Enumeration children() {
        return Collections.enumeration(children);
    }

    public final int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    public final MibTreeNode getParent() {
        return parent;
    }

    public final boolean getAllowsChildren() {
        // Leaf MIB nodes never allow children, while isLeaf looks at the actual child count, so a
        // table with no rows reports itself as a leaf.
        return !(node instanceof MIBLeaf);
    }

    public final boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean isMyDescendant(MibTreeNode node) {
        // The walk starts at node's parent, so a node is not its own descendant.
        MibTreeNode parent = node.getParent();
        while (parent != null) {
            if (parent == this) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    //
    // IconObject implementation...
    //
    public final Font getObjectFont() {
        if (productSelected) {
            return BOLD_FONT;
        } else {
            return null;
        }
    }

    public final int getObjectIconCount() {
        return 1;
    }

    public final Icon getObjectIcon(int index, boolean selected) {
        // The selected flag picks the expanded icon at index 1 instead of the collapsed one.
        return icon[selected ? 1 : 0];
    }

    public final String getObjectToolTipText() {
        return null;
    }

    public final String getObjectIconToolTipText(int index) {
        return null;
    }
    // End of IconObject implementation...

    public final boolean equals(Object obj) {
        // Rows compare by identity because every row of a table wraps the same MIBTableEntry and
        // would otherwise all be equal.
        if (this instanceof MibTreeRow) {
            return this == obj;
        }
        if (obj == this) {
            return true;
        }
        boolean equals = false;
        if (obj instanceof MibTreeNode) {
            MibTreeNode treeNode = (MibTreeNode) obj;
            // Other nodes are equal when they wrap the same or an equal MIB node; two nodes with
            // no MIB node are equal.
            if (treeNode.node == node) {
                equals = true;
            } else if (treeNode.node == null) {
                equals = false;
            } else {
                if (treeNode.node.equals(node)) {
                    equals = true;
                }
            }
        }
        return equals;
    }

    public final int hashCode() {
        // Identity hash, matching the identity equality of rows.
        if (this instanceof MibTreeRow) {
            return super.hashCode();
        }
        // Nodes with no MIB node hash to 0, and the rest derive from the MIB node's hash, so equal
        // nodes hash alike.
        if (node == null) {
            return 0;
        } else {
            return node.hashCode() ^ 0x19771027;
        }
    }
}
