package com.telteno.fspms.api.installation;

import com.telteno.commons.java.util.version.FscVersion;

import java.io.Serializable;

/**
 * A product together with one of its versions. The version may be null, which stands for the
 * product as a whole (e.g. the total row of a statistics table).
 */
public final class ProductVersion implements Serializable, Comparable<ProductVersion> {

    private static final long serialVersionUID = 1L;

    private final Product product;

    private final FscVersion version;

    public ProductVersion(final Product product, final FscVersion version) {
        if (product == null) {
            throw new IllegalArgumentException("product is null");
        }
        this.product = product;
        this.version = version;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Returns the version, or null for the product as a whole.
     */
    public FscVersion getVersion() {
        return version;
    }

    /**
     * Orders by product, then by version; the null version comes after every version of its
     * product.
     */
    public int compareTo(final ProductVersion other) {
        final int result = product.compareTo(other.product);
        if (result != 0) {
            return result;
        }
        if (version == null || other.version == null) {
            return version == null ? (other.version == null ? 0 : 1) : -1;
        }
        return version.compareTo(other.version);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ProductVersion)) {
            return false;
        }
        final ProductVersion that = (ProductVersion) o;
        return product.equals(that.product)
            && (version == null ? that.version == null : version.equals(that.version));
    }

    @Override
    public int hashCode() {
        return 31 * product.hashCode() + (version == null ? 0 : version.hashCode());
    }

    @Override
    public String toString() {
        return version == null ? product.getName() : product.getName() + " " + version;
    }
}
