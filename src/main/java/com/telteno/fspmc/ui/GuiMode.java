/*
 * Builds and runs one configured GUI mode inside the main window. createViews reads the mode
 * definition's DOM and turns each recognized child of "views" into a view. createUi puts each view
 * in a tab and lays out the toolbar, domain tree, tabs, a hidden message panel and the footer.
 * initUi then initializes the views, selects a tab and, when starting, restores window geometry
 * from session properties. These three calls must run in that order, since each uses fields the
 * previous one fills. The selected tab is not held in a field: its index lives in the
 * mode-suffixed properties store under "fsa.ui.av.currentView", and dispose writes layout and
 * maximized state back to the session manager.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.FToolBar;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.util.FallbackPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.PropertiesStoreProxy;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.advanced.status.StatusView;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.av.operations.OperationsView;
import com.telteno.fspmc.ui.av.settings.SettingsView;
import com.telteno.fspmc.ui.av.status.AVStatusView;
import com.telteno.fspmc.ui.av.summary.SummaryView;
import com.telteno.fspmc.ui.hostmessage.alert.AlertView;
import com.telteno.fspmc.ui.hostmessage.avreport.ScanningReportView;
import com.telteno.fspmc.ui.installation.InstallationView;
import com.telteno.fspms.api.domain.Domain;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 *
 * During GUI operation, this class is for the most part stateless.
 * It doesn't keep references to the current domain or policy and looks
 * up the current view from its properties store.
 */
public final class GuiMode {

    /**
     * Becomes true only as the last step of initUi and never returns to false.
     */
    private boolean inited = false;

    protected final FspmcApi fspmc;
    protected final FFrame   mainWindow;

    /**
     * Added to the main window only by initUi when starting and removed in dispose, so while
     * attached it writes the bounds to the session manager on every resize or move.
     */
    private final ComponentListener mainWindowBoundsSaver;

    private final GuiModeDefinition modeDef;

    /**
     * Stays null unless createViews finds a "virus-db" child, so callers of the getter must handle
     * null.
     */
    private List<String> virusDbSeriesNames = null;

    /**
     * The list order is the tab order built in createProductPane, so a list index is also a tab
     * index and the stored current-view number.
     */
    private final List<FspmcView>        views   = new ArrayList<>(8);
    /**
     * Keyed by view id; two views with the same id both stay in the list, but only the later one
     * can be found by id.
     */
    private final Map<String,FspmcView>  idToView= new HashMap<>(16);

    private FPanel  mainPanel = null;

    private FSplitPane  splitPanel        = null;
    private FSplitPane  verticalSplitPanel= null;

    private JComponent  messagePanel  = null;
    private FTabbedPane productPanel  = null;

    /**
     * Cleared briefly while setMessageViewVisible updates the menu check box, so a call back into
     * that method during the update does nothing.
     */
    private boolean enableMessageViewMenuAction = true;

    /**
     * Properties store for this GUI mode. Property names are suffixed with the mode id,
     * falling back to the session manager's properties.
     */
    private final PropertiesStore properties;

    protected GuiMode (FspmcApi fspmc, FFrame mainWindow, GuiModeDefinition mode)
    {
        this.fspmc 		= fspmc;
        this.mainWindow = mainWindow;
        modeDef         = mode;

        mainWindowBoundsSaver = new ComponentAdapter() {
            public void componentResized (ComponentEvent e) { saveMainWindowBounds(); }
            public void componentMoved   (ComponentEvent e) { saveMainWindowBounds(); }
        };

        // Names are suffixed with the mode id, so for a mode id "av" the key
        // "fsa.ui.av.currentView" is stored as "fsa.ui.av.currentView.av". unmapName reverses this
        // and returns null for names without the suffix. The plain session manager is passed as
        // the second store.
        properties= new FallbackPropertiesStore(new PropertiesStoreProxy(fspmc.getSessionManager()) {
            protected String mapName (String name)
            {
                return name + '.' + modeDef.getId();
            }

            protected String unmapName (String name)
            {
                final String suffix = '.' + modeDef.getId();

                if (name.endsWith(suffix))
                    return name.substring(0, name.length() - suffix.length());
                else
                    return null;
            }
        }, fspmc.getSessionManager());
    }

