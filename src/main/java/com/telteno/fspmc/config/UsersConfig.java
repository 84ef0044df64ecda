/*
 * Wires the credentials and password UI: a credentials provider that obtains its dialog from this
 * configuration, and prototype dialogs parented to the main window. It uses FspmcConfig,
 * FspmcCoreConfig and FspmsApiConfig, each injected through a setter.
 */
package com.telteno.fspmc.config;

import com.telteno.common.awt.FFrame;
import com.telteno.commons.java.spring.remoting.httpinvoker.NewCredentialsProvider;
import com.telteno.fspmc.ui.users.ChangePasswordDialog;
import com.telteno.fspmc.ui.users.NewCredentialsDialog;
import com.telteno.fspmc.ui.users.NewCredentialsProviderImpl;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class UsersConfig {

    private FspmcConfig fspmcConfig;
    private FspmcCoreConfig fspmcCoreConfig;
    private FspmsApiConfig fspmsApiConfig;

    @Inject
    public void setFspmcConfig(FspmcConfig fspmcConfig) {
        this.fspmcConfig = fspmcConfig;
    }

    @Inject
    public void setFspmcCoreConfig(FspmcCoreConfig fspmcCoreConfig) {
        this.fspmcCoreConfig = fspmcCoreConfig;
    }

    @Inject
    public void setFspmsApiConfig(FspmsApiConfig fspmsApiConfig) {
        this.fspmsApiConfig = fspmsApiConfig;
    }

    @Bean
    public NewCredentialsProvider newCredentialsProvider() {
        // createDialog calls newCredentialsDialog() through the configuration proxy, which returns
        // a new prototype dialog on each call instead of reusing one.
        return new NewCredentialsProviderImpl(fspmcCoreConfig.sessionManager(), fspmcCoreConfig.guiManager()) {
            @Override
            protected NewCredentialsDialog createDialog() {
                return newCredentialsDialog();
            }
        };
    }

    /**
     * Prototype, so each dialog is built afresh with the main window current at that moment as its
     * parent.
     */
    @Bean
    @Scope("prototype")
    public NewCredentialsDialog newCredentialsDialog() {
        return new NewCredentialsDialog(getDialogParent(), fspmcConfig.fspmcApplication());
    }

    /**
     * Receives the session-scoped Users remote proxy and credentials holder along with the session
     * and GUI managers, so it acts on the current session.
     */
    @Bean
    @Scope("prototype")
    public ChangePasswordDialog changePasswordDialog() {
        return new ChangePasswordDialog(getDialogParent(), fspmsApiConfig.users(), fspmcCoreConfig.sessionManager(),
            fspmcConfig.guiManager(), fspmcCoreConfig.credentialsHolder());
    }

    /**
     * Looks up the main window on every call instead of caching it.
     */
    private FFrame getDialogParent() {
        return fspmcConfig.guiManager().getMainWindow();
    }
}
