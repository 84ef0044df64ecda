package com.telteno.fspms.api.installation;

/**
 * The kinds of installation operation: a package is installed, upgrades, repairs or uninstalls a
 * product, or applies a hotfix to it.
 */
public enum InstallationOperationType {
    INSTALL("install"),
    UPGRADE("upgrade"),
    REPAIR("repair"),
    UNINSTALL("uninstall"),
    HOTFIX("hotfix");

    private final String resourceId;

    InstallationOperationType(final String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Returns the prefix of the resource keys that name operations of this type, e.g. "upgrade"
     * for "upgrade.domain" and "upgrade.host".
     */
    public String getResourceId() {
        return resourceId;
    }
}
