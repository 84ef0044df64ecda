package com.telteno.fsa;

import java.util.Map;

/**
 * Converts one property of an older version's property map, for the entries of a conversion
 * table that are marked for custom conversion. It may read the old entry and put new ones; the old
 * entry is removed afterwards.
 */
interface PropertyConverter {

    void convert(Map<String, String> properties, String keyName);
}