    /**
     * Returns the properties store for this GUI mode.
     */
    public PropertiesStore getPropertiesStore ()
    {
        return properties;
    }

    public GuiModeDefinition getGuiModeDefinition ()
    {
        return modeDef;
    }

    /**
     * Null when the mode definition has no "virus-db" element.
     */
    public List<String> getVirusDbSeriesNames ()
    {
        return virusDbSeriesNames;
    }

    public String getName ()
    {
        return modeDef.getName();
    }

    /**
     * Call once, before createUi: each call appends to the list and map again.
     */
    public void createViews ()
    {
        Element rootElement = modeDef.getRootElement();

        Element virusDbElement = DomFacade.getChildByName(rootElement, "virus-db");
        if (virusDbElement != null)
            virusDbSeriesNames = modeDef.getDbSeriesNames(virusDbElement);

        // Elements with unrecognized names give null and are skipped, so they get no tab and no
        // index.
        for (Element viewNode: DomFacade.getChildren(DomFacade.getChildByName(rootElement, "views")))
        {
            FspmcView view= createView(viewNode);

            if (view != null)
            {
                views.add(view);

                idToView.put(view.getId(), view);
            }
        }
    }

    /**
     * Chooses the view class from the element's tag name alone. Each view receives the API, this
     * mode and its own element; any other tag gives null.
     */
    private FspmcView createView (Element viewElement)
    {
        String name = viewElement.getNodeName();

        if ("summary".equals(name))
            return new SummaryView(fspmc, this, viewElement);
        
        if ("settings".equals(name))
            return new SettingsView(fspmc, this, viewElement);
        
        if ("status".equals(name))
            return new AVStatusView(fspmc, this, viewElement);
        
        if ("advanced-settings".equals(name))
            return new PolicyView(fspmc, this, viewElement);
        
        if ("advanced-status".equals(name))
            return new StatusView(fspmc, this, viewElement);

        if ("alerts".equals(name))
            return new AlertView(fspmc, this, viewElement);
        
        if ("reports".equals(name))
            return new ScanningReportView(fspmc, this, viewElement);

        if ("installation".equals(name))
            return new InstallationView(fspmc, this, viewElement);

        if ("operations".equals(name))
            return new OperationsView(fspmc, this, viewElement);

        return null;
    }

    public void createUi ()
    {
        // Must run first because createMainPanel puts productPanel into the split pane and sets
        // its border.
        createProductPane();   // panel with tabs, containing the views
        createMainPanel();     // main panel containing toolbar, product pane, message details, footer
        
        mainWindow.setContentPane(mainPanel);
    }

    private void createProductPane ()
    {
        productPanel = new FTabbedPane(false);

        for (FspmcView view: views)
        {
        	@SuppressWarnings("deprecation")
			JComponent component= view.getComponent();

            // Each view sits alone in the center of its own content pane, so tab i always shows
            // views.get(i).
            PlainDialog.ContentPane contentPane= new PlainDialog.ContentPane(new BorderLayout());

            contentPane.add(component, BorderLayout.CENTER);

            productPanel.addTab(view.getTabName(), contentPane);
        }
    }

    private void createMainPanel ()
    {
        // All four pieces come from the GUI manager; this mode only arranges them.
        messagePanel  = fspmc.getGuiManager().getMessageView().getContainer();
        FToolBar  toolbar = fspmc.getGuiManager().getToolbarView().getContainer();
        JComponent   footer  = fspmc.getGuiManager().getFooter();

        JComponent     domainTree  = fspmc.getGuiManager().getPolicyDomainView().getComponent();

        // A 2-pixel top margin shared by the tree, the tabs and the message panel.
        Border topMarginBorder= BorderFactory.createEmptyBorder(2, 0, 0, 0);

        domainTree .setBorder(topMarginBorder);
        productPanel.setBorder(topMarginBorder);
        messagePanel.setBorder(topMarginBorder);

        splitPanel= new FSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, true, domainTree, productPanel);

        // the message panel is added as bottom component when it is shown
        verticalSplitPanel = new FSplitPane(
                JSplitPane.VERTICAL_SPLIT, true, splitPanel, null);
        // A resize weight of 1.0 gives all extra height to the top split. The message panel
        // therefore keeps its height when the window grows, and a divider size of 0 hides the
        // divider while the bottom is empty.
        verticalSplitPanel.setResizeWeight(1.0);
        verticalSplitPanel.setDividerSize(0);

