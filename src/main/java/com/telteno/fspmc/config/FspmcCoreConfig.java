/*
 * Wires the client core as Spring beans: session handling through a custom "session" scope, the
 * managers, and a per-session HTTP stack. Beans marked with the "session" scope get one instance
 * per current session from sessionManager(). Remote API calls go through an Apache HttpClient with
 * an HTTP invoker executor. Server notifications use a Jetty client driving a Bayeux client. The
 * HTTP stack shares one credentials provider and one cookie store adapter. The server URL is read
 * from the current session. FspmsApiConfig is imported, and it calls createRemotingProxy to build
 * its remote beans.
 */
package com.telteno.fspmc.config;

import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.commons.java.spring.remoting.httpinvoker.HttpComponentsHttpInvokerRequestExecutor;
import com.telteno.commons.java.spring.remoting.httpinvoker.HttpInvocationObserver;
import com.telteno.commons.java.spring.remoting.httpinvoker.NewCredentialsProvider;
import com.telteno.commons.java.spring.remoting.httpinvoker.NullHttpInvocationObserver;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fsa.AppSessionPropertiesHandler;
import com.telteno.fsa.NullAppSessionPropertiesHandler;
import com.telteno.fsa.SessionManagerImpl;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.SessionScope;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainManagerImpl;
import com.telteno.fsa.domain.newhosts.NewHostsManager;
import com.telteno.fsa.domain.newhosts.NewHostsManagerImpl;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.extension.ExtensionManagerImpl;
import com.telteno.fsa.message.MessageManagerImpl;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.mib.MibManagerImpl;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fsa.policy.PolicyChangeNotifierImpl;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.status.StatusManagerImpl;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsa.ui.NullGUIManager;
import com.telteno.fspmc.httpclients.apache.DefaultCookieStoreAdapter;
import com.telteno.fspmc.notification.BayeuxServerDataChangeNotifier;
import com.telteno.fspmc.notification.ServerDataChangeNotifier;
import com.telteno.fspmc.ui.common.reporting.ReportingTool;
import com.telteno.fspmc.ui.common.reporting.ReportingToolImpl;
import com.telteno.fspmc.ui.installation.InstallationPackageUpdateNotifier;
import com.telteno.fspmc.ui.installation.InstallationPackageUpdateNotifierImpl;
import com.telteno.fspmc.ui.users.CredentialsHolder;
import com.telteno.fspms.api.ApiUtils;
import com.telteno.fspms.api.httpclients.apache.ApacheHttpClientFactory;
import com.telteno.fspms.api.httpclients.apache.CookieStoreAdapter;
import com.telteno.fspms.api.httpclients.credential.FspmsUserRealm;
import com.telteno.fspms.api.httpclients.jetty.FspmsBayeuxClient;
import com.telteno.fspms.api.httpclients.jetty.JettyHttpClientFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpProtocolParams;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.client.transport.LongPollingTransport;
import org.springframework.aop.aspectj.annotation.AnnotationAwareAspectJAutoProxyCreator;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor;

@Configuration
@Import(FspmsApiConfig.class)
public class FspmcCoreConfig {

    /**
     * Registering this post-processor lets beans annotated as AspectJ aspects be applied to other
     * beans through auto-created proxies; without it such aspect beans would not be woven in.
     */
    @Bean
    public AnnotationAwareAspectJAutoProxyCreator aspectjAutoproxy() {
        return new AnnotationAwareAspectJAutoProxyCreator();
    }

    /**
     * Registers the scope under the name "session" that every session-scoped bean here and in
     * FspmsApiConfig refers to; resolving such a bean before this bean exists fails because the
     * scope name is unknown. sessionManager() is called through the configuration proxy, so the
     * scope gets the singleton bean, not a new instance.
     */
    @Bean
    public SessionScope sessionScope(ConfigurableBeanFactory beanFactory) {
        SessionScope scope = new SessionScope(sessionManager());
        beanFactory.registerScope("session", scope);
        return scope;
    }

    @Bean
    public AppSessionPropertiesHandler appSessionPropertiesHandler() {
        return new NullAppSessionPropertiesHandler();
    }

    @Bean
    public SessionManagerPrv sessionManager() {
        return new SessionManagerImpl();
    }

    @Bean
    public NewHostsManager newHostsManager() {
        return new NewHostsManagerImpl();
    }

