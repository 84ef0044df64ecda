/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.security.access.AccessDeniedException;

/**
 * Serves one remoting interface over Spring HttpInvoker, with the stream parameters of the
 * console's request executor (HttpComponentsHttpInvokerRequestExecutor): an InputStream
 * parameter arrives as a byte[] and is handed to the method as a stream over it; an OutputStream
 * parameter arrives as null, the method gets a stream of the stand-in's own, and the result is an
 * Object[] of the return value followed by the bytes written into each OutputStream parameter.
 * <p>
 * A read-only (help desk) user may only call the methods that read: those whose names start with
 * "get", "is" or "userExists", and changePasswordForCurrentUser; anything else is refused with
 * AccessDeniedException.
 */
@SuppressWarnings("deprecation")
final class StreamingServiceExporter extends HttpInvokerServiceExporter {

    private final UserAccounts accounts;

    StreamingServiceExporter(Class<?> serviceInterface, Object service, UserAccounts accounts) {
        this.accounts = accounts;
        setServiceInterface(serviceInterface);
        setService(service);
        afterPropertiesSet();
    }

    @Override
    protected Object invoke(RemoteInvocation invocation, Object targetObject)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String userName = CallContext.getUserName();
        if (accounts.isReadOnly(userName) && !isReadingMethod(invocation.getMethodName())) {
            throw new InvocationTargetException(new AccessDeniedException(
                    "The read-only user " + userName + " may not call " + invocation.getMethodName()));
        }
        Class<?>[] types = invocation.getParameterTypes();
        Object[] arguments = invocation.getArguments();
        if (types == null || arguments == null) {
            return super.invoke(invocation, targetObject);
        }
        Object[] actualArguments = arguments.clone();
        List<ByteArrayOutputStream> outputs = new ArrayList<ByteArrayOutputStream>();
        for (int i = 0; i < types.length && i < arguments.length; i++) {
            if (InputStream.class.isAssignableFrom(types[i])) {
                actualArguments[i] = arguments[i] == null ? null : new ByteArrayInputStream((byte[]) arguments[i]);
            } else if (OutputStream.class.isAssignableFrom(types[i])) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                outputs.add(output);
                actualArguments[i] = output;
            }
        }
        RemoteInvocation actualInvocation = new RemoteInvocation(invocation.getMethodName(), types, actualArguments);
        Object value = super.invoke(actualInvocation, targetObject);
        if (outputs.isEmpty()) {
            return value;
        }
        Object[] parts = new Object[outputs.size() + 1];
        parts[0] = value;
        for (int i = 0; i < outputs.size(); i++) {
            parts[i + 1] = outputs.get(i).toByteArray();
        }
        return parts;
    }

    private static boolean isReadingMethod(String methodName) {
        return methodName.startsWith("get") || methodName.startsWith("is") || methodName.equals("userExists")
            || methodName.equals("changePasswordForCurrentUser");
    }
}
