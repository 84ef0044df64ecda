package com.telteno.commons.java.spring.remoting.httpinvoker;

import java.io.IOException;

/**
 * Thrown by {@link HttpComponentsHttpInvokerRequestExecutor} when the server rejects the credentials
 * (HTTP 401) and no new credentials are given. Spring's HttpInvoker proxies pass it on as the cause
 * of a {@link org.springframework.remoting.RemoteAccessException}.
 */
public class HttpAuthenticationException extends IOException {

    private static final long serialVersionUID = 4931728551376180412L;

    public HttpAuthenticationException(final String message) {
        super(message);
    }
}
