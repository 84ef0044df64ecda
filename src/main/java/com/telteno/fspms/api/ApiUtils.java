package com.telteno.fspms.api;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor;

/**
 * Where the console finds the server's services. Given the server URL
 * {@code https://host:port} (no path), the server answers at:
 * <ul>
 * <li>{@code <serverUrl>/remoting/<simple name of the interface>}, e.g.
 * {@code https://host:port/remoting/DomainTree}: a Spring HttpInvoker service for each remoting
 * interface of the API (FspmsInstanceInfo, ManagementKeys, Users, DomainTree, ImportRules, Mibs,
 * Policies, SerialNumbers, InstallationPackages, PolicyBasedInstallations, ProductStatistics,
 * Operations, AuaApi, HostMessages, Quarantine, Applications), behind HTTP Basic
 * authentication;</li>
 * <li>{@code <serverUrl>/cometd}: the Bayeux (CometD) endpoint of the change notifications; data
 * changes are published on the channel {@code /notifications/dataChange} with the name of an
 * FspmsDataChangeEvent constant as the message data.</li>
 * </ul>
 */
public final class ApiUtils {

    /** The path below the server URL where the remoting services are. */
    private static final String REMOTING_PATH = "/remoting/";

    /** The path below the server URL of the Bayeux endpoint. */
    private static final String NOTIFICATIONS_PATH = "/cometd";

    private ApiUtils() {
    }

    /**
     * Creates a proxy of a remoting interface that calls the server through the given executor.
     *
     * @param serverUrl the server URL, e.g. https://host:port
     * @param serviceInterface the remoting interface, served at serverUrl/remoting/SimpleName
     * @param requestExecutor sends the invocations (authentication, cookies, ...)
     * @return a proxy implementing serviceInterface
     */
    public static <T> T createFspmsRemotingProxy(String serverUrl, Class<T> serviceInterface,
            HttpInvokerRequestExecutor requestExecutor) {
        HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
        factory.setServiceUrl(getRemotingUrl(serverUrl, serviceInterface));
        factory.setServiceInterface(serviceInterface);
        factory.setHttpInvokerRequestExecutor(requestExecutor);
        factory.afterPropertiesSet();
        return serviceInterface.cast(factory.getObject());
    }

    /**
     * @return the URL of the Bayeux notifications endpoint: serverUrl + "/cometd"
     */
    public static String getNotificationsUrl(String serverUrl) {
        return stripTrailingSlash(serverUrl) + NOTIFICATIONS_PATH;
    }

    private static String getRemotingUrl(String serverUrl, Class<?> serviceInterface) {
        return stripTrailingSlash(serverUrl) + REMOTING_PATH + serviceInterface.getSimpleName();
    }

    private static String stripTrailingSlash(String serverUrl) {
        return serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    }
}
