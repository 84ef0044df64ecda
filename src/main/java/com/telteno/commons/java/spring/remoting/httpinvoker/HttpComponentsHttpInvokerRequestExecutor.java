package com.telteno.commons.java.spring.remoting.httpinvoker;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.springframework.remoting.httpinvoker.AbstractHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerClientConfiguration;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Spring HttpInvoker request executor over Apache HttpClient 4.5.
 * <p>
 * Each invocation is POSTed as a serialized {@link RemoteInvocation} to the service URL; every request
 * runs through the {@link HttpInvocationObserver}. When the server answers 401, the
 * {@link NewCredentialsProvider} is asked for new credentials, which replace those in the
 * {@link CredentialsProvider}, and the request is repeated; if it gives none, the call fails with
 * {@link HttpAuthenticationException}. A request refused with credentials that have been replaced
 * since it was sent is repeated with the new ones without asking. Any other status of 300 or above
 * fails with {@link NoHttpResponseException}.
 * <p>
 * Stream parameters (the wire protocol that the server side must follow):
 * <ul>
 * <li>an argument whose declared parameter type is an {@link InputStream} is read to its end here and
 * sent as a {@code byte[]} in its place (null stays null); the server passes a stream over those bytes
 * to the method;</li>
 * <li>an argument whose declared parameter type is an {@link OutputStream} is sent as null; the server
 * gives the method a stream of its own and, when the method returns normally, answers with a
 * {@link RemoteInvocationResult} whose value is an {@code Object[]}: the method's return value first,
 * then one {@code byte[]} per OutputStream parameter in parameter order. Those bytes are written here
 * into the caller's streams, and the caller gets the return value. An exception result is passed on
 * unchanged.</li>
 * </ul>
 */
public class HttpComponentsHttpInvokerRequestExecutor extends AbstractHttpInvokerRequestExecutor {

    private static final int WRITE_CHUNK_SIZE = 0x10000;

    private final HttpClient httpClient;
    private final CredentialsProvider credentialsProvider;
    private final NewCredentialsProvider newCredentialsProvider;
    private final HttpInvocationObserver httpInvocationObserver;

    /**
     * The OutputStream arguments of the invocation being executed on this thread, set while the
     * invocation is serialized and taken when its request is executed.
     */
    private final ThreadLocal<OutputStream[]> outputArguments = new ThreadLocal<OutputStream[]>();

    private final Object credentialsLock = new Object();

    /** Whether new credentials are being asked for; guarded by credentialsLock. */
    private boolean asking;

    public HttpComponentsHttpInvokerRequestExecutor(final HttpClient httpClient,
        final CredentialsProvider credentialsProvider, final NewCredentialsProvider newCredentialsProvider,
        final HttpInvocationObserver httpInvocationObserver) {
        this.httpClient = httpClient;
        this.credentialsProvider = credentialsProvider;
        this.newCredentialsProvider = newCredentialsProvider;
        this.httpInvocationObserver = httpInvocationObserver;
    }

    /**
     * Replaces stream arguments as described in the class comment before the invocation is
     * serialized.
     */
    @Override
    protected ByteArrayOutputStream getByteArrayOutputStream(final RemoteInvocation invocation) throws IOException {
        outputArguments.remove();
        final Class<?>[] types = invocation.getParameterTypes();
        final Object[] arguments = invocation.getArguments();
        if (types == null || arguments == null) {
            return super.getByteArrayOutputStream(invocation);
        }
        Object[] sentArguments = null;
        final List<OutputStream> outputs = new ArrayList<OutputStream>();
        for (int i = 0; i < types.length && i < arguments.length; i++) {
            final boolean input = InputStream.class.isAssignableFrom(types[i]);
            final boolean output = OutputStream.class.isAssignableFrom(types[i]);
            if (input || output) {
                if (sentArguments == null) {
                    sentArguments = arguments.clone();
                }
                if (input) {
                    sentArguments[i] = arguments[i] == null ? null : ((InputStream) arguments[i]).readAllBytes();
                } else {
                    sentArguments[i] = null;
                    outputs.add((OutputStream) arguments[i]);
                }
            }
        }
        if (sentArguments == null) {
            return super.getByteArrayOutputStream(invocation);
        }
        final RemoteInvocation sent = new RemoteInvocation(invocation.getMethodName(), types, sentArguments);
        sent.setAttributes(invocation.getAttributes());
        final ByteArrayOutputStream serialized = super.getByteArrayOutputStream(sent);
        if (!outputs.isEmpty()) {
            outputArguments.set(outputs.toArray(new OutputStream[outputs.size()]));
        }
        return serialized;
    }

