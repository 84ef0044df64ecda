/*
 * Root configuration loaded by main; it imports the other configuration classes and defines the
 * executors, the GUI beans and the Fspmc application bean, which is registered under two names so
 * it can be found both as the application and as the session properties handler.
 */
package com.telteno.fspmc.config;

import com.telteno.common.util.concurrent.FExecutors;
import com.telteno.common.util.concurrent.LinkedHashSetBlockingQueue;
import com.telteno.fspmc.Fspmc;
import com.telteno.fspmc.ui.BackgroundGuiUpdater;
import com.telteno.fspmc.ui.CommunicationActivityMonitor;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.FspmcGUIManagerImpl;
import com.telteno.fspmc.ui.GuiUpdater;
import com.telteno.fspmc.ui.users.ChangePasswordDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

@Configuration
@Import({
        FspmcCoreConfig.class,
        DomainsConfig.class,
        UsersConfig.class,
        ToolWindowsConfig.class,
        DomainPolicyValuesConfig.class,
        InstallationBeansConfig.class
})
public class FspmcConfig {

    private UsersConfig usersConfig;

    @Inject
    public void setUsersConfig(UsersConfig usersConfig) {
        this.usersConfig = usersConfig;
    }

    @Bean
    public ExecutorService httpInvocationExecutor() {
        // Keeps three core threads and can grow without limit; the SynchronousQueue hands each
        // task straight to a thread, and extra threads idle for 60 seconds end. FExecutors wraps
        // it with the value 10000.
        return FExecutors.autoShuttingDownExecutor(new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>()), 10000);
    }

    @Bean
    public CommunicationActivityMonitor httpInvocationObserver() {
        // Calls to other bean methods inside a configuration class return the container's
        // instances, so the monitor shares the guiManager and executor beans.
        return new CommunicationActivityMonitor(guiManager(), httpInvocationExecutor());
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.INTERFACES)
    public ExecutorService updateExecutor() {
        // Exactly one worker thread, so queued updates run one at a time; the session scope gives
        // each session its own executor behind the interface proxy.
        return FExecutors.autoShuttingDownExecutor(new ThreadPoolExecutor(1, 1, Long.MAX_VALUE, TimeUnit.MILLISECONDS,
                new LinkedHashSetBlockingQueue()), 10000);
    }

    @Bean
    public GuiUpdater guiUpdater() {
        return new BackgroundGuiUpdater(updateExecutor());
    }

    @Bean
    public FspmcGUIManager guiManager() {
        // Anonymous subclass that gets each change password dialog from UsersConfig.
        return new FspmcGUIManagerImpl() {
            @Override
            protected ChangePasswordDialog createChangePasswordDialog() {
                return usersConfig.changePasswordDialog();
            }
        };
    }

    @Bean(name = {"fspmcApplication", "appSessionPropertiesHandler"})
    public Fspmc fspmcApplication() {
        return new Fspmc();
    }
}
