/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the remoting interfaces at /remoting/&lt;simple name of the interface&gt; (the URLs of
 * ApiUtils.createFspmsRemotingProxy), behind HTTP Basic authentication. While a call runs, the
 * CallContext holds the caller's user name and the Bayeux client id from its fspmsBayeuxClientId
 * cookie.
 */
final class RemotingServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /** The cookie in which the console sends its Bayeux client id. */
    static final String BAYEUX_CLIENT_ID_COOKIE = "fspmsBayeuxClientId";

    private final BasicAuthentication authentication;
    private final UserAccounts accounts;
    private final Map<String, StreamingServiceExporter> exporters = new HashMap<String, StreamingServiceExporter>();

    RemotingServlet(BasicAuthentication authentication, UserAccounts accounts) {
        this.authentication = authentication;
        this.accounts = accounts;
    }

    /**
     * Serves the service under the simple name of its interface.
     */
    <T> void addService(Class<T> serviceInterface, T service) {
        exporters.put(serviceInterface.getSimpleName(), new StreamingServiceExporter(serviceInterface, service, accounts));
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String userName = authentication.authenticate(request, response);
        if (userName == null) {
            return;
        }
        String path = request.getPathInfo();
        StreamingServiceExporter exporter = path != null && path.length() > 1 ? exporters.get(path.substring(1)) : null;
        if (exporter == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        CallContext.set(userName, getCookie(request, BAYEUX_CLIENT_ID_COOKIE));
        try {
            exporter.handleRequest(request, response);
        } finally {
            CallContext.clear();
        }
    }

    private static String getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
