package com.telteno.fspmc.ui.av.hostproperty;

import com.telteno.common.awt.table.item.FunctionUtils;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.lang.AssertUtils;
import com.telteno.fspms.api.domain.Host;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Delegates each host to one of several properties, chosen by the first pattern that fully matches
 * the enclosing property's value rendered as a string.
 */
public final class ValueMappingHostProperty extends AbstractHostProperty {

    private final ItemProperty<Host> enclosingHostProperty;
    private final List<Pattern> valuePatterns;
    private final List<ItemProperty<Host>> hostProperties;

    /**
     * @param enclosingHostProperty host property which value serves as a
     * 'selector' for other host properties
     *
     * @param valuePatterns list of string value patterns to match with the
     * enclosing property value, patterns are tested in the ascending order,
     * first pattern that matches calculated enclosing property string value,
     * selects corresponding actual host property, the list should be parallel
     * to that of {@code hostProperties}
     *
     * @param hostProperties list of actual host properties that are selected
     * upon matching {@code enclosingHostProperty} value against the list of
     * {@code valuePatterns}, should be parallel to that of {@code valuePatterns}
     */
    public ValueMappingHostProperty(ItemProperty<Host> enclosingHostProperty,
            List<Pattern> valuePatterns,
            List<ItemProperty<Host>> hostProperties) {
        super(enclosingHostProperty.getName(), enclosingHostProperty.getId());
        AssertUtils.checkParamIsNotNull(valuePatterns);
        AssertUtils.checkParamIsNotNull(hostProperties);
        // The lists are parallel: the pattern at index i selects the property at index i.
        AssertUtils.checkParam(valuePatterns.size() == hostProperties.size());
        this.enclosingHostProperty = enclosingHostProperty;
        this.valuePatterns = valuePatterns;
        this.hostProperties = hostProperties;
    }

    @Override
    public Object getValue(Host item) {
        final ItemProperty<Host> actualHostProperty = getActualHostProperty(item);
        return actualHostProperty != null ? actualHostProperty.getValue(item) : null;
    }

    @Override
    public String getVisualValueRepresentation(Host item) {
        final ItemProperty<Host> actualHostProperty = getActualHostProperty(item);
        return actualHostProperty != null
                ? actualHostProperty.getVisualValueRepresentation(item)
                : NA;
    }

    @Override
    public int compareValuesFor(Host host1, Host host2) {
        final ItemProperty<Host> actualHostProperty1 = getActualHostProperty(host1);
        final ItemProperty<Host> actualHostProperty2 = getActualHostProperty(host2);
        // Delegates only when both hosts resolve to the same property; values picked from
        // different properties may not be comparable, so those fall back to the superclass
        // comparison.
        return actualHostProperty1 != null && actualHostProperty1.equals(actualHostProperty2)
                ? actualHostProperty1.compareValuesFor(host1, host2)
                : super.compareValuesFor(host1, host2);
    }

    /**
     * Earlier patterns win. matches() needs the whole string to match, not just part of it.
     * Returns null when nothing matches, which callers show as a null value or NA.
     */
    private ItemProperty<Host> getActualHostProperty(Host host) {
        final String value = getEnclosingHostPropertyValueStr(host);
        for (int i = 0; i < this.valuePatterns.size(); i++) {
            final Pattern pattern = this.valuePatterns.get(i);
            if (pattern.matcher(value).matches()) {
                return this.hostProperties.get(i);
            }
        }
        return null;
    }

    private String getEnclosingHostPropertyValueStr(Host host) {
        return FunctionUtils.valueToString(this.enclosingHostProperty.getValue(host));
    }
}
