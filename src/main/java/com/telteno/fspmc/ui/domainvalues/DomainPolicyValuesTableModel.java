/*
 * Supplies the rows of the domain policy values table, one per domain, gathered depth-first from
 * the root domain. When filtering is on, only the root and domains that override the value or
 * final flag of the OID are kept. Columns are the domain, its displayed value (or an NA text) and
 * a lock icon. Policy data comes from one OverriddenPolicies object that is fetched lazily and
 * cached until update() or updateValue() clears it. getMibNode also records the MIB version of the
 * domain it looked up, which later restriction lookups read.
 */
package com.telteno.fspmc.ui.domainvalues;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspm.policy.ValueCheckResult;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.OverriddenPolicies;
import com.telteno.fspms.api.policy.Policies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Table model of the domain policy values dialog.
 *
 */
public final class DomainPolicyValuesTableModel extends AbstractTableModel {

    /**
     * Shown in the value column when the domain has no showing leaf node for the OID.
     */
    private static final String NA = ResourceUtils.getResourceString("NA");

    /**
     * A closed lock means the setting is final and an open lock means it is not. Blue marks a
     * final flag overridden at that domain; grey marks an inherited one.
     */
    private static final Icon LOCKED_OVERRIDDEN_ICON = Style.getCommonIcon("lock-closed-blue", 16);

    private static final Icon UNLOCKED_OVERRIDDEN_ICON = Style.getCommonIcon("lock-open-blue", 16);

    private static final Icon LOCKED_INHERITED_ICON = Style.getCommonIcon("lock-closed-grey", 16);

    private static final Icon UNLOCKED_INHERITED_ICON = Style.getCommonIcon("lock-open-grey", 16);

    private final String oid;
    /**
     * Written by every getMibNode call, so it holds the version for the domain looked up most
     * recently. Restriction lookups read it right after getMibNode for the same domain.
     */
    private int mibVersion;
    /**
     * Cached policy data for the OID; null means it is fetched again on the next use.
     */
    private OverriddenPolicies overriddenPolicies;
    private boolean showOverriddenOnly;

    private final List<Domain> domains = new ArrayList<Domain>();

    private MibManager mibManager;
    private StatusManager statusManager;
    private DomainManager domainManager;
    private Policies policies;

    public DomainPolicyValuesTableModel(final String oid) {
        this.oid = oid;
    }

    @Inject
    public void setMibManager(final MibManager mibManager) {
        this.mibManager = mibManager;
    }

    @Inject
    public void setStatusManager(final StatusManager statusManager) {
        this.statusManager = statusManager;
    }

    @Inject
    public void setDomainManager(final DomainManager domainManager) {
        this.domainManager = domainManager;
    }

    @Inject
    public void setPolicies(final Policies policies) {
        this.policies = policies;
    }

    /**
     * The cache is dropped before gathering so the filter sees current overrides. A full
     * data-changed event follows.
     */
    void update() {
        overriddenPolicies = null;
        domains.clear();
        gatherDomains(domainManager.getRootDomain());
        fireTableDataChanged();
    }

    void setShowOverriddenOnly(final boolean showOverriddenOnly) {
        this.showOverriddenOnly = showOverriddenOnly;
        update();
    }

    /**
     * Pre-order walk, so a parent's row comes before its children's. The root is always kept.
     * Other domains are kept, when filtering, only if they have a showing leaf whose value or
     * final flag they override. Example: the root, child A inheriting and A's child B overriding
     * give the rows root and B; A's children are still visited.
     */
    private void gatherDomains(final Domain domain) {
        final MIBLeaf mibNode = getMibNode(domain);
        if (!showOverriddenOnly ||
            domain == domainManager.getRootDomain() ||
            (mibNode != null && isValueOrFinalOverridden(domain, mibNode)))
        {
            domains.add(domain);
        }
        for (int i = 0; i < domain.getChildCount(); ++i) {
            final Domain child = domain.getChildAt(i);
            gatherDomains(child);
        }
    }

    /**
     * Returns null when there is no MIB for the OID, or when the node at the domain's MIB version
     * is missing, not a leaf or not showing; the instanceof test also covers a null node.
     */
    private MIBLeaf getMibNode(final Domain domain) {
        final MIB mib = mibManager.getMib(oid);
        if (mib == null) {
            return null;
        }
        this.mibVersion = statusManager.getDomainMibVersion(mib, domain);
        MIBNode node = mib.getNode(oid, mibVersion);
        if (!(node instanceof MIBLeaf) || !node.isShowing()) {
            node = null;
        }
        return (MIBLeaf)node;
    }

    public int getColumnCount() {
        return 3;
    }

    public String getColumnName(final int columnIndex) {
        return "";
    }

    public int getRowCount() {
        return domains.size();
    }

