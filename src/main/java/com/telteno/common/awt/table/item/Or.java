package com.telteno.common.awt.table.item;

import java.util.ArrayList;
import java.util.List;

/**
 * True when at least one nested predicate is true (so false for an empty list). A missing (null)
 * nested predicate counts as false.
 */
public final class Or implements Predicate {

    private final List<Predicate> predicates;

    public Or(List<Predicate> predicates) {
        this.predicates = new ArrayList<Predicate>(predicates);
    }

    public boolean test(Object argument) {
        for (Predicate predicate : predicates) {
            if (FunctionUtils.test(predicate, argument)) {
                return true;
            }
        }
        return false;
    }
}
