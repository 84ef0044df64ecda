package com.telteno.fspms.api.policy;

import com.telteno.fspm.policy.DomainPolicies;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remote interface of the management server that keeps the policies of the domains and hosts. A
 * setting is named by the OID of its MIB leaf or table; a domain by its id. Changes are pending
 * until distribute() (or thrown away by discard()). Table rows are given by their index values
 * (the values of the index columns, in column order) and their other values (in column order).
 */
public interface Policies {

    /**
     * Registers a filter factory for the rows of the table with the given OID.
     */
    void addPolicyTableRowFilterFactory(String oid, PolicyTableRowFilterFactory factory);

    /**
     * @return the settings of the domain and of the domains above it, from which the policy in
     *         force at the domain is worked out
     */
    DomainPolicies getDomainPolicies(long domainId);

    /**
     * @param oids the OIDs of the MIB nodes whose settings are wanted (with their subtrees); none
     *        for all settings
     * @return the settings that the domains and hosts set themselves, for those OIDs
     */
    OverriddenPolicies getOverriddenPolicies(String... oids);

    /**
     * Writes the policy file of a host.
     *
     * @param domainId the id of the host
     * @param hostIdentity the identity of the host, written into the file
     * @param bpfCounter the policy counter written into the file
     * @param prettyFormat true for a readable, indented layout
     * @param out receives the file
     */
    void generatePolicyFile(long domainId, String hostIdentity, String bpfCounter, boolean prettyFormat,
            OutputStream out) throws PolicyFileGenerationException, IOException;

    /**
     * Sets the domain's own value of a leaf.
     */
    void setLeafSetting(long domainId, String oid, String value);

    /**
     * Sets the domain's own final flag of a leaf or table.
     */
    void setFinal(long domainId, String oid, boolean value);

    /**
     * Sets the domain's own final flag of each of the leaves or tables.
     */
    void setFinal(long domainId, List<String> oids, boolean value);

    /**
     * Clears the domain's own value of a leaf or rows of a table, so that it inherits them again.
     */
    void clear(long domainId, String oid);

    /**
     * Clears the setting at the domain and at every domain and host below it.
     */
    void clearRecursively(long domainId, String oid);

    /**
     * Clears the domain's own final flag of a leaf or table.
     */
    void clearFinal(long domainId, String oid);

    /**
     * Clears the setting in every domain and host below the domain, so that they take the
     * domain's setting.
     */
    void force(long domainId, String oid);

    /**
     * Forces the setting of the domain and of every setting below the OID in the MIB tree.
     */
    void forceRecursively(long domainId, String oid);

    /**
     * Adds rows (index values to the other values) to the domain's own rows of a table.
     *
     * @throws RowAlreadyExistsException if the table in force at the domain has a row with the
     *         same index values; nothing is added then
     */
    void addTableRows(long domainId, String oid, Map<List<String>, List<String>> rows)
            throws RowAlreadyExistsException;

    /**
     * Replaces the domain's rows with the given index values by new rows.
     *
     * @throws RowAlreadyExistsException if a new row's index values are taken by another row;
     *         nothing is changed then
     */
    void replaceTableRows(long domainId, String oid, Set<List<String>> oldRowsIndexFields,
            Map<List<String>, List<String>> newRows) throws RowAlreadyExistsException;

    /**
     * Removes the domain's own rows with the given index values.
     */
    void clearTableRows(long domainId, String oid, Set<List<String>> indexes);

    /**
     * Removes the rows with the given index values from every domain and host below the domain.
     */
    void forceTableRows(long domainId, String oid, Set<List<String>> indexes);

    /**
     * Increases the policy counter of every host that has the product with the given OID
     * installed, so that they fetch their policy again.
     */
    void increasePolicyCountersForHostsHavingProductInstalled(String productOid);

    /**
     * Distributes the pending changes to the hosts.
     *
     * @throws PolicyValidationException if a setting in force somewhere is not valid; nothing is
     *         distributed then
     */
    void distribute() throws PolicyValidationException;

    /**
     * @return true if there are no pending changes
     */
    boolean isDistributed();

    /**
     * Throws away the pending changes.
     */
    void discard();
}