    /**
     * Column 0 returns the domain itself. Column 1 returns the value text or NA. Column 2 returns
     * null when there is no showing leaf.
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final Domain domain = domains.get(rowIndex);
        if (columnIndex == 0) {
            return domain;
        }
        final MIBLeaf mibNode = getMibNode(domain);
        if (columnIndex == 1) {
            return (mibNode == null)
                        ? NA
                        : getValueVisualRepresentation(domain, mibNode);
        }
        if (mibNode == null) {
            return null;
        }
        else if (isFinal(domain, mibNode)) {
            return isFinalOverridden(domain, mibNode)
                        ? LOCKED_OVERRIDDEN_ICON
                        : LOCKED_INHERITED_ICON;
        }
        else {
            return isFinalOverridden(domain, mibNode)
                        ? UNLOCKED_OVERRIDDEN_ICON
                        : UNLOCKED_INHERITED_ICON;
        }
    }

    /**
     * getValue fills the cache before the restriction is read straight from the field, so this
     * order must stay. A null value is returned as null without looking up the restriction.
     */
    private String getValueVisualRepresentation(final Domain domain,
                                                final MIBLeaf leafMibNode)
    {
        final String value = getValue(domain, leafMibNode);
        if (value == null) {
            return null;
        }
        final PolicyRestriction restriction = overriddenPolicies.getRestriction(domain, leafMibNode, mibVersion);
        return PolicyUtils.getValueVisualRepresentation(leafMibNode, value, restriction);
    }

    private boolean isValueOverridden(final Domain domain, final MIBLeaf mibNode) {
        return !getOverriddenPolicies(mibNode).isValueInherited(domain, mibNode);
    }

    private boolean isFinalOverridden(final Domain domain, final MIBLeaf mibNode) {
        return !getOverriddenPolicies(mibNode).isFinalInherited(domain, mibNode);
    }

    private boolean isValueOrFinalOverridden(final Domain domain, final MIBLeaf mibNode) {
        return isValueOverridden(domain, mibNode) || isFinalOverridden(domain, mibNode);
    }

    private boolean isFinal(final Domain domain, final MIBLeaf mibNode) {
        return getOverriddenPolicies(mibNode).isFinal(domain, mibNode);
    }


    /**
     * A row with no showing leaf counts as inherited, so its NA text is drawn in the inherited
     * colour.
     */
    public boolean isValueInherited(final int index) {
        final Domain domain = domains.get(index);
        final MIBLeaf mibNode = getMibNode(domain);
        return mibNode == null || !isValueOverridden(domain, mibNode);
    }

    /**
     * A row with no showing leaf counts as valid. Otherwise the value is checked together with its
     * restriction and final flag, and only VALID_VALUE counts.
     */
    public boolean isValueValid(final int index) {
        final Domain domain = domains.get(index);
        final MIBLeaf mibNode = getMibNode(domain);
        if (mibNode == null) {
            return true;
        }
        final String value = getValue(domain, mibNode);
        final boolean finalValue = isFinal(domain, mibNode);
        final PolicyRestriction restriction = getRestriction(domain, mibNode, mibVersion);
        return PolicyUtils.checkValueAndRestrictions(mibNode, value,
                                                     restriction, finalValue)
                    == ValueCheckResult.VALID_VALUE;
    }

    private String getValue(final Domain domain, final MIBLeaf mibNode) {
        return getOverriddenPolicies(mibNode).getLeafSetting(domain, mibNode);
    }

    PolicyRestriction getRestriction(final Domain domain, MIBLeaf mibNode,
                                     final int mibVersion)
    {
        return getOverriddenPolicies(mibNode).getRestriction(domain, mibNode, mibVersion);
    }

    /**
     * Builds one cached object for the OID from the leaf given on first use. If that leaf has
     * row-chooser properties, the chooser's table OID is requested along with it. The cache is not
     * keyed by leaf, so later calls get the same object until it is cleared.
     */
    private OverriddenPolicies getOverriddenPolicies(final MIBLeaf mibNode) {
        if (overriddenPolicies == null) {
            final String oid = mibNode.getOid();
            //Get row chooser information for dynamic tables
            final Map<String, String> choiceTableProperties = EffectivePolicies.getTableRowChooserProperties(mibNode);
            if (choiceTableProperties == null) {
                overriddenPolicies = policies.getOverriddenPolicies(new String[] {oid});
            }
            else {
                final String tableOid = choiceTableProperties.get("User.tableRowChooser.tableOid");
                overriddenPolicies = policies.getOverriddenPolicies(new String[] {oid, tableOid});
            }
        }
        return overriddenPolicies;
    }

    public Domain getDomain(final int index) {
        return domains.get(index);
    }

    /**
     * @param domains Collection of modified domains.
     */
    public void updateDomains(final Collection<? extends Domain> domains) {
        // Finds the smallest and largest rows among the given domains, skipping any that are not
        // listed, and signals a change for column 0 over that span. Example: matches at rows 4 and
        // 7 refresh rows 4 to 7. When nothing matches, the event carries first row
        // Integer.MAX_VALUE and last row -1.
        int firstRow = Integer.MAX_VALUE;
        int lastRow = -1;
        for (Domain domain : domains) {
            final int row = this.domains.indexOf(domain);
            if (row != -1) {
                if (row < firstRow) {
                    firstRow = row;
                }
                if (row > lastRow) {
                    lastRow = row;
                }
            }
        }
        fireTableChanged(new TableModelEvent(this, firstRow, lastRow, 0));
    }

    /**
     * @param domain Domain whose value may have been modified.
     */
    public void updateValue(final Domain domain) {
        overriddenPolicies = null;
        updateColumn(domain, 1);
        updateColumn(domain, 2);
    }

    private void updateColumn(final Domain domain, final int columnIndex) {
        int row = domains.indexOf(domain);
        if (row != -1) {
            fireTableCellUpdated(row, columnIndex);
        }
    }

    /**
     * Empties the rows without firing an event.
     */
    void dispose() {
        domains.clear();
    }

}
