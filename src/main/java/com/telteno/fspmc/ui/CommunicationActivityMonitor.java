/*
 * Reports "waiting for server" status for HTTP calls through the GUI manager's status display. By
 * default each request runs on the executor while the caller waits up to 100 ms, and status is
 * shown only if no reply has come by then, so calls that finish sooner never change it. As an
 * AspectJ aspect, it also flags threads running installation package import or export, and their
 * requests run on the calling thread with status shown at once. currentState is shared by all
 * threads and changed only in the synchronized updateStateIfNeeded, which calls showStatus only
 * when the state actually changes.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.util.concurrent.FExecutors;
import com.telteno.commons.java.spring.remoting.httpinvoker.HttpInvocationObserver;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class CommunicationActivityMonitor implements HttpInvocationObserver {
    private final FspmcGUIManager guiManager;
    private final ExecutorService executor;

    /**
     * Per-thread flag, false by default; only the around advice sets it to true.
     */
    private final ThreadLocal<Boolean> executeInCurrentThread = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };
    private CommunicationActivityState currentState = null;

    public CommunicationActivityMonitor(FspmcGUIManager guiManager, ExecutorService executor) {
        this.guiManager = guiManager;
        this.executor = executor;
    }

    /**
     * The finally block resets the flag even when the import or export throws, so later requests
     * on the same thread are not forced inline.
     */
    @Around("execution(* com.telteno.fspms.api.installation.InstallationPackages.importPackage(..)) ||" +
            "execution(* com.telteno.fspms.api.installation.InstallationPackages.exportPackage(..))")
    public Object forceExecutionInCurrentThread(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            executeInCurrentThread.set(Boolean.TRUE);
            return joinPoint.proceed();
        } finally {
            executeInCurrentThread.set(Boolean.FALSE);
        }
    }

    public <T> T executeRequest(final HttpClient httpClient, final HttpUriRequest httpRequest, final ResponseHandler<T> responseHandler) throws IOException, ClientProtocolException {
        if (executeInCurrentThread.get()) {
            return executeInCurrentThread(httpClient, httpRequest, responseHandler);
        }
        return executeWithDelayedStatusUpdate(httpClient, httpRequest, responseHandler);
    }

    private <T> T executeInCurrentThread(final HttpClient httpClient, final HttpUriRequest httpRequest, final ResponseHandler<T> responseHandler) throws IOException {
        try {
            // Status is set before the call because this path has no delay.
            updateStateIfNeeded(CommunicationActivityState.WAITING_FOR_SERVER);
            return httpClient.execute(httpRequest, responseHandler);
        } finally {
            updateStateIfNeeded(null);
        }
    }

    private <T> T executeWithDelayedStatusUpdate(final HttpClient httpClient, final HttpUriRequest httpRequest, final ResponseHandler<T> responseHandler) throws IOException {
        // The request runs on the executor while this thread blocks in getResult.
        Future<T> future = executor.submit(new Callable<T>() {
            public T call() throws Exception {
                return httpClient.execute(httpRequest, responseHandler);
            }
        });

        try {
            return getResult(future);
        } catch (ExecutionException e) {
            // ClientProtocolException is a subclass of IOException and is checked first so it
            // keeps its own type; any other cause is wrapped in a RuntimeException.
            if (e.getCause() instanceof ClientProtocolException) {
                throw (ClientProtocolException) e.getCause();
            } else if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            } else {
                throw new RuntimeException(e);
            }
        } finally {
            // Clears the status after success or failure; if it was never shown, currentState is
            // already null and nothing happens.
            updateStateIfNeeded(null);
        }
    }

    /**
     * A reply at 60 ms is returned with no status change; a reply at 2 s shows the status after
     * 100 ms, then the wait continues with no limit.
     */
    private <T> T getResult(Future<T> future) throws ExecutionException {
        try {
            return FExecutors.getWithoutInterruption(future, 100, TimeUnit.MILLISECONDS);
        } catch (TimeoutException ignored) {
        }

        updateStateIfNeeded(CommunicationActivityState.WAITING_FOR_SERVER);
        return FExecutors.getWithoutInterruption(future);
    }

    /**
     * Synchronized so the compare and the set are one step across threads; null means idle and
     * clears the status text.
     */
    private synchronized void updateStateIfNeeded(CommunicationActivityState newState) {
        if (currentState != newState) {
            currentState = newState;
            guiManager.showStatus(newState != null ?
                    newState.getVisualRepresentation() :
                    null);
        }
    }
}
