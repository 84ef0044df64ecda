package com.telteno.fsavns.rule.editor;

/**
 * Where the user-defined rules (UDR) row stands in the rules table of a domain: inherited from
 * the parent, placed among the rules, or forced to the first or last place.
 */
enum UdrState {
    UDR_INHERITED,
    UDR_NORMAL,
    UDR_FORCED_FIRST,
    UDR_FORCED_LAST
}
