package com.telteno.fsasw.ignored;

/**
 * Thrown when the MIB version of a host has no node for a status table, so the host's status
 * can't be read from that table.
 */
final class OldMibException extends Exception {

    private static final long serialVersionUID = 1L;

    OldMibException() {
        super("The host's MIB version has no such status table");
    }
}