    @Override
    protected RemoteInvocationResult doExecuteRequest(final HttpInvokerClientConfiguration config,
        final ByteArrayOutputStream baos) throws IOException, ClassNotFoundException {
        final OutputStream[] outputs = outputArguments.get();
        outputArguments.remove();
        final byte[] body = post(config.getServiceUrl(), baos.toByteArray());
        final RemoteInvocationResult result =
            readRemoteInvocationResult(new ByteArrayInputStream(body), config.getCodebaseUrl());
        if (outputs == null || result.hasException()) {
            return result;
        }
        return writeOutputs(result.getValue(), outputs);
    }

    /**
     * Posts the body, asking for new credentials as long as the server answers 401, and returns the
     * body of the successful response.
     */
    private byte[] post(final String url, final byte[] requestBody) throws IOException {
        while (true) {
            final HttpPost post = new HttpPost(url);
            final ByteArrayEntity entity = new ByteArrayEntity(requestBody);
            entity.setContentType(getContentType());
            post.setEntity(entity);
            if (isAcceptGzipEncoding()) {
                post.addHeader(HTTP_HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
            }
            final URI uri = post.getURI();
            final AuthScope scope = new AuthScope(uri.getHost(), uri.getPort());
            final Credentials sent = credentialsProvider.getCredentials(scope);
            final Response response = httpInvocationObserver.executeRequest(httpClient, post, new ResponseReader());
            final int statusCode = response.status.getStatusCode();
            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                replaceRefusedCredentials(scope, sent, url);
            } else if (statusCode >= 300) {
                throw new NoHttpResponseException("Did not receive successful HTTP response: status code = "
                    + statusCode + ", status message = [" + response.status.getReasonPhrase() + "]");
            } else {
                return response.body;
            }
        }
    }

    /**
     * Asks for new credentials in place of the refused ones, unless they have been replaced since
     * (the request then retries with the new ones). One question at a time: other threads whose
     * requests are refused wait for its answer; the event dispatch thread, which shows it, does not.
     */
    private void replaceRefusedCredentials(final AuthScope scope, final Credentials refused, final String url)
        throws IOException {
        synchronized (credentialsLock) {
            while (asking && !EventQueue.isDispatchThread()) {
                try {
                    credentialsLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Interrupted while new credentials were asked for");
                }
            }
            if (credentialsProvider.getCredentials(scope) != refused) {
                return;
            }
            asking = true;
        }
        try {
            final UsernamePasswordCredentials credentials = newCredentialsProvider.getUserCredentials();
            if (credentials == null) {
                throw new HttpAuthenticationException("The server rejected the credentials: " + url);
            }
            credentialsProvider.clear();
            credentialsProvider.setCredentials(scope, credentials);
        } finally {
            synchronized (credentialsLock) {
                asking = false;
                credentialsLock.notifyAll();
            }
        }
    }

    /**
     * Writes the streamed bytes of a result into the caller's output streams and returns the result
     * that holds the method's own return value.
     */
    private static RemoteInvocationResult writeOutputs(final Object value, final OutputStream[] outputs)
        throws IOException {
        if (!(value instanceof Object[]) || ((Object[]) value).length != outputs.length + 1) {
            throw new IOException("Streamed result expected: return value and " + outputs.length + " byte arrays");
        }
        final Object[] parts = (Object[]) value;
        for (int i = 0; i < outputs.length; i++) {
            final byte[] data = (byte[]) parts[i + 1];
            if (outputs[i] != null && data != null) {
                for (int offset = 0; offset < data.length; offset += WRITE_CHUNK_SIZE) {
                    outputs[i].write(data, offset, Math.min(WRITE_CHUNK_SIZE, data.length - offset));
                }
                outputs[i].flush();
            }
        }
        return new RemoteInvocationResult(parts[0]);
    }

    /**
     * The status line and (for a successful response) the whole body of a response.
     */
    private static final class Response {
        private final StatusLine status;
        private final byte[] body;

        Response(final StatusLine status, final byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Reads a response into memory, unpacking a gzip-encoded body.
     */
    private static final class ResponseReader implements ResponseHandler<Response> {
        public Response handleResponse(final HttpResponse httpResponse) throws IOException {
            final StatusLine status = httpResponse.getStatusLine();
            final HttpEntity entity = httpResponse.getEntity();
            if (status.getStatusCode() >= 300 || entity == null) {
                EntityUtils.consume(entity);
                return new Response(status, new byte[0]);
            }
            final Header encoding = httpResponse.getFirstHeader(HTTP_HEADER_CONTENT_ENCODING);
            if (encoding != null && encoding.getValue().toLowerCase(Locale.ROOT).contains(ENCODING_GZIP)) {
                final InputStream in = new GZIPInputStream(entity.getContent());
                try {
                    return new Response(status, in.readAllBytes());
                } finally {
                    in.close();
                }
            }
            return new Response(status, EntityUtils.toByteArray(entity));
        }
    }
}
