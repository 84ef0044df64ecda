/*
 * Builds a sorted, comma-separated list of hotfix IDs for a host from one or more status tables,
 * one table OID per product. Table OIDs come from the values of the product map, without
 * duplicates and in map order. When no IDs are found, a host for which the domain manager's
 * isHostConnected returns null gets null, shown as NA. Any other host gets an empty string, shown
 * with the localised no-hotfixes text.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import DataFellows.TelteNo.policy.impl.Row;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.Table;

import com.telteno.common.util.Oid;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.AbstractHostProperty;
import com.telteno.fspms.api.domain.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HotfixesHostProperty extends AbstractHostProperty {

    private final Set<Oid> hotfixTableOids;
    private final DomainManager domainManager;

    public HotfixesHostProperty(FspmcApi fspmc, String name, String id, Map<Oid, Oid> productOidToHotfixTableOid) {
        super(fspmc, name, id);
        // Product keys are dropped, and products that share a hotfix table have it read only once.
        this.hotfixTableOids = new LinkedHashSet<Oid>(productOidToHotfixTableOid.values());
        this.domainManager = fspmc.getDomainManager();
    }

    @Override
    public String getValue(Host host) {
        final List<String> hotfixIds = new ArrayList<String>();
        for (Oid hotfixTableOid : hotfixTableOids) {
            addHotfixes(hotfixIds, host, hotfixTableOid);
        }
        if (hotfixIds.isEmpty()) {
            // A null result from isHostConnected is kept apart from the plain no-hotfixes case.
            boolean hostIsNew = domainManager.isHostConnected(host) == null;
            if (hostIsNew) {
                return null;
            } else {
                return "";
            }
        }
        // Sorting is lexicographic over the combined IDs of all tables, so "KB10" sorts before
        // "KB9".
        Collections.sort(hotfixIds);
        final StringBuilder builder = new StringBuilder();
        for (String hotfixId : hotfixIds) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(hotfixId);
        }
        return builder.toString();
    }

    @Override
    public String getVisualValueRepresentation(Host host) {
        final String value = getValue(host);
        if (value == null) {
            return NA;
        }
        if (value.isEmpty()) {
            return ResourceUtils.getResourceString("noHotfixes");
        } else {
            return value;
        }
    }

    /**
     * Takes field 1 of each non-empty row and prefers its visible value over the raw value; rows
     * with neither are skipped, and a missing table adds nothing.
     */
    private void addHotfixes(List<String> hotfixIds, Host host, Oid hotfixTableOid) {
        final Table hotfixes = getStatusTable(host, hotfixTableOid);
        if (hotfixes != null) {
            for (int i = 0; i < hotfixes.size(); i++) {
                final Row row = hotfixes.rowAt(i);
                if (row.size() >= 1) {
                    final SnmpVar hotfixId = row.fieldAt(1);
                    if (hotfixId.getVisibleValue() != null) {
                        hotfixIds.add(hotfixId.getVisibleValue());
                    } else if (hotfixId.getValue() != null) {
                        hotfixIds.add(hotfixId.getValue());
                    }
                }
            }
        }
    }

    private Table getStatusTable(Host host, Oid tableOid) {
        return fspmc.getStatusManager().getStatusTable(host, tableOid.getNumberedString(),
                EffectivePolicies.EMPTY_EFFECTIVE_POLICIES, -1);
    }
}
