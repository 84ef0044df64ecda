/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP Basic authentication against the stand-in's user accounts: a request without valid
 * credentials is answered with 401 and a Basic challenge.
 */
final class BasicAuthentication {

    static final String REALM = "Management server stand-in";

    private final UserAccounts accounts;

    BasicAuthentication(UserAccounts accounts) {
        this.accounts = accounts;
    }

    /**
     * @return the name of the authenticated user, or null when the request was refused (the 401
     *         answer has been sent then)
     */
    String authenticate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] credentials = parse(request.getHeader("Authorization"));
        if (credentials != null && accounts.authenticate(credentials[0], credentials[1])) {
            return credentials[0];
        }
        response.setHeader("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        return null;
    }

    /**
     * @return the user name and the password of a Basic Authorization header (ISO 8859-1, as the
     *         console's HTTP clients send it), or null
     */
    private static String[] parse(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
    }
}
