/*
 * Gives a single shared HttpInvocationObserver that runs each request straight on the calling
 * thread with the given client and handler, adding no watching and no thread change.
 */
package com.telteno.commons.java.spring.remoting.httpinvoker;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * An observer that only executes each request on the calling thread.
 */
public final class NullHttpInvocationObserver implements HttpInvocationObserver {

    private static final NullHttpInvocationObserver INSTANCE = new NullHttpInvocationObserver();

    private NullHttpInvocationObserver() {
    }

    /**
     * Returns the shared instance.
     */
    public static HttpInvocationObserver nullHttpInvocationsActivityObserver() {
        return INSTANCE;
    }

    public <T> T executeRequest(final HttpClient httpClient, final HttpUriRequest httpRequest,
        final ResponseHandler<T> responseHandler) throws IOException {
        // Nothing is caught here, so any IOException from the client or the handler reaches the
        // caller unchanged.
        return httpClient.execute(httpRequest, responseHandler);
    }
}
