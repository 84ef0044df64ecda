package com.telteno.commons.java.spring.remoting.httpinvoker;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs every HTTP request of {@link HttpComponentsHttpInvokerRequestExecutor}, so that it can watch
 * (or move to another thread) the communication with the server.
 */
public interface HttpInvocationObserver {

    /**
     * Executes the request with the client and returns what the handler makes of the response,
     * as {@link HttpClient#execute(HttpUriRequest, ResponseHandler)} does.
     */
    <T> T executeRequest(HttpClient httpClient, HttpUriRequest httpRequest, ResponseHandler<T> responseHandler)
        throws IOException, ClientProtocolException;
}