        // Zero minimum sizes let the dividers move right to the edge, hiding a panel entirely.
        Dimension d = new Dimension(0,0);

        productPanel.setMinimumSize(d);
        messagePanel.setMinimumSize(d);

        // The panel starts hidden and is only put into the vertical split by
        // setMessageViewVisible.
        messagePanel.setVisible(false);

        mainPanel = new FPanel(new BorderLayout());

        mainPanel.add(toolbar,              BorderLayout.NORTH);
        mainPanel.add(verticalSplitPanel,   BorderLayout.CENTER);
        mainPanel.add(footer,               BorderLayout.SOUTH);
    }

    public void initUi (boolean starting)
    {
        // Registered before the first selection so that user tab clicks also go through
        // setCurrentViewIndex, which stores the index and fires the view-change events.
        initViewChangeNotification();

        Element viewsElement= DomFacade.getChildByName(modeDef.getRootElement(), "views");

        // Each view receives the child of "views" whose tag equals its id.
        for (FspmcView view: views)
            view.initUi( DomFacade.getChildByName(viewsElement, view.getId()) );

        initViewSelection(starting);

        if (starting)
        {
            SessionManagerPrv sessionManager= fspmc.getSessionManager();

            int x= sessionManager.getIntProperty("fsa.ui.mainWindow.x");
            int y= sessionManager.getIntProperty("fsa.ui.mainWindow.y");
            int w= sessionManager.getIntProperty("fsa.ui.mainWindow.width");
            int h= sessionManager.getIntProperty("fsa.ui.mainWindow.height");

            // A stored width of 0 is treated as no saved geometry, so the window is packed to its
            // preferred size instead.
            if (w == 0)
            {
                mainWindow.pack();
            } else
            {
                // clamp the stored bounds to the current screen
                GraphicsEnvironment localGraphicsEnvironment= GraphicsEnvironment.getLocalGraphicsEnvironment();
                Rectangle maximumWindowBounds= localGraphicsEnvironment.getMaximumWindowBounds();

                // Clamping keeps the window reachable. With a 1920-pixel-wide screen, x = 2000
                // becomes 1870, leaving the left edge 50 pixels on screen, and a negative x
                // becomes 0. A width of 2500 becomes 1920, although x plus width may still pass
                // the edge.
                if (x < 0)
                {
                    x= 0;
                } else
                if (x >= maximumWindowBounds.width)
                {
                    x= maximumWindowBounds.width-50;
                }

                if (y < 0)
                {
                    y= 0;
                } else
                if (y >= maximumWindowBounds.height)
                {
                    y= maximumWindowBounds.height-50;
                }

                if (w > maximumWindowBounds.width)
                {
                    w= maximumWindowBounds.width;
                }

                if (h > maximumWindowBounds.height)
                {
                    h= maximumWindowBounds.height;
                }

                mainWindow.setBounds(x, y, w, h);
            }

            boolean maximizedVertically  = sessionManager.getBooleanProperty("fsa.ui.mainWindow.maximized.vert");
            boolean maximizedHorizontally= sessionManager.getBooleanProperty("fsa.ui.mainWindow.maximized.horiz");

            // A bit mask that starts at NORMAL and gains one flag for each stored maximized
            // direction.
            int  state= FFrame.NORMAL;

            if (maximizedVertically)
                state|= FFrame.MAXIMIZED_VERT;
            if (maximizedHorizontally)
                state|= FFrame.MAXIMIZED_HORIZ;

            if (state != FFrame.NORMAL)
            {
                // addNotify makes the frame displayable before the maximized state is applied.
                mainWindow.addNotify();

                 mainWindow.setExtendedState(state);
            }

            // Attached only at start, after the bounds are set.
            mainWindow.addComponentListener(mainWindowBoundsSaver);
        }

        // Runs for both starting and non-starting calls; the vertical divider is restored later,
        // in setMessageViewVisible.
        restoreDividerLocations();

        inited= true;
    }

    private void initViewSelection (boolean starting)
    {
        int currentViewIndex;

        // At start, a root domain with no children opens the "installation" view if one exists;
        // otherwise the first tab opens.
        if (starting)
        {
            Domain rootDomain= fspmc.getDomainManager().getRootDomain();

            FspmcView installationView= getViewById("installation");

            if ( (!rootDomain.hasChildren()) && (installationView != null) )
                currentViewIndex= views.indexOf(installationView);
            else
                currentViewIndex= 0;
        } else
        {
                // Otherwise the index last stored in the mode's properties is selected again.
                currentViewIndex= properties.getIntProperty("fsa.ui.av.currentView");
        }

        setCurrentViewIndex(currentViewIndex);
    }
    
    private void initViewChangeNotification ()
    {
        productPanel.addChangeListener(new ChangeListener() {
            @Override
			public void stateChanged (ChangeEvent e)
            {
                setCurrentViewIndex(productPanel.getSelectedIndex());
            }
        });
    }
    
    /**
     * Wraps the selection in viewChanging and viewChanged events and stores the index, which is
     * the only record of the current view.
     */
    private void setCurrentViewIndex (int currentViewIndex)
    {
        fspmc.getGuiManager().fireViewChanging();

        productPanel.setSelectedIndex(currentViewIndex);
        properties.setIntProperty("fsa.ui.av.currentView", currentViewIndex);

        fspmc.getGuiManager().fireViewChanged();
    }

    private void restoreDividerLocations ()
    {
        SessionManagerPrv sessionManager= fspmc.getSessionManager();

        int dividerLocation= sessionManager.getIntProperty("fsa.ui.domainProportion");

        splitPanel.setDividerLocation(dividerLocation);
    }

    final boolean isInited ()
    {
        return inited;
    }

    public void setMessageViewVisible (boolean messageViewVisible)
    {
        // Does nothing while the menu is being synced, before createMainPanel has run, or when the
        // panel is already in the requested state.
        if (enableMessageViewMenuAction)
        {
            if ( (mainPanel != null) && (messageViewVisible != messagePanel.isVisible()) )
            {
                if (messageViewVisible)
                {
                    messagePanel.setVisible(true);
                    verticalSplitPanel.setDividerSize(5);

                    // Height is 0 before the first layout, so the stored split height is used in
                    // its place.
                    int verticalSplitHeight= verticalSplitPanel.getHeight();
                    if (verticalSplitHeight <= 0)
                        verticalSplitHeight= fspmc.getSessionManager().getIntProperty("fsa.ui.verticalSplit.height");
					
                    // Keeps at least 50 pixels on each side of the divider when possible. With a
                    // split height of 600 and a stored message height of 200, the divider goes to
                    // 400. A message height of 580 gives 20, raised to 50. A message height of 20
                    // gives 580, lowered to 550. With a split height of 40 and message height 0:
                    // 40 drops to -10, then becomes 40/2 = 20.
                    int messageDividerLocation= verticalSplitHeight-
                          fspmc.getSessionManager().getIntProperty("fsa.ui.messageView.height");

                    if ( (verticalSplitHeight >= 50) && (messageDividerLocation < 50) )
                        messageDividerLocation= 50;
                    if ( (verticalSplitHeight >= messageDividerLocation) && ((verticalSplitHeight-messageDividerLocation) < 50) )
                        messageDividerLocation= verticalSplitHeight-50;
                    if (messageDividerLocation < 50)
                        messageDividerLocation= verticalSplitHeight/2;

                    verticalSplitPanel.setBottomComponent(messagePanel);
                    verticalSplitPanel.setDividerLocation(messageDividerLocation);
                } else
                {
                    // Heights are stored on hide so the next show, or a later session, can restore
                    // the divider.
                    fspmc.getSessionManager().setIntProperty("fsa.ui.messageView.height", verticalSplitPanel.getHeight()-verticalSplitPanel.getDividerLocation());
                    fspmc.getSessionManager().setIntProperty("fsa.ui.verticalSplit.height",  verticalSplitPanel.getHeight());

                    verticalSplitPanel.setDividerSize(0);
                    messagePanel.setVisible(false);
                }

                // The flag is cleared before setting the check box state and set again afterwards.
                enableMessageViewMenuAction= false;
                ((JCheckBoxMenuItem)fspmc.getGuiManager().getMenuItem("View.Message")).setState(messageViewVisible);
                enableMessageViewMenuAction= true;
            }
        }
    }

    /**
     * Saves the policy being edited in the current view.
     */
    public void savePolicyBeingEdited ()
    {
        // Does nothing when the stored index matches no view.
        FspmcView currentView= getCurrentAvView();

        if (currentView != null)
            currentView.savePolicyBeingEdited();
    }

    private void saveMainWindowBounds ()
    {
        int state= mainWindow.getExtendedState();

        // Saves only in NORMAL state, so a maximized or iconified size never overwrites the
        // restorable geometry.
        if (state == FFrame.NORMAL)
        {
            SessionManagerPrv sessionManager= fspmc.getSessionManager();

            sessionManager.setIntProperty("fsa.ui.mainWindow.x",      mainWindow.getX());
            sessionManager.setIntProperty("fsa.ui.mainWindow.y",      mainWindow.getY());
            sessionManager.setIntProperty("fsa.ui.mainWindow.width",  mainWindow.getWidth());
            sessionManager.setIntProperty("fsa.ui.mainWindow.height", mainWindow.getHeight());
        }
    }

    public void dispose ()
    {
        // Saves the horizontal divider that restoreDividerLocations reads back.
        fspmc.getSessionManager().setIntProperty("fsa.ui.domainProportion", splitPanel.getDividerLocation());

        // Message heights are saved only when visible; when hidden they were already saved by
        // setMessageViewVisible.
        if (messagePanel.isVisible())
        {
            fspmc.getSessionManager().setIntProperty("fsa.ui.messageView.height", verticalSplitPanel.getHeight()-verticalSplitPanel.getDividerLocation());
            fspmc.getSessionManager().setIntProperty("fsa.ui.verticalSplit.height",  verticalSplitPanel.getHeight());
        }

        for (FspmcView view: views)
            view.dispose();

        int state= mainWindow.getExtendedState();

        // Each direction is tested on its own bit and saved for the next start of initUi.
        boolean maximizedVertically  = (state & FFrame.MAXIMIZED_VERT) != FFrame.NORMAL;
        boolean maximizedHorizontally= (state & FFrame.MAXIMIZED_HORIZ) != FFrame.NORMAL;

        SessionManagerPrv sessionManager= fspmc.getSessionManager();

        sessionManager.setBooleanProperty("fsa.ui.mainWindow.maximized.vert",  maximizedVertically);
        sessionManager.setBooleanProperty("fsa.ui.mainWindow.maximized.horiz", maximizedHorizontally);

        mainWindow.removeComponentListener(mainWindowBoundsSaver);
    }
    
    public FspmcView getCurrentView ()
    {
        return getCurrentAvView();
    }

    public void setCurrentView (FspmcView view)
    {
    	// The check fails only for null; views not in the list give index -1 and are ignored.
    	if (view instanceof FspmcView)
    	{
	        int index= views.indexOf(view);
	
	        if (index != -1)
	            setCurrentViewIndex(index);
    	}
    }

    public String getCurrentViewId ()
    {
        FspmcView currentAvView= getCurrentAvView();

            return ((currentAvView != null) ? currentAvView.getId() : null);
    }

    public String getCurrentViewItem ()
    {
        FspmcView currentAvView= getCurrentAvView();

            return ((currentAvView != null) ? currentAvView.getCurrentItem(): null);
    }

    private FspmcView getCurrentAvView ()
    {
        // Reads the stored index back. A value outside 0 to views.size() - 1, such as -1 or any
        // index in an empty list, gives null.
        int  index= properties.getIntProperty("fsa.ui.av.currentView");

        if ( (index >= 0) && (index < views.size()) )
        {
            return views.get(index);
        } else
        {
            return null;
        }
    }

    public FspmcView getViewById (String viewId)
    {
        return idToView.get(viewId);
    }

    public boolean locateOid (String oid, int rowIndex)
    {
        // Views are asked in tab order, and the first one that reports a match stops the search.
        for (FspmcView view: views)
        {
            if (view.locateOid(oid, rowIndex))
                return true;
        }

        return false;
    }

    public void navigateTo (String viewId, String viewItem)
    {
    	// An unknown id does nothing. The view is selected first and then given the item, but only
    	// when the item is not null.
    	FspmcView view= getViewById(viewId);

        if (view != null)
        {
            setCurrentView(view);

            if (viewItem != null)
                view.setCurrentItem(viewItem);
        }
    }
}
