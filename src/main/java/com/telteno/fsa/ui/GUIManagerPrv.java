/*
 * Declares access to the main window and current mode, message and confirmation dialogs, menu and
 * toolbar lookup by action command, progress and status reporting, and domain selection. Progress
 * calls form a sequence: a start method returns an Object handle, which is later passed to the
 * increment, finish or cancel method.
 */
package com.telteno.fsa.ui;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.awt.FFrame;
import com.telteno.fspmc.ui.CustomAction;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.Dialog;
import java.net.URI;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Interface for private internal method of GUIManager communication
 * with GUI Mode.
 */
public interface GUIManagerPrv {
    
    /**
     * Interface fields are implicitly public, static and final, so this constant is shared by
     * every implementation.
     */
    static final String ADVANCED_MODE = "<advanced>";  //GUI mode Ids.

    void registerOids();
    
    FFrame getMainWindow();

    String getCurrentGuiModeId();

    boolean isAdvancedGuiMode();
    
    String getMessageBoxTitle();
    
    void showInfoMessage(Object content);

    void showErrorMessage(Object content);

    void showWarningMessage(Object content);

    /**
     * askConfirmation returns an int, while userConfirmed returns a boolean for the same content.
     * The third int is a defaultValue here but a messageType for userConfirmed, so the overloads
     * are not interchangeable.
     */
    int askConfirmation(Object content);
    
    int askConfirmation(Object content, int optionType);

    int askConfirmation(Object content, int optionType, int defaultValue);
    
    boolean userConfirmed(Object content);

    boolean userConfirmed(Object content, int optionType);

    boolean userConfirmed(Object content, int optionType, int messageType);
    
    /**
     * Parameters follow the order of JOptionPane.showOptionDialog after its parent component, and
     * each longer overload appends one argument.
     */
    int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue);
    
    int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, boolean inSeparateThread);
    
    int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, boolean inSeparateThread, boolean isUserInduced);

    int showOptionDialog(Object message, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, boolean inSeparateThread, boolean isUserInduced, Dialog[] monitoredDialog);
    
    public void openInBrowser(URI uri);
    
    // methods table modules can use to manipulate gui
    void addCustomAction(CustomAction action);
    /**
     * Both lookups take an action command string, such as the constants in ActionCommands.
     */
    JMenuItem getMenuItem(String actionCommand);
    AbstractButton getToolbarButton(String actionCommand);
    
    public Object startInfiniteProgress(String progressTitle);
    public Object startInfiniteProgress(String progressTitle, int period);
    public void finishProgress(Object utiliterProgressID);
    public void cancelProgress(Object utiliterProgressID);
    public void incProgress(Object utiliterProgressID);
    public void showStatus(String message);
    
    public void locateOid(Domain domain, String oidName, int row, boolean isSwitchToExpertGuiMode);
    
        
    /**
     * NullGUIManager answers getSelectedDomain with null but throws from the list forms below, so
     * callers that may get that implementation can use only the single form.
     */
    public Domain getSelectedDomain();    
    public List<Domain> getSelectedDomains();
    public List<Host> getHostsUnderSelectedDomains();
    public List<Domain> getSelectedDomainsWithoutDescendants();
    public void setSelectedDomains(Collection<? extends Domain> domains);
    
    public PolicyDomainTreeModel getDomainTreeModel();

    public int getCurrentMibVersion(MIB mib);
}
