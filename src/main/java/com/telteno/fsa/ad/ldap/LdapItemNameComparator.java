package com.telteno.fsa.ad.ldap;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders LDAP items by name, ignoring case (items without a name first); items with equal names
 * by their DN.
 */
public class LdapItemNameComparator implements Comparator<LdapItem>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(LdapItem item1, LdapItem item2) {
        int result = compareIgnoreCase(item1.getName(), item2.getName());
        if (result == 0) {
            result = compareIgnoreCase(item1.getDn(), item2.getDn());
        }
        return result;
    }

    private static int compareIgnoreCase(String s1, String s2) {
        if (s1 == null) {
            return s2 == null ? 0 : -1;
        }
        if (s2 == null) {
            return 1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
    }
}
