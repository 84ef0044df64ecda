package com.telteno.fspms.api.httpclients.jetty;

import java.util.concurrent.TimeUnit;

import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;
import org.eclipse.jetty.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.scope.ScopedObject;

/**
 * The Bayeux (CometD 2.4) client over which the server's change notifications come
 * (ApiUtils.getNotificationsUrl). It owns the Jetty HTTP client its transport uses: the client is
 * started when this is made and stopped when this disconnects.
 * <p>
 * The HTTP client may be handed in as a Spring scoped proxy; since Jetty's start and stop are
 * final methods, which a class-based proxy cannot pass on, they are called on the proxy's target.
 */
public class FspmsBayeuxClient extends BayeuxClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(FspmsBayeuxClient.class);

    /** How long disconnect waits for the server to confirm. */
    private static final long DISCONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);

    private final HttpClient httpClient;

    /**
     * @param url the URL of the Bayeux endpoint
     * @param httpClient the HTTP client the transport uses
     * @param transport the transport (e.g. long polling over httpClient)
     * @throws IllegalStateException if the HTTP client cannot be started
     */
    public FspmsBayeuxClient(String url, HttpClient httpClient, ClientTransport transport) {
        super(url, transport);
        this.httpClient = target(httpClient);
        if (!this.httpClient.isStarted()) {
            try {
                this.httpClient.start();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the HTTP client of the notifications", e);
            }
        }
    }

    /**
     * Disconnects from the server (waiting a while for it to confirm, then giving up) and stops the
     * HTTP client.
     */
    @Override
    public void disconnect() {
        try {
            super.disconnect();
            if (!waitFor(DISCONNECT_TIMEOUT_MS, State.DISCONNECTED)) {
                abort();
            }
        } finally {
            try {
                httpClient.stop();
            } catch (Exception e) {
                LOGGER.warn("Cannot stop the HTTP client of the notifications", e);
            }
        }
    }

    private static HttpClient target(HttpClient httpClient) {
        if (httpClient instanceof ScopedObject) {
            Object target = ((ScopedObject) httpClient).getTargetObject();
            if (target instanceof HttpClient) {
                return (HttpClient) target;
            }
        }
        return httpClient;
    }
}
