package com.telteno.fspms.api.httpclients.apache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the Apache HTTP client through which the console's remoting calls go. The client can be
 * used by several threads at once, answers HTTP Basic (and other) challenges with the credentials
 * of the given provider, sends the cookies of the given store and is configured through its
 * parameters (getParams(): user agent, accepted languages). HTTPS uses the standard JSSE settings
 * (javax.net.ssl.trustStore etc.) to decide which server certificates to trust.
 */
@SuppressWarnings("deprecation")
public final class ApacheHttpClientFactory {

    /** Time to wait for a connection to the server to be made. */
    private static final int CONNECTION_TIMEOUT_MS = 30 * 1000;

    /** Connections kept per server (the console makes calls from several threads). */
    private static final int MAX_CONNECTIONS = 20;

    private ApacheHttpClientFactory() {
    }

    /**
     * @param credentialsProvider the credentials to answer the server's challenges with
     * @param cookieStoreAdapter the cookies to send
     */
    public static HttpClient createHttpClient(CredentialsProvider credentialsProvider,
            CookieStoreAdapter cookieStoreAdapter) {
        PoolingClientConnectionManager connectionManager =
            new PoolingClientConnectionManager(SchemeRegistryFactory.createSystemDefault());
        connectionManager.setMaxTotal(MAX_CONNECTIONS);
        connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS);

        DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager);
        httpClient.setCredentialsProvider(credentialsProvider);
        httpClient.setCookieStore(cookieStoreAdapter.getCookieStore());
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECTION_TIMEOUT_MS);
        return httpClient;
    }

    /**
     * Makes the client (whose parameters these are) ask for answers in the given languages, most
     * preferred first (the Accept-Language header of every request).
     */
    public static void setLocale(HttpParams params, Locale[] locales) {
        List<Header> headers = new ArrayList<Header>();
        Object present = params.getParameter(ClientPNames.DEFAULT_HEADERS);
        if (present instanceof Collection) {
            for (Object header : (Collection<?>) present) {
                if (header instanceof Header && !HttpHeaders.ACCEPT_LANGUAGE.equalsIgnoreCase(((Header) header).getName())) {
                    headers.add((Header) header);
                }
            }
        }
        StringBuilder languages = new StringBuilder();
        for (int i = 0; i < locales.length; i++) {
            if (languages.length() > 0) {
                languages.append(", ");
            }
            languages.append(locales[i].toLanguageTag());
            // Decreasing quality values keep the given order: 1 (implied), 0.9, 0.8, ...
            if (i > 0) {
                languages.append(";q=").append(String.format(Locale.ROOT, "%.1f", Math.max(0.1, 1.0 - i * 0.1)));
            }
        }
        if (languages.length() > 0) {
            headers.add(new BasicHeader(HttpHeaders.ACCEPT_LANGUAGE, languages.toString()));
        }
        params.setParameter(ClientPNames.DEFAULT_HEADERS, headers);
    }

    /**
     * Stores the user name and password as the credentials for the server (its host and port).
     *
     * @param serverUrl the server URL, e.g. https://host:port
     * @throws IllegalArgumentException if the URL is not valid
     */
    public static void setCredentials(CredentialsProvider credentialsProvider, String serverUrl, String userName,
            String password) {
        URL url;
        try {
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid server URL: " + serverUrl, e);
        }
        credentialsProvider.setCredentials(new AuthScope(url.getHost(), url.getPort()),
                new UsernamePasswordCredentials(userName, password));
    }
}
