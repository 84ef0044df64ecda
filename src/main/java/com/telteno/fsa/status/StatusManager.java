package com.telteno.fsa.status;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.policy.impl.Table;

import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.policy.OverriddenPolicies;

import java.util.Enumeration;
import java.util.Set;

/**
 * The status manager provides utilities for querying and getting access to the current status of
 * the F-Secure product instances.
 *
 */
public interface StatusManager {

    /**
     * Returns the latest available MIB version that is supported by the given domain.
     *
     * @param mib  the MIB tree for which the version should be returned
     * @param domain  a domain
     * @return the most recent MIB version reported by any product (all children
     *         recursively, in the case of a domain other than Host) in the given domain
     */
    int getDomainMibVersion(MIB mib, Domain domain);

    /**
     * Returns a Table object that represents a snmp <em>table</em> in the FSA status
     * (e.g. &lt;oid&gt;.1.7); the table values are retrieved from the specified host.
     *
     * @param host    the Host handler
     * @param tableOid  the OID of the table under status (e.g. &lt;oid&gt;.1.7)
     * @param policies  the policy snapshot
     * @param mibVersion  the MIB version to use (normally only one common version
     *                    for the selected domain)
     * @return a Table object with current values of a snmp table in the FSA status;
     *         will return <code>null</code> if the table is not available
     * @see EffectivePolicies#getRestriction(MIBLeaf, int)
     */
    Table getStatusTable(Host host, String tableOid, EffectivePolicies policies, int mibVersion);

    /**
     * Returns a Table object that represents a snmp <em>table</em> in the FSA status
     * (e.g. &lt;oid&gt;.1.7); the table values are taken from the given table string.
     *
     * The overridden policies is used in this case.
     *
     * @param host    the Host handler
     * @param tableOid  the OID of the table under status (e.g. &lt;oid&gt;.1.7)
     * @param policyValues  the overridden policies object
     * @param mibVersion  the MIB version to use (normally only one common version
     *                    for the selected domain)
     * @param tableString  table value
     * @return a Table object with current values of a snmp table in the FSA status;
     *         will return <code>null</code> if the table is not available
     */
    Table getStatusTable(Host host, String tableOid, OverriddenPolicies policyValues, int mibVersion, String tableString);

    /**
     * Turn on registering OIDs.
     */
    void openOidRegistration();

    /**
     * Register OIDs that should received during the next mib update. This method call must be surrounded with
     * calls to {@link #openOidRegistration()} and {@link #closeOidRegistration()}.
     *
     * @param oids  OIDs to be registered
     *
     * @pre oid registration mode is open
     * @see #closeOidRegistration()
     */
    void registerCachedOids(Set<String> oids);

    /**
     * Turn off registering OIDs.
     */
    void closeOidRegistration();

    /**
     * @return a set of currently registered OIDs that will be received from the next mib update
     */
    Set<String> getRegisteredOids();

    /**
     * Register all OIDs that are being rendered in the status list.
     */
    void registerOids();

    /**
     * Returns a list of currently deployed product versions (at a hosts that are seen in the default view
     * <em>Include option</em> in the current selected domain. The selected domain is stored in the {@link GUIManager}.
     *
     * @param productNode  the selected product
     * @return Enumeration of {@code String} product version
     */
    Enumeration<String> getInstalledProductVersions(MIBProduct productNode);

    /**
     * Returns a list of currently deployed product versions (at a hosts that are seen in the default view
     * <em>Include option</em>) in the given domain.
     *
     * @param productNode  the selected product
     * @param domain  a domain
     * @return Enumeration of {@code String} product version
     */
    Enumeration<String> getInstalledProductVersions(MIBProduct productNode, Domain domain);

}
