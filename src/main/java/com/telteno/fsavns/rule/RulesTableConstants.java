package com.telteno.fsavns.rule;

import com.telteno.common.util.ResourceUtils;

/**
 * Display texts shared by the firewall rules table and the rule wizard.
 */
public final class RulesTableConstants {

    /** Shown in place of the service "all", which stands for every service. */
    public static final String ALL_SERVICES_STRING =
            ResourceUtils.getResourceString(RulesTableConstants.class, "allServices");

    /** Shown in place of the remote host 0.0.0.0/0, which stands for any host. */
    public static final String ANY_HOST_REPRESENTATION =
            ResourceUtils.getResourceString(RulesTableConstants.class, "anyHost");

    private RulesTableConstants() {
    }
}
