package com.telteno.fspms.api.httpclients.jetty;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.security.RealmResolver;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * Makes the Jetty HTTP client over which the Bayeux notifications come (see FspmsBayeuxClient,
 * which starts and stops it). It answers the server's authentication challenges with the
 * credentials of the given realm resolver, and trusts the server certificates that the standard
 * JSSE settings (javax.net.ssl.trustStore etc.) trust.
 */
public final class JettyHttpClientFactory {

    /** Time to wait for a connection to the server to be made. */
    private static final int CONNECT_TIMEOUT_MS = 30 * 1000;

    private JettyHttpClientFactory() {
    }

    /**
     * @return a client, not started
     */
    public static HttpClient createHttpClient(RealmResolver realmResolver) {
        HttpClient httpClient = new HttpClient();
        httpClient.setConnectorType(HttpClient.CONNECTOR_SELECT_CHANNEL);
        httpClient.setConnectTimeout(CONNECT_TIMEOUT_MS);
        httpClient.setRealmResolver(realmResolver);
        // Without a trust store of its own and with trust-all off, the client uses the JVM's
        // default trust managers.
        httpClient.getSslContextFactory().setTrustAll(false);
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setName("bayeux-http-client");
        threadPool.setDaemon(true);
        httpClient.setThreadPool(threadPool);
        return httpClient;
    }
}
