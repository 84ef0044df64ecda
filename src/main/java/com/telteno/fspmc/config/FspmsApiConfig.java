/*
 * Exposes each remote server API as a session-scoped bean. Each proxy is built by
 * FspmcCoreConfig.createRemotingProxy, so calls go over the HTTP invoker to the current session's
 * server URL. FspmcCoreConfig imports this class, and this class receives FspmcCoreConfig by
 * setter injection, so the two configurations depend on each other. Most beans are the bare proxy.
 * Policies, PolicyBasedInstallations and Operations are wrapped in decorators that also receive
 * policyChangeNotifier, and Policies also receives domainManager. DbUpdates is built on the AuaApi
 * bean.
 */
package com.telteno.fspmc.config;

import com.telteno.fsa.comm.service.dbupdate.DbUpdates;
import com.telteno.fsa.comm.service.dbupdate.DbUpdatesImpl;
import com.telteno.fsa.operation.OperationsDecorator;
import com.telteno.fsa.policy.PoliciesDecorator;
import com.telteno.fspmc.ui.installation.PolicyBasedInstallationsDecorator;
import com.telteno.fspms.api.FspmsInstanceInfo;
import com.telteno.fspms.api.app.Applications;
import com.telteno.fspms.api.aua.AuaApi;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.rule.ImportRules;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.installation.PolicyBasedInstallations;
import com.telteno.fspms.api.installation.ProductStatistics;
import com.telteno.fspms.api.keys.ManagementKeys;
import com.telteno.fspms.api.mib.Mibs;
import com.telteno.fspms.api.operations.Operations;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.SerialNumbers;
import com.telteno.fspms.api.quarantine.Quarantine;
import com.telteno.fspms.api.users.Users;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

@Configuration
public class FspmsApiConfig {

    private FspmcCoreConfig fspmcCoreConfig;

    @Inject
    public void setFspmcCoreConfig(FspmcCoreConfig fspmcCoreConfig) {
        this.fspmcCoreConfig = fspmcCoreConfig;
    }

    /**
     * The proxy is created when the bean is first needed within a session, so it stays bound to
     * that session's server URL and invoker executor; another session gets its own proxies.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public FspmsInstanceInfo fspmsInstanceInfo() {
        return fspmcCoreConfig.createRemotingProxy(FspmsInstanceInfo.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public ManagementKeys managementKeys() {
        return fspmcCoreConfig.createRemotingProxy(ManagementKeys.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public Users users() {
        return fspmcCoreConfig.createRemotingProxy(Users.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public DomainTree domainTree() {
        return fspmcCoreConfig.createRemotingProxy(DomainTree.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public ImportRules importRules() {
        return fspmcCoreConfig.createRemotingProxy(ImportRules.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public Mibs mibs() {
        return fspmcCoreConfig.createRemotingProxy(Mibs.class);
    }

    /**
     * Wraps the remote proxy together with the session's domain manager and policy change
     * notifier; both arguments resolve through FspmcCoreConfig's configuration proxy to its
     * session-scoped beans, not new instances.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public Policies policies() {
        return new PoliciesDecorator(fspmcCoreConfig.createRemotingProxy(Policies.class),
            fspmcCoreConfig.domainManager(), fspmcCoreConfig.policyChangeNotifier());
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public SerialNumbers serialNumbers() {
        return fspmcCoreConfig.createRemotingProxy(SerialNumbers.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public InstallationPackages installationPackages() {
        return fspmcCoreConfig.createRemotingProxy(InstallationPackages.class);
    }

    /**
     * Receives the same policy change notifier that Policies and Operations get, so all three
     * decorators share one notifier per session.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public PolicyBasedInstallations policyBasedInstallations() {
        return new PolicyBasedInstallationsDecorator(fspmcCoreConfig.createRemotingProxy(PolicyBasedInstallations.class),
            fspmcCoreConfig.policyChangeNotifier());
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public ProductStatistics productStatistics() {
        return fspmcCoreConfig.createRemotingProxy(ProductStatistics.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public Operations operations() {
        return new OperationsDecorator(fspmcCoreConfig.createRemotingProxy(Operations.class),
            fspmcCoreConfig.policyChangeNotifier());
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public AuaApi auaApi() {
        return fspmcCoreConfig.createRemotingProxy(AuaApi.class);
    }

    /**
     * auaApi() resolves through the configuration proxy to this session's AuaApi bean, so
     * DbUpdatesImpl uses the same remote proxy other users of AuaApi get.
     */
    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public DbUpdates dbUpdates() {
        return new DbUpdatesImpl(auaApi());
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public HostMessages hostMessages() {
        return fspmcCoreConfig.createRemotingProxy(HostMessages.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public Quarantine quarantine() {
        return fspmcCoreConfig.createRemotingProxy(Quarantine.class);
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public Applications applications()  {
        return fspmcCoreConfig.createRemotingProxy(Applications.class);
    }
}
