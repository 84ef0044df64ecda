package com.telteno.fsa.mib;

/**
 * Callback run by MibManagerImpl after loadMibs publishes a new MIB list.
 */
public interface MibListener {

    /**
     * Called if MIBs are updated
     */
    void mibsUpdated();

}
