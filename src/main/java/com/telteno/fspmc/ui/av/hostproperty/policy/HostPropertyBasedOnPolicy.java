/*
 * Host property whose value depends on policy settings read through an injected
 * overridden-policies source.
 */
package com.telteno.fspmc.ui.av.hostproperty.policy;

import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.fspms.api.domain.Host;

import java.util.Set;

public interface HostPropertyBasedOnPolicy extends ItemProperty<Host> {

    /**
     * Numbered OID strings of the policy settings this property reads.
     */
    Set<String> getPolicyOids();

    void setOverriddenPoliciesSource(OverriddenPoliciesSource source);
}
