package com.telteno.fspmc.ui.av.hostproperty.policy;

import com.telteno.fspms.api.policy.OverriddenPolicies;

/**
 * Provides the {@link OverriddenPolicies} used by a
 * {@link HostPropertyBasedOnPolicy}.
 */
public interface OverriddenPoliciesSource {

    /**
     * Callers ask for this on every policy lookup rather than keeping the result.
     */
    OverriddenPolicies getOverriddenPolicies();
}
