package com.telteno.fspms.api;

import com.telteno.commons.java.util.version.FscVersion;

/**
 * Remote interface of the management server that tells which server the console is connected to:
 * its API version, its product version and the customer id it is registered with.
 */
public interface FspmsInstanceInfo {

    /**
     * @return the version of the server API, compared with ApiVersion.FSPMS_API_VERSION at login
     */
    FscVersion getApiVersion();

    /**
     * @return the product version of the server (shown in the About window)
     */
    FscVersion getVersion();

    /**
     * @return the customer id the server is registered with; empty (never null) when it is not
     *         registered yet
     */
    String getCustomerId();

    /**
     * Registers the server with the given customer id. The server checks the id and refuses one
     * that is not valid.
     */
    void registerCustomerId(String customerId);
}
