/*
 * Implements GUIManagerPrv with no user interface behind it. Calls that need a window, dialog,
 * menu, selection list or MIB throw UnsupportedOperationException. Progress and status reporting
 * do nothing, registerOids is empty, and startInfiniteProgress and getSelectedDomain return null.
 * Code that only reports progress can therefore run against it unchanged, but any call that
 * prompts the user fails at once.
 */
package com.telteno.fsa.ui;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.awt.FFrame;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspmc.ui.CustomAction;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.Dialog;
import java.net.URI;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class NullGUIManager implements GUIManagerPrv {
    
    private SessionManagerPrv sessionManager;
    
    private DomainManager domainManager;

    @Inject
    public void setSessionManager(SessionManagerPrv sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Inject
    public void setDomainManager(DomainManager domainManager) {
        this.domainManager = domainManager;
    }

    /**
     * Has no effect, so nothing is registered while this manager is in use.
     */
    public void registerOids() {
    }

    /**
     * Like most methods here, this throws unconditionally. UnsupportedOperationException is
     * unchecked, so the compiler does not warn callers.
     */
    public FFrame getMainWindow() {
        throw new UnsupportedOperationException();
    }

    public String getCurrentGuiModeId() {
        throw new UnsupportedOperationException();
    }

    public boolean isAdvancedGuiMode() {
        throw new UnsupportedOperationException();
    }

    public String getMessageBoxTitle() {
        throw new UnsupportedOperationException();
    }

    /**
     * Even plain info, error and warning messages throw, so an error path that reports through
     * this manager ends in UnsupportedOperationException instead of a message.
     */
    public void showInfoMessage(Object content) {
        throw new UnsupportedOperationException();
    }

    public void showErrorMessage(Object content) {
        throw new UnsupportedOperationException();
    }

    public void showWarningMessage(Object content) {
        throw new UnsupportedOperationException();
    }

    /**
     * No default answer is ever given here, because every askConfirmation and userConfirmed
     * overload throws.
     */
    public int askConfirmation(Object content) {
        throw new UnsupportedOperationException();
    }

    public int askConfirmation(Object content, int optionType) {
        throw new UnsupportedOperationException();
    }

    public int askConfirmation(Object content, int optionType, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    public boolean userConfirmed(Object content) {
        throw new UnsupportedOperationException();
    }

    public boolean userConfirmed(Object content, int optionType) {
        throw new UnsupportedOperationException();
    }

    public boolean userConfirmed(Object content, int optionType, int messageType) {
        throw new UnsupportedOperationException();
    }

    public int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
        throw new UnsupportedOperationException();
    }

    public int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, boolean inSeparateThread) {
        throw new UnsupportedOperationException();
    }

    public int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, boolean inSeparateThread, boolean isUserInduced) {
        throw new UnsupportedOperationException();
    }

    public int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, boolean inSeparateThread, boolean isUserInduced, Dialog[] monitoredDialog) {
        throw new UnsupportedOperationException();
    }

    public void openInBrowser(URI uri) {
        throw new UnsupportedOperationException();
    }

    public void addCustomAction(CustomAction action) {
        throw new UnsupportedOperationException();
    }

    public JMenuItem getMenuItem(String actionCommand) {
        throw new UnsupportedOperationException();
    }

    public AbstractButton getToolbarButton(String actionCommand) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a null handle. The finish, cancel and increment methods below ignore their argument,
     * so passing this null back to them does nothing.
     */
    public Object startInfiniteProgress(String progressTitle) {
        return null;
    }

    public Object startInfiniteProgress(String progressTitle, int period) {
        return null;
    }

    public void finishProgress(Object utiliterProgressID) {
        
    }

    public void cancelProgress(Object utiliterProgressID) {
        
    }

    public void incProgress(Object utiliterProgressID) {
        
    }

    public void showStatus(String message) {
        
    }

    public void locateOid(Domain domain, String oidName, int row, boolean isSwitchToExpertGuiMode) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null rather than throwing, unlike getSelectedDomains and the other selection methods
     * below, so only this single form can be called here without an exception.
     */
    public Domain getSelectedDomain() {
        return null;
    }

    public List<Domain> getSelectedDomains() {
        throw new UnsupportedOperationException();
    }

    public List<Host> getHostsUnderSelectedDomains() {
        throw new UnsupportedOperationException();
    }

    public List<Domain> getSelectedDomainsWithoutDescendants() {
        throw new UnsupportedOperationException();
    }

    public void setSelectedDomains(Collection<? extends Domain> domains) {
        throw new UnsupportedOperationException();
    }

    public int getCurrentMibVersion(MIB mib) {
        throw new UnsupportedOperationException();
    }
    
    public PolicyDomainTreeModel getDomainTreeModel() {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not declared in GUIManagerPrv, so it is reachable only through a
     * NullGUIManager reference, and it throws like the rest.
     */
    public void distributePolicies() {
        throw new UnsupportedOperationException();
    }
}
