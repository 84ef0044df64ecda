package com.telteno.fspms.api.policy;

import java.io.Serializable;

/**
 * Makes the filters that decide which rows of a policy table are handed out, registered per
 * table with Policies.addPolicyTableRowFilterFactory. It is sent to the server, so it is
 * serializable.
 */
public interface PolicyTableRowFilterFactory extends Serializable {
}
