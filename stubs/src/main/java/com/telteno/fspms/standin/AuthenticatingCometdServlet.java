/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cometd.server.CometdServlet;

/**
 * The Bayeux endpoint of the notifications (ApiUtils.getNotificationsUrl), behind the same HTTP
 * Basic authentication as the remoting services.
 */
final class AuthenticatingCometdServlet extends CometdServlet {

    private static final long serialVersionUID = 1L;

    private final BasicAuthentication authentication;

    AuthenticatingCometdServlet(BasicAuthentication authentication) {
        this.authentication = authentication;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (authentication.authenticate(request, response) != null) {
            super.service(request, response);
        }
    }
}
