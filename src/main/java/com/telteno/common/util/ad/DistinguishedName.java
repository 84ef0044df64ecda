package com.telteno.common.util.ad;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

/**
 * An LDAP distinguished name such as "OU=Sales,DC=example,DC=com" (RFC 2253 syntax).
 */
public final class DistinguishedName {

    private final LdapName name;

    private DistinguishedName(final LdapName name) {
        this.name = name;
    }

    /**
     * Parses a distinguished name.
     *
     * @throws IllegalArgumentException if the text is not a valid distinguished name
     */
    public static DistinguishedName parseDN(final String dn) {
        try {
            return new DistinguishedName(new LdapName(dn));
        } catch (InvalidNameException ex) {
            throw new IllegalArgumentException("Invalid distinguished name: " + dn, ex);
        }
    }

    /**
     * Returns the name of the container, i.e. this name without its first (leftmost) component; for
     * example "OU=Sales,DC=example,DC=com" gives "DC=example,DC=com". The empty name gives itself.
     */
    public DistinguishedName getContainerDn() {
        if (name.isEmpty()) {
            return this;
        }
        return new DistinguishedName((LdapName) name.getPrefix(name.size() - 1));
    }

    /**
     * Returns the name in RFC 2253 string form.
     */
    public String toDnString() {
        return name.toString();
    }

    /**
     * Orders names component by component from the root; attribute types and values compare ignoring
     * case. Null comes first.
     */
    public static int compare(final DistinguishedName dn1, final DistinguishedName dn2) {
        if (dn1 == null || dn2 == null) {
            return dn1 == null ? (dn2 == null ? 0 : -1) : 1;
        }
        return dn1.name.compareTo(dn2.name);
    }
}
