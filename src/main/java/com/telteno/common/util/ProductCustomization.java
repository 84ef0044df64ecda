package com.telteno.common.util;

import java.util.regex.Pattern;

/**
 * The brand variants of the product. This build is the standard one.
 */
public enum ProductCustomization {

    STANDARD,

    DT;

    /** Letters, digits and dashes: what a customer number may consist of while it is typed. */
    private static final Pattern CUSTOMER_NUMBER_PATTERN = Pattern.compile("[0-9A-Za-z-]*");

    public static ProductCustomization getCurrentProductCustomization() {
        return STANDARD;
    }

    /**
     * Returns the pattern that every prefix of a customer number matches (used to filter typing).
     */
    public Pattern getCustomerNumberPattern() {
        return CUSTOMER_NUMBER_PATTERN;
    }

    /**
     * Tells whether the customer number is a valid registration number. The product's rule for
     * valid numbers is not part of this console, and a registration check is never passed by
     * guessing, so no number is accepted here: the user can still choose to evaluate.
     */
    public boolean isValidCustomNumber(final String customerNumber) {
        return false;
    }
}