    /**
     * Session-scoped beans are exposed as JDK interface proxies, so singletons can hold them while
     * each call is routed to the instance of the current session; every bean below marked
     * ScopedProxyMode.INTERFACES works the same way.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public DomainManager domainManager() {
        return new DomainManagerImpl();
    }

    @Bean
    public ExtensionManager extensionManager() {
        return new ExtensionManagerImpl();
    }

    @Bean
    public MessageManagerPrv messageManager() {
        return new MessageManagerImpl();
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public MibManager mibManager() {
        return new MibManagerImpl();
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public PolicyChangeNotifier policyChangeNotifier() {
        return new PolicyChangeNotifierImpl();
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public InstallationPackageUpdateNotifier installationPackageUpdateNotifier() {
        return new InstallationPackageUpdateNotifierImpl();
    }

    @Bean
    public StatusManager statusManager() {
        return new StatusManagerImpl();
    }

    @Bean
    public GUIManagerPrv guiManager() {
        return new NullGUIManager();
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public ReportingTool reportingExtension() {
        return new ReportingToolImpl();
    }

    /**
     * Built from the session's Apache client and credentials provider, plus the credentials
     * callback and the observer; these calls go through the configuration proxy, so the session's
     * existing instances are reused rather than duplicated. createRemotingProxy binds every remote
     * proxy to this executor.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public HttpInvokerRequestExecutor httpInvokerRequestExecutor() {
        return new HttpComponentsHttpInvokerRequestExecutor(
            apacheHttpClient(), credentialsProvider(), newCredentialsProvider(), httpInvocationObserver());
    }

    /**
     * The client shares the session's credentials provider and cookie store adapter with the other
     * beans that use them, so credentials and cookies are not kept per client. The user agent
     * comes from getHttpUserAgentString and the locale list holds only the JVM default locale.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public HttpClient apacheHttpClient() {
        HttpClient httpClient =
            ApacheHttpClientFactory.createHttpClient(credentialsProvider(), cookieStoreAdapter());
        HttpProtocolParams.setUserAgent(httpClient.getParams(), getHttpUserAgentString());
        ApacheHttpClientFactory.setLocale(httpClient.getParams(), new Locale[]{Locale.getDefault()});
        return httpClient;
    }

    /**
     * Fallback callback that never supplies new credentials: getUserCredentials always returns
     * null.
     */
    @Bean
    public NewCredentialsProvider newCredentialsProvider() {
        return new NewCredentialsProvider() {
            @Override
            public UsernamePasswordCredentials getUserCredentials() {
                return null;
            }
        };
    }

    @Bean
    public HttpInvocationObserver httpInvocationObserver() {
        return NullHttpInvocationObserver.nullHttpInvocationsActivityObserver();
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public CookieStoreAdapter cookieStoreAdapter() {
        try {
            URL url = new URL(sessionManager().getSession().getServerUrl());
            return new DefaultCookieStoreAdapter(url.getHost());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces "FSPMC/<version> Java/<java.version> <os.name>/<os.version> <os.arch>", with
     * os.name passed through StringUtils.removeSpaces so the OS part stays one space-separated
     * token.
     */
    private String getHttpUserAgentString() {
        return new StringBuilder()
            .append("FSPMC/").append(FscVersion.versionOf(ClassUtils.thisClass())).append(' ')
            .append("Java/").append(System.getProperty("java.version")).append(' ')
            .append(StringUtils.removeSpaces(System.getProperty("os.name"))).append('/')
            .append(System.getProperty("os.version"))
            .append(' ').append(System.getProperty("os.arch"))
            .toString();
    }

    /**
     * Combines the session's Bayeux client with the same cookie store adapter the Apache client
     * uses.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public ServerDataChangeNotifier fspmsDataChangeNotifier() {
        return new BayeuxServerDataChangeNotifier(bayeuxClient(), cookieStoreAdapter());
    }

    /**
     * Connects to the notifications URL that ApiUtils derives from the session's server URL. One
     * Jetty client serves both the Bayeux client and its long-polling transport, which gets null
     * options. Spring calls disconnect when it destroys this bean.
     */
    @Bean(destroyMethod = "disconnect")
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public ClientSession bayeuxClient() {
        String serverUrl = sessionManager().getSession().getServerUrl();
        String notificationsUrl = ApiUtils.getNotificationsUrl(serverUrl);
        org.eclipse.jetty.client.HttpClient httpClient = jettyHttpClient();
        return new FspmsBayeuxClient(notificationsUrl, httpClient, new LongPollingTransport(null, httpClient));
    }

    /**
     * TARGET_CLASS is needed because the Jetty HttpClient is a concrete class, so a class-based
     * proxy is generated instead of an interface proxy. Authentication comes from the session's
     * credentialsHolder.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.TARGET_CLASS)
    public org.eclipse.jetty.client.HttpClient jettyHttpClient() {
        return JettyHttpClientFactory.createHttpClient(credentialsHolder());
    }

    /**
     * Combines the shared credentials provider and the session manager into the realm the Jetty
     * client authenticates with; UsersConfig also hands this bean to ChangePasswordDialog.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public FspmsUserRealm credentialsHolder() {
        return new CredentialsHolder(credentialsProvider(), sessionManager());
    }

    /**
     * One credentials store per session, shared by apacheHttpClient, httpInvokerRequestExecutor
     * and credentialsHolder, so credentials stored here apply to both invoker calls and Jetty
     * notification traffic.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public CredentialsProvider credentialsProvider() {
        return new BasicCredentialsProvider();
    }

    /**
     * Not a bean itself; FspmsApiConfig calls it once per remote interface. It reads the current
     * session's server URL at call time and binds the proxy to the session-scoped invoker
     * executor. The unchecked cast relies on the returned proxy implementing interfaceClass.
     */
    @SuppressWarnings("unchecked")
    public <T> T createRemotingProxy(Class<T> interfaceClass) {
        String serverUrl = sessionManager().getSession().getServerUrl();
        return (T) ApiUtils.createFspmsRemotingProxy(serverUrl, interfaceClass, httpInvokerRequestExecutor());
    }
}
