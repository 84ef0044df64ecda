package com.telteno.fspm.policy;

/**
 * The outcome of checking a setting value against its leaf type and the restriction in force
 * (PolicyUtils.checkValueAndRestrictions). Callers compare the result with VALID_VALUE.
 */
public enum ValueCheckResult {
    /** The value is well formed and allowed (or there is no value to check). */
    VALID_VALUE,
    /** The value is not a well-formed value of the leaf's type. */
    INVALID_VALUE,
    /** The value is well formed but outside the restriction in force. */
    RESTRICTION_VIOLATED,
    /**
     * The value is final, so the host user cannot change it, yet it is not well formed or lies
     * outside the restriction in force.
     */
    FINAL_VALUE_NOT_ALLOWED
}
