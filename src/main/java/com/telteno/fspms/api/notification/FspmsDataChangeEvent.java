package com.telteno.fspms.api.notification;

/**
 * The kinds of data change the server announces. The name of the constant is the data of a
 * message on the Bayeux channel /notifications/dataChange.
 */
public enum FspmsDataChangeEvent {
    /** Domains or hosts were added, changed or deleted. */
    DOMAIN_TREE_UPDATED,
    /** Domains or hosts were moved to another domain. */
    DOMAINS_MOVED,
    /** Policies were distributed. */
    POLICIES_DISTRIBUTED,
    /** Installation packages were imported, changed or deleted. */
    INSTALLATION_PACKAGES_UPDATED,
    /** The MIBs of the products changed. */
    MIBS_UPDATED
}
