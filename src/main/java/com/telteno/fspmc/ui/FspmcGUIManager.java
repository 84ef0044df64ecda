/*
 * Declares the main GUI controller contract, extending GUIManagerPrv with window and look-and-feel
 * setup, access to the main panes, view switching with navigation history, display preferences and
 * policy editing actions. It also nests DelayedSelectionListener, a marker type for domain tree
 * selection listeners.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.Footer;
import com.telteno.common.style.FontSpec;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.common.MenuView;
import com.telteno.fspmc.ui.common.ToolbarView;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;
import com.telteno.fspmc.ui.common.message.MessageView;
import com.telteno.fspms.api.domain.Domain;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.event.TreeSelectionListener;

public interface FspmcGUIManager extends GUIManagerPrv {

    void initMainFrame();

    void initLookAndFeel();

    void createUi();

    void initUi();

    void showUi();


    void setMainWindow(FFrame mainWindow);

    PolicyDomainView getPolicyDomainView();

    ToolbarView getToolbarView();

    MenuView getMenuView();

    Footer getFooter();

    MessageView getMessageView();


    /**
     * FspmcView registers a listener here in initUi and removes it in dispose; fireViewChanging
     * and fireViewChanged reach its viewChanging and viewChanged hooks.
     */
    void addViewListener(ViewListener listener);

    void removeViewListener(ViewListener listener);

    void fireViewChanging();

    void fireViewChanged();

    void fireViewItemChanged();

    void setCurrentView(FspmcView view);

    FspmcView getViewById(String viewId);

    /**
     * FspmcView.isCurrentView compares its own getId with this value, so view ids must match
     * exactly.
     */
    String getCurrentViewId();

    String getCurrentViewItem();

    void navigateTo(String viewId, Collection<? extends Domain> domains, String item, String path, boolean addToHistory);

    boolean isNextHistoryPointAvailable();

    boolean isPreviousHistoryPointAvailable();


    FontSpec getFontSpec();

    FontSpec getDefaultFontSpec();

    /**
     * Font, look-and-feel and language each have a getter, a default getter and a setter that
     * returns a boolean.
     */
    boolean setFontSpec(FontSpec fontSpec);

    List<UIManager.LookAndFeelInfo> getAvailableSupportedLookAndFeels();

    UIManager.LookAndFeelInfo getLookAndFeelInfo();

    UIManager.LookAndFeelInfo getDefaultLookAndFeelInfo();

    boolean setLookAndFeelInfo(UIManager.LookAndFeelInfo lookAndFeelInfo);

    boolean isEnglishLanguage();

    boolean isEnglishLanguageByDefault();

    boolean setEnglishLanguage(boolean english);


    void setMessageViewVisible(boolean visible);

    void updateActionStates();

    void savePolicyBeingEdited();

    void distributePolicies();

    void discardPolicies();


    Map<String, GuiModeDefinition> getGuiModes();


    void highlightImportNewHostsButton(boolean highlight);

    /**
     * Adds no methods; FspmcView registers instances through
     * PolicyDomainView.addDelayedSelectionListener, so this type keeps them apart from plain tree
     * selection listeners.
     */
    interface DelayedSelectionListener extends TreeSelectionListener {
    }
}
