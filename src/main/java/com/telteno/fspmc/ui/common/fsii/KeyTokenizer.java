package com.telteno.fspmc.ui.common.fsii;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Pairs a comma-separated list of field names with a comma-separated list of values, as the
 * fsiinst tool writes them (HostFields=winname,osversion,ip and Host1=PC01,6.1,10.0.0.5). Fields
 * are matched by position; an empty entry still takes its position, so "a,,c" has three fields.
 * Field names ignore case.
 */
final class KeyTokenizer {

    private final Map<String, String> values = new HashMap<String, String>();

    KeyTokenizer(String fieldNames, String fieldValues) {
        if (fieldNames == null || fieldValues == null) {
            return;
        }
        String[] names = fieldNames.split(",", -1);
        String[] valueArray = fieldValues.split(",", -1);
        for (int i = 0; i < names.length && i < valueArray.length; i++) {
            String name = names[i].trim().toLowerCase(Locale.ENGLISH);
            if (name.length() > 0 && !values.containsKey(name)) {
                values.put(name, valueArray[i]);
            }
        }
    }

    /**
     * @return the value of the field, or null if the field is absent or its value is empty
     */
    String getValue(String field) {
        String value = values.get(field.toLowerCase(Locale.ENGLISH));
        return value != null && value.length() > 0 ? value : null;
    }
}
