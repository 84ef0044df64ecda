/*
 * Indexes 0 to 5 of the host-message table columns.
 */
package com.telteno.fspmc.ui.hostmessage;

public final class HostMessageViewColumnConsts {
    public static final int ACK         = 0;
    public static final int SEVERITY    = ACK + 1;
    public static final int TIME        = ACK + 2;
    public static final int DESCRIPTION = ACK + 3;
    public static final int SOURCE      = ACK + 4;
    public static final int PRODUCT     = ACK + 5;
    
    private HostMessageViewColumnConsts() {}

    public static final int FIRST_COLUMN = ACK;
    public static final int LAST_COLUMN = PRODUCT;
    /**
     * 5 - 0 + 1 = 6 columns; adding a column after PRODUCT also means moving LAST_COLUMN.
     */
    public static final int COLUMN_NUMBER = LAST_COLUMN - FIRST_COLUMN + 1;
}
