package com.telteno.common.awt.table.item;

import java.util.ArrayList;
import java.util.List;

/**
 * True when every nested predicate is true (and so for an empty list). A missing (null) nested
 * predicate counts as false.
 */
public final class And implements Predicate {

    private final List<Predicate> predicates;

    public And(List<Predicate> predicates) {
        this.predicates = new ArrayList<Predicate>(predicates);
    }

    public boolean test(Object argument) {
        for (Predicate predicate : predicates) {
            if (!FunctionUtils.test(predicate, argument)) {
                return false;
            }
        }
        return true;
    }
}
