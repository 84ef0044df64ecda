/*
 * Queues GUI refresh work on the executor given to the constructor, so that domain tree rebuilds,
 * policy counter updates, MIB loading and change notifications run off the caller's thread. The
 * collaborators come through @Inject setters after construction. Each public method only submits
 * an anonymous AbstractUpdateAction that calls those collaborators later, so the setters must have
 * run before any queued task executes. The tasks compare equal by concrete class, so repeated
 * requests from one method are equal values to any queue or collection that uses equals.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.util.ErrorLog;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.mib.MibLoadingException;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspmc.ui.installation.InstallationPackageUpdateNotifier;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

public class BackgroundGuiUpdater implements GuiUpdater {
    private final ExecutorService updateExecutor;

    private SessionManagerPrv sessionManager;
    private DomainManager domainManager;
    private PolicyChangeNotifier policyChangeNotifier;
    private InstallationPackageUpdateNotifier installationPackageUpdateNotifier;

    public BackgroundGuiUpdater(ExecutorService updateExecutor) {
        this.updateExecutor = updateExecutor;
    }

    @Inject
    public void setSessionManager(SessionManagerPrv sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Inject
    public void setDomainManager(DomainManager domainManager) {
        this.domainManager = domainManager;
    }

    @Inject
    public void setPolicyChangeNotifier(PolicyChangeNotifier policyChangeNotifier) {
        this.policyChangeNotifier = policyChangeNotifier;
    }

    @Inject
    public void setInstallationPackageUpdateNotifier(InstallationPackageUpdateNotifier installationPackageUpdateNotifier) {
        this.installationPackageUpdateNotifier = installationPackageUpdateNotifier;
    }

    public void updateDomainTree() {
        updateExecutor.execute(new AbstractUpdateAction() {
            public void run() {
                domainManager.updateDomainTree();
            }
        });
    }

    /**
     * Both steps run in one task, in this order: host policy counters first, then the domain tree.
     */
    public void updatePolicyCountersAndDomainTree() {
        updateExecutor.execute(new AbstractUpdateAction() {
            public void run() {
                domainManager.updateHostPolicyCounters();
                domainManager.updateDomainTree();
            }
        });
    }

    public void updatePolicyCountersAndPolicy() {
        updateExecutor.execute(new AbstractUpdateAction() {
            public void run() {
                domainManager.updateHostPolicyCounters();
                policyChangeNotifier.firePolicyChanged();
            }
        });
    }

    public void updateInstallationPackages() {
        updateExecutor.execute(new AbstractUpdateAction() {
            public void run() {
                installationPackageUpdateNotifier.fireInstallationPackagesUpdated();
            }
        });
    }

    public void updateMibs() {
        updateExecutor.execute(new AbstractUpdateAction() {
            public void run() {
                // A MIB loading failure is only logged, so the counter refresh and the policy
                // notification below still run.
                try {
                    sessionManager.loadMibsAndRegisterOids();
                } catch (MibLoadingException e) {
                    ErrorLog.log(e);
                }
                domainManager.updateHostPolicyCounters();
                policyChangeNotifier.firePolicyChanged();
            }
        });
    }

    /**
     * Does the same MIB load as updateMibs, but it rebuilds the domain tree instead of firing a
     * policy change.
     */
    public void updateAll() {
        updateExecutor.execute(new AbstractUpdateAction() {
            public void run() {
                try {
                    sessionManager.loadMibsAndRegisterOids();
                } catch (MibLoadingException e) {
                    ErrorLog.log(e);
                }
                domainManager.updateHostPolicyCounters();
                domainManager.updateDomainTree();
            }
        });
    }

    /**
     * Each anonymous subclass above is its own class, so two tasks from updateDomainTree are
     * equal, while a task from updateDomainTree and one from updateAll are not.
     */
    private static abstract class AbstractUpdateAction implements Runnable {
        public boolean equals(Object that) {
            return this == that || (that != null && getClass().equals(that.getClass()));
        }

        /**
         * Hashes by class so that equal tasks, which always share a class, get equal hash codes.
         */
        public int hashCode() {
            return getClass().hashCode();
        }
    }
}
