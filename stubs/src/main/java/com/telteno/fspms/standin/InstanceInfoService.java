/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fspms.api.FspmsInstanceInfo;

import java.util.Properties;

/**
 * Which server the console talks to (FspmsInstanceInfo): the API version and product version of
 * server.properties, and the customer id, which is always empty. The stand-in has no way to check a
 * customer id, and a registration is never passed by guessing, so every registration of a customer
 * id is refused and the id stays as it is. An empty id (the console's "continue evaluating") changes
 * nothing.
 */
final class InstanceInfoService implements FspmsInstanceInfo {

    private final FscVersion apiVersion;
    private final FscVersion version;

    InstanceInfoService(Properties settings) {
        apiVersion = FscVersion.parseFscVersion(settings.getProperty("apiVersion"));
        version = FscVersion.parseFscVersion(settings.getProperty("version"));
    }

    public FscVersion getApiVersion() {
        return apiVersion;
    }

    public FscVersion getVersion() {
        return version;
    }

    public String getCustomerId() {
        return "";
    }

    /**
     * @throws IllegalArgumentException for any id but the empty one: the stand-in cannot tell a
     *         valid customer id
     */
    public void registerCustomerId(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        throw new IllegalArgumentException("The management server stand-in cannot check customer ids; "
            + "the registration is refused");
    }
}
