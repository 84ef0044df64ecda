/*
 * Wires the installation-package UI beans: an MSI exporter, a package configurator, and adapters
 * exposing the core session, message and GUI managers through the older interfaces. It also
 * declares a per-call status dialog and an aspect bound to the session's package update notifier.
 * Core beans come from FspmcCoreConfig, injected through a setter.
 */
package com.telteno.fspmc.config;

import com.telteno.fsa.SessionManager;
import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.fspmc.msi.MsiPackageExporter;
import com.telteno.fspmc.msi.MsiPackageExporterImpl;
import com.telteno.fspmc.ui.installation.InstallationPackagesAspect;
import com.telteno.fspmc.ui.installation.config.InstallationPackageConfigurator;
import com.telteno.fspmc.ui.installation.config.InstallationPackageConfiguratorImpl;
import com.telteno.fspmc.ui.installation.config.LegacyGUIManager;
import com.telteno.fspmc.ui.installation.config.LegacyMessageManager;
import com.telteno.fspmc.ui.installation.config.LegacySessionManager;
import com.telteno.fspmc.ui.installation.status.OperationStatusDialog;

import java.awt.Component;
import java.net.URI;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class InstallationBeansConfig {

    private FspmcCoreConfig fspmcCoreConfig;

    @Inject
    public void setFspmcCoreConfig(FspmcCoreConfig fspmcCoreConfig) {
        this.fspmcCoreConfig = fspmcCoreConfig;
    }

    @Bean
    public MsiPackageExporter msiPackageExporter() {
        return new MsiPackageExporterImpl();
    }

    @Bean
    public InstallationPackageConfigurator installationPackageConfigurator() {
        return new InstallationPackageConfiguratorImpl();
    }

    /**
     * Adapts the core session manager singleton to the SessionManager interface; legacyGuiManager
     * below does the same for the core GUI manager.
     */
    @Bean
    public SessionManager legacySessionManager() {
        return new LegacySessionManager(fspmcCoreConfig.sessionManager());
    }

    @Bean
    public MessageManager legacyMessageManager() {
        return new LegacyMessageManager();
    }

    @Bean
    public GUIManager legacyGuiManager() {
        return new LegacyGUIManager(fspmcCoreConfig.guiManager());
    }

    /**
     * Prototype with parameters: each lookup must pass parent and newHostsUrl as explicit getBean
     * arguments and yields a new dialog.
     */
    @Bean
    @Scope("prototype")
    public OperationStatusDialog operationStatusDialog(Component parent, URI newHostsUrl) {
        return new OperationStatusDialog(parent, newHostsUrl);
    }

    /**
     * The aspect is a singleton but receives the notifier's session proxy, so each use reaches the
     * notifier of the current session.
     */
    @Bean
    public InstallationPackagesAspect installationPackagesAspect() {
        return new InstallationPackagesAspect(fspmcCoreConfig.installationPackageUpdateNotifier());
    }
}
