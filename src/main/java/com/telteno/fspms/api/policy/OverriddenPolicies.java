package com.telteno.fspms.api.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.fspm.policy.DomainPolicies;
import com.telteno.fspm.policy.DomainPolicies.DomainSettings;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspms.api.domain.Domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The settings that domains and hosts set themselves, for the MIB subtrees asked for in
 * Policies.getOverriddenPolicies, as handed out by the server. The server fills it with the set...
 * methods (settings outside the requested subtrees are left out); the console asks it about any
 * domain of its tree: values in force are worked out by inheritance along the domain's path to the
 * root, as EffectivePolicies does.
 */
public final class OverriddenPolicies implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The OIDs of the requested subtrees; empty for all. */
    private final List<String> oids;

    /** What each domain sets itself, by domain id. */
    private final Map<Long, DomainSettings> settings = new HashMap<Long, DomainSettings>();

    /** The OIDs at which each domain sets something itself, by domain id. */
    private final Map<Long, Set<String>> ownOids = new HashMap<Long, Set<String>>();

    /**
     * @param oids the OIDs of the MIB subtrees to keep the settings of; none for all
     */
    public OverriddenPolicies(String... oids) {
        this.oids = new ArrayList<String>(Arrays.asList(oids));
    }

    /**
     * Records a domain's own value of a leaf (ignored outside the requested subtrees).
     */
    public void setLeafSetting(long domainId, String oid, String value) {
        if (isRequested(oid) && value != null) {
            getSettings(domainId, oid).setLeafSetting(oid, value);
        }
    }

    /**
     * Records a domain's own final flag of a leaf or table (ignored outside the requested
     * subtrees).
     */
    public void setFinal(long domainId, String oid, boolean isFinal) {
        if (isRequested(oid)) {
            getSettings(domainId, oid).setFinal(oid, Boolean.valueOf(isFinal));
        }
    }

    /**
     * Records a domain's own restriction of a leaf (ignored outside the requested subtrees).
     */
    public void setRestriction(long domainId, String oid, PolicyRestriction restriction) {
        if (isRequested(oid) && restriction != null) {
            getSettings(domainId, oid).setRestriction(oid, restriction);
        }
    }

    /**
     * Records a domain's own rows of a table, index values to the other values (ignored outside
     * the requested subtrees).
     */
    public void setTableRows(long domainId, String tableOid, Map<List<String>, List<String>> rows) {
        if (isRequested(tableOid) && rows != null && !rows.isEmpty()) {
            getSettings(domainId, tableOid).setTableRows(tableOid, rows);
        }
    }

    /**
     * @return the value of the leaf in force at the domain (the MIB default when no domain on its
     *         path sets one)
     */
    public String getLeafSetting(Domain domain, MIBLeaf leaf) {
        return getEffectivePolicies(domain).getLeafSetting(leaf);
    }

    /**
     * @return the restriction of the leaf in force at the domain, or null if there is none
     */
    public PolicyRestriction getRestriction(Domain domain, MIBLeaf leaf, int version) {
        return getEffectivePolicies(domain).getRestriction(leaf, version);
    }

    /**
     * @return the table in force at the domain
     */
    public PolicyTable getTable(Domain domain, MIBTable table, int version) {
        return getEffectivePolicies(domain).getTable(table, version);
    }

    /**
     * @return the final flag of the leaf or table in force at the domain; false for other nodes
     */
    public boolean isFinal(Domain domain, MIBNode node) {
        if (node instanceof MIBLeaf) {
            return getEffectivePolicies(domain).isFinal((MIBLeaf) node);
        } else if (node instanceof MIBTable) {
            return getEffectivePolicies(domain).isFinal((MIBTable) node);
        }
        return false;
    }

    /**
     * @return true unless the domain sets the final flag of the leaf or table itself
     */
    public boolean isFinalInherited(Domain domain, MIBNode node) {
        if (node instanceof MIBLeaf) {
            return getEffectivePolicies(domain).isFinalInherited((MIBLeaf) node);
        } else if (node instanceof MIBTable) {
            return getEffectivePolicies(domain).isFinalInherited((MIBTable) node);
        }
        return true;
    }

    /**
     * @return true unless the domain sets the value of the leaf, rows of the table, or (for
     *         another node) anything in its subtree itself
     */
    public boolean isValueInherited(Domain domain, MIBNode node) {
        if (node instanceof MIBLeaf) {
            return getEffectivePolicies(domain).isLeafSettingInherited((MIBLeaf) node);
        }
        DomainSettings own = settings.get(Long.valueOf(domain.getId()));
        if (node instanceof MIBTable) {
            return own == null || own.getTableRows(node.getOid()).isEmpty();
        }
        return !isMibSubtreeOverridden(domain, node);
    }

    /**
     * @return true if the domain itself sets anything at the node or below it
     */
    public boolean isMibSubtreeOverridden(Domain domain, MIBNode node) {
        return isThereOverrideOnDomain(domain, Arrays.asList(node.getOid()));
    }

    /**
     * @return true if the domain itself sets anything at one of the OIDs or below them
     */
    public boolean isThereOverrideOnDomain(Domain domain, List<String> oids) {
        Set<String> own = ownOids.get(Long.valueOf(domain.getId()));
        if (own == null) {
            return false;
        }
        for (String ownOid : own) {
            if (isInSubtrees(ownOid, oids)) {
                return true;
            }
        }
        return false;
    }

    private boolean isRequested(String oid) {
        return oids.isEmpty() || isInSubtrees(oid, oids);
    }

    /**
     * @return true if the OID equals one of the subtree OIDs or lies below one of them
     */
    private static boolean isInSubtrees(String oid, Collection<String> subtreeOids) {
        for (String subtreeOid : subtreeOids) {
            if (oid.equals(subtreeOid) || oid.startsWith(subtreeOid + ".")) {
                return true;
            }
        }
        return false;
    }

    private DomainSettings getSettings(long domainId, String oid) {
        Long id = Long.valueOf(domainId);
        DomainSettings domainSettings = settings.get(id);
        if (domainSettings == null) {
            domainSettings = new DomainSettings(domainId);
            settings.put(id, domainSettings);
            ownOids.put(id, new HashSet<String>());
        }
        ownOids.get(id).add(oid);
        return domainSettings;
    }

    /**
     * The policy in force at the domain, from the settings of the domains on its path.
     */
    private EffectivePolicies getEffectivePolicies(Domain domain) {
        List<DomainSettings> path = new ArrayList<DomainSettings>();
        for (Domain d : domain.getPathToRoot()) {
            DomainSettings own = settings.get(Long.valueOf(d.getId()));
            path.add(own != null ? own : new DomainSettings(d.getId()));
        }
        return new EffectivePolicies(new DomainPolicies(domain.getId(), true, path));
    }
}
