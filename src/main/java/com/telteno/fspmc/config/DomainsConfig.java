/*
 * Wires domain-related UI beans to the domain and session managers from FspmcCoreConfig. The
 * clipboard is session-scoped behind an interface proxy, so holders of the reference reach the
 * clipboard of the current session, while the rendering customizer is a single bean shared by the
 * whole application.
 */
package com.telteno.fspmc.config;

import com.telteno.fspmc.ui.common.domain.DomainClipboard;
import com.telteno.fspmc.ui.common.domain.DomainClipboardImpl;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

@Configuration
public class DomainsConfig {

    private FspmcCoreConfig fspmcCoreConfig;

    @Inject
    public void setFspmcCoreConfig(FspmcCoreConfig fspmcCoreConfig) {
        this.fspmcCoreConfig = fspmcCoreConfig;
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public DomainClipboard domainClipboard() {
        return new DomainClipboardImpl(fspmcCoreConfig.domainManager());
    }

    @Bean
    public DomainRenderingCustomizer domainRenderingCustomizer() {
        return new DomainRenderingCustomizer(fspmcCoreConfig.sessionManager(),
                fspmcCoreConfig.domainManager());
    }
}
