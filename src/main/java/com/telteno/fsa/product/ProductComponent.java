package com.telteno.fsa.product;

/**
 * A removable component of a product version, known by its name (the key of the component in the
 * installation package).
 */
public final class ProductComponent {

    private final String name;

    public ProductComponent(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Components with the same name are the same component.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ProductComponent && ((ProductComponent) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
