package com.telteno.common.awt.table.item;

/**
 * The predicate that every argument satisfies.
 */
public final class True implements Predicate {

    public static final True INSTANCE = new True();

    private True() {
    }

    public boolean test(Object argument) {
        return true;
    }
}
