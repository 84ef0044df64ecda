package DataFellows.TelteNo.policy.impl;

import java.io.Serializable;

/**
 * A restriction on the values a setting may take.
 */
public abstract class PolicyRestriction implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @return true if the value satisfies this restriction; false for null
     */
    public abstract boolean isAcceptable(SnmpVar value);
}
