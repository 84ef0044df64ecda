package com.telteno.fspms.api.installation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A managed product, identified by the OID of its version status leaf (the product OID followed
 * by ".2.1"). There is one instance per version OID in a JVM: products are made with
 * {@link #getProduct(String, String)}, and a deserialized product is replaced by the one already
 * known, so products may be compared with == and used as map keys.
 */
public final class Product implements Serializable, Comparable<Product> {

    private static final long serialVersionUID = 1L;

    private static final Map<String, Product> PRODUCTS = new HashMap<String, Product>();

    private final MibOid versionOid;

    private final String name;

    private Product(final MibOid versionOid, final String name) {
        this.versionOid = versionOid;
        this.name = name;
    }

    /**
     * Returns the product with the given version OID, making it with the given name when it is
     * not known yet.
     */
    public static Product getProduct(final String versionOid, final String name) {
        synchronized (PRODUCTS) {
            Product product = PRODUCTS.get(versionOid);
            if (product == null) {
                product = new Product(new MibOid(versionOid), name);
                PRODUCTS.put(versionOid, product);
            }
            return product;
        }
    }

    /**
     * Returns the known product with the given version OID, or null.
     */
    public static Product getProductByVersionOid(final String versionOid) {
        synchronized (PRODUCTS) {
            return PRODUCTS.get(versionOid);
        }
    }

    public String getName() {
        return name;
    }

    public MibOid getVersionOid() {
        return versionOid;
    }

    /**
     * Orders by name, then by version OID.
     */
    public int compareTo(final Product other) {
        final int result = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(other.name));
        return result != 0 ? result : versionOid.getFullCode().compareTo(other.versionOid.getFullCode());
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Product && versionOid.equals(((Product) o).versionOid);
    }

    @Override
    public int hashCode() {
        return versionOid.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    private Object readResolve() {
        return getProduct(versionOid.getFullCode(), name);
    }
}
