/*
 * A host-independent property: every host gets the same raw key from getValue and the same
 * resolved display text from getVisualValueRepresentation, both fixed at construction.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import com.telteno.fspms.api.domain.Host;

final class LiteralStringHostProperty extends AbstractHostProperty {

    private final String key;

    private final String value;

    LiteralStringHostProperty(final String name, final String id, final String key, final String value) {
        super(name, id);
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getValue(Host item) {
        return key;
    }

    @Override
    public String getVisualValueRepresentation(Host item) {
        return value;
    }

}
