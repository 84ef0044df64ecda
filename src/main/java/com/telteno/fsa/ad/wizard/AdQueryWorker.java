/*
 * Runs owner.enumDomain for one domain on a SwingWorker background thread and keeps either the
 * resulting root item or the LdapException it threw, for the caller to read afterwards.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.fsa.ad.ldap.LdapException;
import com.telteno.fsa.ad.ldap.LdapItem;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

class AdQueryWorker extends SwingWorker {
    private final Wizard owner;
    private LdapItem root = null;
    private LdapException except = null;
    private String domain;

    public AdQueryWorker(String domain, Wizard owner) {
        this.domain = domain;
        this.owner = owner;
    }

    public LdapItem getRoot() {
        return root;
    }

    public LdapException getException() {
        return except;
    }

    /**
     * Requests cancellation with interruption, then calls get; every exception get may throw is
     * ignored.
     */
    public void cancelAndWait() {
        super.cancel(true);
        try {
            super.get();
        } catch (CancellationException ce) {
        } catch (InterruptedException ie) {
        } catch (ExecutionException ee) {
        }
    }

    @Override
    protected Object doInBackground() throws Exception {
        try {
            root = owner.enumDomain(domain);
        } catch (LdapException e) {
            // Only LdapException is caught and stored; the background result itself is always
            // null.
            except = e;
        }

        return null;
    }
}
