package com.telteno.fspms.api.policy;

/**
 * Remote interface of the management server that hands out serial numbers, unique on the server,
 * for the rows of policy tables that need one (e.g. scheduled tasks).
 */
public interface SerialNumbers {

    /**
     * @return a serial number not handed out before
     */
    String getNextSerialNumber();
}
