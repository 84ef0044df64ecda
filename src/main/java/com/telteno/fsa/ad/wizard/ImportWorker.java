/*
 * Background worker that runs the AD-to-domain import off the event thread and is the
 * ImportLogicHost that Importer calls back into. doInBackground passes itself to
 * Importer.importDomains, which walks the selected containers, asks addDomain for missing domains
 * and reports counts through incStat. Each domain is created on the event thread while the worker
 * thread blocks, and the result comes back through a synchronized slot. Counters are written on
 * the worker thread and read by the UI, with at most one "statistics" property change queued at a
 * time.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.lang.CheckedExceptionWrapper;
import com.telteno.fsa.ad.wizard.tree.AdNode;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainTreeOperationException;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.rule.ImportRule;
import com.telteno.fspms.api.domain.rule.ImportRules;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

/**
 * A swing worker, that imports nodes from active directory to domain structure
 *
 */
class ImportWorker extends SwingWorker implements ImportLogicHost {
    private final DomainManager domainManager;
	private final Domain targetDomain;
	private final AdNode sourceAdNode;
	private final ImportRules importRules;
    /**
     * Volatile so the event thread reading the getters sees counts written by incStat on the
     * worker thread.
     */
    private volatile int domainsCreated;
    private volatile int domainsAlreadyExisting;
    private volatile int rulesCreated;
    private volatile int rulesUpdated;
    private volatile int failuresCounter;
    /**
     * 0 means no statistics notification is queued, 1 means one is.
     */
    private final AtomicInteger onePendingChangeNotificationGuard = new AtomicInteger(0);
    /**
     * Slot that carries the created domain from the event thread back to addDomain.
     */
    private Domain newlyAddedDomain;
	
	ImportWorker(DomainManager domainManager, Domain targetDomain, AdNode sourceAdNode, boolean createRules, ImportRules importRules) {
        this.domainManager = domainManager;
		this.targetDomain = targetDomain;
		this.sourceAdNode = sourceAdNode;
		// With createRules false the rules are null, getImportRules returns an empty list and
		// saveImportRules does nothing.
		this.importRules = createRules ? importRules : null;
	}

        public int getDomainsCreated() {
            return domainsCreated;
        }

        public int getRulesCreated() {
            return rulesCreated;
        }

        public int getRulesUpdated() {
            return rulesUpdated;
        }

        public int getFailuresCount() {
            return failuresCounter;
        }

        public int getAlreadyExistingDomainsCount() {
            return domainsAlreadyExisting;
        }

        @Override
        public List<ImportRule> getImportRules() {
            if (importRules == null) {
                return Collections.emptyList();
            } else {
                return importRules.getImportRules();
            }
        }
        
        @Override
        public void saveImportRules(List<ImportRule> rules) {
            if (importRules != null) {
                // Saves the list and keeps the current auto-import flag unchanged.
                importRules.saveImportRules(rules, importRules.isAutoImportEnabled());
            }
        }
        
        /**
         * Cancellation and a failed import are ignored here; an interruption is kept in the
         * thread's interrupt status. The caller only needs the worker to end.
         */
        public void cancelAndWait() {
            // cancel(true) interrupts the worker thread and sets the cancelled flag that Importer
            // polls between nodes.
            cancel(true);
            try {
                get();
            } catch (CancellationException ce) {
                ;
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException ee) {
                ;
            }
        }

        public Domain addDomain(final Domain target, final AdNode adNode) throws DomainTreeOperationException {
            try {
                // addDomains runs on the event thread while this thread waits. A
                // DomainTreeOperationException cannot leave Runnable.run, so it is wrapped here
                // and unwrapped below.
                EventQueueUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            final AddDomainsOperation operation = new AddDomainsOperation();
                            final CompositeDomain newDomain = new CompositeDomain(adNode.getName(), adNode.getDescription());
                            operation.domainsToAdd(target, Collections.<Domain>singleton(newDomain));
                            final List<Domain> newDomains = ImportWorker.this.domainManager.addDomains(operation);
                            // An empty result list stores null.
                            ImportWorker.this.pushNewlyAddedDomain(newDomains.size() > 0 ? newDomains.get(0) : null);
                        } catch (DomainTreeOperationException e) {
                            throw new CheckedExceptionWrapper(e);
                        }
                    }
                });
            } catch (CheckedExceptionWrapper e) {
                // The original checked exception is rethrown; any other wrapped cause goes up
                // still wrapped.
                e.rethrowIfIs(DomainTreeOperationException.class);
                throw e;
            }
            // Popping clears the slot, so a later call cannot return an earlier domain.
            return popNewlyAddedDomain();
        }
    
        private synchronized void pushNewlyAddedDomain(Domain domain) {
            newlyAddedDomain = domain;
        }
        
        private synchronized Domain popNewlyAddedDomain() {
            final Domain domain = newlyAddedDomain;
            newlyAddedDomain = null;
            return domain;
        }
    
        /**
         * An unknown field returns at once and sends no notification.
         */
        public void incStat(ImportStatField field, int amount) {
            if (field == ImportStatField.DOMAINS_CREATED) {
                domainsCreated += amount;
            } else if (field == ImportStatField.DOMAINS_ALREADY_EXISTING) {
                domainsAlreadyExisting += amount;
            } else if (field == ImportStatField.RULES_CREATED) {
                rulesCreated += amount;
            } else if (field == ImportStatField.RULES_UPDATED) {
                rulesUpdated += amount;
            } else if (field == ImportStatField.FAILURES_COUNTER) {
                failuresCounter += amount;
            } else {
                return;
            }
            // If a notification is already queued, it will read the newest counts when it runs;
            // for example, 50 increments before the event thread gets to it yield one event.
            if (onePendingChangeNotificationGuard.compareAndSet(0, 1) == false) {
                return;
            }
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    ImportWorker.this.firePropertyChange("statistics", null, null);
                    // Cleared after firing, so the next increment queues a fresh event.
                    onePendingChangeNotificationGuard.set(0);
                }
            });
        }
        
	/**
	 * Returns nothing; an exception from the import reaches callers through get.
	 */
	protected Object doInBackground() throws Exception {
		Importer.importDomains(this, targetDomain, sourceAdNode);
		return null;
	}
	

}
