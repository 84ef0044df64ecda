package com.telteno.fspms.api;

import com.telteno.commons.java.util.version.FscVersion;

/**
 * The version of the server API this console is written for. At login it is compared with
 * FspmsInstanceInfo.getApiVersion(): a server with an older API is refused (a newer server is
 * required), a server with a newer API asks for a newer console.
 */
public final class ApiVersion {

    /** The server API version this console speaks. */
    public static final FscVersion FSPMS_API_VERSION = FscVersion.parseFscVersion("1.0");

    private ApiVersion() {
    }
}
