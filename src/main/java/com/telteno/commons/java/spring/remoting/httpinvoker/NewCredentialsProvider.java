package com.telteno.commons.java.spring.remoting.httpinvoker;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * Asked for new credentials when the server rejects the current ones.
 */
public interface NewCredentialsProvider {

    /**
     * Returns the credentials to retry with, or null to give up (the request then fails with
     * {@link HttpAuthenticationException}).
     */
    UsernamePasswordCredentials getUserCredentials();
}
