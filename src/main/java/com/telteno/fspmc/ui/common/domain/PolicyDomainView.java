/*
 * Builds and drives the domain tree panel, a disabled single-tab pane around a scrollable FTree
 * whose nodes are Domain objects (hosts and composite domains). The constructor only builds the
 * widgets; init must then run once to hook the main menu and toolbar commands, build the context
 * menu, install the tree model and attach the listeners, and restoreUiState needs the state keeper
 * that init creates. Tree selection changes reach the delayed selection listeners either at once,
 * while selection is set programmatically, or through a 100 ms one-shot timer. Edit commands (new
 * domain or host, properties, find, cut and paste, delete, policy export) go through the
 * DomainManager and then refresh the affected nodes through the tree model. Cut domain IDs live in
 * the shared DomainClipboard, which the icon customizer also reads to draw cut icons.
 */
package com.telteno.fspmc.ui.common.domain;

import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.awt.AbstractTreeObjectRenderingCustomizerWrapper;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.io.ByteArray;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.time.SystemTime;
import com.telteno.fsa.SessionAdapter;
import com.telteno.fsa.SessionListener;
import com.telteno.fsa.ad.wizard.ImportADWizard;
import com.telteno.fsa.domain.AddDomainsOperation;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainTreeOperationException;
import com.telteno.fsa.domain.HostConnectionStatusEvent;
import com.telteno.fsa.domain.HostConnectionStatusListener;
import com.telteno.fsa.domain.UpdateDomainsOperation;
import com.telteno.fsa.policy.PolicyExportException;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.AbstractCustomAction;
import com.telteno.fspmc.ui.CustomAction;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.common.MenuView;
import com.telteno.fspmc.ui.common.domain.dialogs.DomainPropertiesDialog;
import com.telteno.fspmc.ui.common.domain.dialogs.HostPropertiesDialog;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.PolicyFileGenerationException;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.springframework.remoting.RemoteAccessException;

/**
 * Controller of the domain tree.
 */
public final class PolicyDomainView {

    /**
     * Session property holding the directory of the last policy export.
     */
    private static final String LAST_POLICY_EXPORT_DIR_PROPERTY = "fsa.policy.exportBPF.dir";
        
    /**
     * List of listeners to be called when selection in the domain tree changes.
     */
    private final List<FspmcGUIManager.DelayedSelectionListener> delayedSelectionListeners = new CopyOnWriteArrayList<FspmcGUIManager.DelayedSelectionListener>();        
    
    /**
     * Source of the domain manager, session manager, GUI manager and bean factory used throughout.
     */
    private final FspmcApi fspmc;
    private final DomainManager domainManager;
    
    /**
     * Created in createUi and later handed to the DomainTreeStateKeeper, so it must exist before
     * addUpdatingListeners runs.
     */
    private FScrollPane domainTreeScrollPane;
    
    /**
     * A tree of domains, sub domains, and hosts.
     */
    private final FTree domainTree = new FTree();
    
    /**
     * Null until init calls initTreeModel; every listener that fires node changes reads this
     * field.
     */
    private PolicyDomainTreeModel treeModel;
    
    /**
     * The tabbed pane built in createUi and returned by getComponent.
     */
    private JComponent component;
    
    /**
     * Whether selection changes are passed to the delayed selection listeners immediately
     * instead of through the timer. Set while the selection is changed programmatically.
     */
    private boolean updateImmediately = false;
    
    /**
     * Timer used to delay the selection changes.
     */
    private Timer delayedSelectionTimer;
    
    /**
     * Tree selection event which is delayed. It may be null.
     */
    private TreeSelectionEvent delayedSelectionEvent;
    
    /**
     * Indicates whether the current session is in read only mode. Some operations are disabled in the read only mode.
     */
    private final boolean isReadOnlyMode;
    
    /**
     * Context menu (pop up menu)
     */    
    private FPopupMenu contextMenu;
    
    // Context menu items
    private FMenuItem editCut;
    /**
     * Created in initContextMenu and present in both modes.
     */
    private FMenuItem editFind;    
    /**
     * This and the other editing items below stay null in read-only mode, so updateContextMenu
     * touches them only after checking that mode.
     */
    private FMenuItem editPaste;

    private FMenuItem editDelete;

    private FMenuItem editAutodiscoverHosts;
    private FMenuItem editImportNewHosts;
    private FMenuItem editPushInstall;
    private FMenuItem editNewDomain;
    private FMenuItem editNewHost;
    private FMenuItem editProperties;

    private FMenuItem editExport;

    private FMenuItem editImportAdDomains;
    
    /**
     * Installed in the tree's ActionMap only outside read-only mode, and null otherwise.
     */
    private Action cutAction;
    private Action pasteAction;
    
    /**
     * Shared with other views; it holds the IDs of the domains currently cut and is read when
     * icons are drawn.
     */
    private final DomainClipboard domainClipboard;
    
    /**
     * Created in addUpdatingListeners; restoreUiState dereferences it, so init must come first.
     */
    private DomainTreeStateKeeper domainTreeStateKeeper;
    
    /**
     * Non-null once restoreUiState has registered its save-on-exit listener, which keeps repeated
     * calls from adding it again.
     */
    private SessionListener sessionListener = null;
    
    /**
     * Creates a new instance of <code>PolicyDomainView</code>.
     * @param fspmc FSPMC API object
     * @param renderingCustomizer object customizing domain tree nodes
     * @param domainClipboard cut/paste domain clipboard
     */
    public PolicyDomainView(FspmcApi fspmc,
             TreeObjectRenderingCustomizer renderingCustomizer,
             DomainClipboard domainClipboard) {
        
        this.fspmc = fspmc;
        this.domainManager = fspmc.getDomainManager();
        // Read once here; initContextMenu and updateContextMenu ask the session manager again
        // instead of using this field.
        this.isReadOnlyMode = fspmc.getSessionManager().isReadOnlyMode();
        this.domainClipboard = domainClipboard;                
        
        // Only the widgets are built here; the model and listeners are attached later by init.
        createUi(renderingCustomizer);
    }
    
    /**
     * Step order matters: addUpdatingListeners passes treeModel to the state keeper and its
     * listeners call it, so initTreeModel must run before it. Each call registers a fresh set of
     * listeners, so init is meant to run once.
     */
    public void init() {
        addCommandListeners();
        initContextMenu();
        
        initTreeModel();
        
        addUpdatingListeners();
    }
    
    private void initTreeModel() {
        // The model is built over the domain manager, which supplies the Domain nodes the rest of
        // the class casts paths to.
        this.treeModel = new PolicyDomainTreeModel(domainManager);        
        domainTree.setModel(treeModel);
    }
    
    @SuppressWarnings("boxing")
    private void createUi(TreeObjectRenderingCustomizer renderingCustomizer) {
        // Row height is fitted to the tallest icon the domain renderer can return, so every row
        // has the same height.
        domainTree.setRowHeightToFitIcon(DomainRenderingCustomizer.getDomainTreeMaxIconHeight());
        domainTree.setShowsRootHandles(true);
        domainTree.setAutoscrolls(true);
        // Wraps the given customizer and changes only the icon: a domain that the clipboard
        // reports as cut gets a cut variant of its usual icon.
        domainTree.setTreeObjectRenderingCustomizer(new AbstractTreeObjectRenderingCustomizerWrapper(renderingCustomizer) {
            // Cut icons cached by their original icon
            private final Map<Icon, Icon> cutIcons = new HashMap<Icon, Icon>(32);
            
            // Always asks the wrapped customizer first, so the cut look is layered over whatever
            // icon it picks.
            @Override
            public Icon getObjectIcon(Object value, int row, boolean expanded) {
                Icon icon = super.getObjectIcon(value, row, expanded);
                return isCut(value) ? getCutIcon(icon) : icon;
            }
            
            // Only Domain values can be cut; any other tree value keeps its icon.
            private boolean isCut(Object value) {
                if (value instanceof Domain) {
                    Domain domain = (Domain) value;
                    return domainClipboard.isCut(domain);
                }
                return false;
            }
            
            // Each distinct source icon is converted once and cached, so the map grows with the
            // number of distinct icons and not with the number of rows.
            private Icon getCutIcon(Icon icon) {
                Icon cutIcon = cutIcons.get(icon);
                if (cutIcon == null) {
                    cutIcon = UiUtils.createCutIcon(domainTree, icon);
                    cutIcons.put(icon, cutIcon);
                }
                return cutIcon;
            }
        });
        domainTreeScrollPane = new FScrollPane(domainTree);
        // The empty border gives the tree 9 pixels of space at the top and 7 on the left, with
        // none at the bottom or right.
        domainTreeScrollPane.setBorder(BorderFactory.createEmptyBorder(9, 7, 0, 0));
        domainTreeScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        FTabbedPane domainPanel = new FTabbedPane(false);
        domainPanel.addTab(ResourceUtils.getResourceString("policyDomains"), domainTreeScrollPane);
        // The only tab is disabled.
        domainPanel.setEnabledAt(0, false); // disable the tab
        // A zero minimum size lets an enclosing layout shrink the panel completely.
        domainPanel.setMinimumSize(new Dimension(0, 0));
        
        component = domainPanel;
    }
    
    /**
     * Add listeners for document-centric commands.
     */    
    private void addCommandListeners() {
        // Connects the main menu and toolbar commands to this view's handlers; all editing
        // commands are skipped in read-only mode.
        FspmcGUIManager guiManager = fspmc.getGuiManager();
        
        // In read-only mode nothing in this block is hooked up, which leaves cutAction and
        // pasteAction null.
        if(!isReadOnlyMode) {
            ActionListener newDomainActionAdapter = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    PolicyDomainView.this.createNewDomain();
                }
            };
            // The same adapter serves both the menu item and the toolbar button, so both create
            // the domain the same way.
            guiManager.getMenuItem("Edit.NewDomain").addActionListener(newDomainActionAdapter);
            guiManager.getToolbarButton("Edit.NewDomain").addActionListener(newDomainActionAdapter);
            
            // Import of domains is added as a custom action instead of being hooked to an existing
            // menu item.
            CustomAction importAdDomainsAction = new AbstractCustomAction(ResourceUtils.getResourceString(MenuView.class, "ImportADDomains"),
                    Style.getCommonMenuIcon("domain"), 
                    Style.getCommonToolBarIcon("domain"),
                    ResourceUtils.getResourceString(MenuView.class, "ImportADDomains.Description"),
                    ResourceUtils.getResourceString(MenuView.class, "ImportADDomains.LongDescription"),
                    ResourceUtils.getResourceString(MenuView.class, "ImportADDomains.InstViewName"),
                    ResourceUtils.getResourceString(MenuView.class, "ImportADDomains.Tooltip"),
                    5) {
                        public void actionPerformed(ActionEvent event) {
                            PolicyDomainView.this.importAdDomains();
                        }
                        // Left empty, so the action never changes its own state.
                        public void updateState() {}
                    };
            // The command key must match the context menu item's command, because the context menu
            // forwards clicks by looking up the main menu item with that same command.
            importAdDomainsAction.putValue(Action.ACTION_COMMAND_KEY, "Edit.ImportAdDomains");
            guiManager.addCustomAction(importAdDomainsAction);
            
            ActionListener newHostActionAdapter = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    PolicyDomainView.this.createNewHost();
                }
            };
            guiManager.getMenuItem("Edit.NewHost").addActionListener(newHostActionAdapter);
            guiManager.getToolbarButton("Edit.NewHost").addActionListener(newHostActionAdapter);
            
            cutAction = new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    PolicyDomainView.this.cutAction();
                }
            };
            // Registering under "cut" in the tree's ActionMap replaces Swing's default cut binding
            // for JTree, so the tree's cut keystroke runs cutAction instead of the transfer
            // handler.
            domainTree.getActionMap().put("cut", cutAction);
            
            guiManager.getMenuItem("Edit.Cut").addActionListener(cutAction);
            guiManager.getToolbarButton("Edit.Cut").addActionListener(cutAction);
            
            pasteAction = new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    PolicyDomainView.this.pasteAction();
                }
            };
            // Likewise replaces the tree's default "paste" action, so the paste keystroke inside
            // the tree moves domains.
            domainTree.getActionMap().put("paste", pasteAction);
            
            guiManager.getMenuItem("Edit.Paste").addActionListener(pasteAction);
            guiManager.getToolbarButton("Edit.Paste").addActionListener(pasteAction);
                    
            guiManager.getMenuItem("Edit.Delete").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    PolicyDomainView.this.deleteDomain();
                }
            });
            
            // Export is offered only outside read-only mode.
            guiManager.getMenuItem("File.ExportPolicy").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    PolicyDomainView.this.exportPolicyFile();
                }
            });
        }
        
        // Find and Properties are hooked in both modes, because they do not change the domain tree
        // by themselves.
        ActionListener findActionAdapter = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PolicyDomainView.this.editFind();
            }
        };
        ActionListener editPropertiesActionAdapter = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PolicyDomainView.this.editProperties();
            }
        };
        
        // Edit menu
        guiManager.getMenuItem("Edit.Find").addActionListener(findActionAdapter);
        guiManager.getMenuItem("Edit.Properties").addActionListener(editPropertiesActionAdapter);
        
        guiManager.getToolbarButton("Edit.Properties").addActionListener(editPropertiesActionAdapter);
        
        // Parent navigation and property editing shortcuts are added in both modes.
        addUpperLevelListeners();
        addEditPropertiesListeners();
    }
    
    /**
     * Add listeners for moving the selection to the parent domain.
     */
    private void addUpperLevelListeners() {
        ActionListener upperLevelActionAdapter = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Uses the lead selection, so with several domains selected it moves from the
                // last-touched node.
                TreePath leadPath = domainTree.getLeadSelectionPath();
                if (leadPath != null) {
                    Domain domain = getDomainAt(leadPath);
                    // The root's parent is null, so Backspace or ParentDomain on the root does
                    // nothing.
                    Domain parent = domain.getParent();
                    if(parent != null) {
                        // setSelectedDomains notifies the delayed listeners at once instead of
                        // after the timer.
                        setSelectedDomains(Collections.singleton(parent));
                    }
                }                            
            }
        };
        // Backspace acts only while the tree itself has focus.
        domainTree.registerKeyboardAction(upperLevelActionAdapter,
                KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0),
                JComponent.WHEN_FOCUSED);
        
        FspmcGUIManager guiManager = fspmc.getGuiManager();
        guiManager.getToolbarButton("Navigation.ParentDomain").addActionListener(upperLevelActionAdapter);
        guiManager.getMenuItem("Navigation.ParentDomain").addActionListener(upperLevelActionAdapter);
    }
    
    /**
     * Every tree node is cast to Domain; a path ending in any other object would throw
     * ClassCastException.
     */
    private Domain getDomainAt(TreePath path) {
        return (Domain) path.getLastPathComponent();
    }
    
    /**
     * Add listeners for properties editing.
     */        
    private void addEditPropertiesListeners() {
        // Enter opens properties only when the single selection is a host; composite domains keep
        // Enter's default tree behaviour.
        domainTree.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Edit host properties if and only if exactly one host is selected
                if (domainTree.getSelectionCount() == 1) {
                    if (domainTree.getLastSelectedPathComponent() instanceof Host) {
                        editProperties();
                    }
                }
            }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        JComponent.WHEN_FOCUSED);
        
        domainTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Only double (or more) left clicks count; the path is taken from the click
                // position, not from the selection.
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2) {
                    TreePath path = domainTree.getPathForLocation(event.getX(), event.getY());
                    if(path != null) {
                        Domain domain = getDomainAt(path);
                        if(domain instanceof Host) {
                            // Only hosts are edited on double-click, which leaves composite
                            // domains to the tree's own expand-on-double-click behaviour.
                            editProperties(domain);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Sets up the delayed selection timer, the state keeper and the host connection status
     * refreshes.
     */
    private void addUpdatingListeners() {
        // The timer waits 100 ms and fires once. Each selection change restarts it, so holding an
        // arrow key over ten rows gives one notification 100 ms after the last move, carrying only
        // that last event.
        delayedSelectionTimer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fireDelayedSelection(delayedSelectionEvent);
            }
        });
        delayedSelectionTimer.setRepeats(false);
        delayedSelectionTimer.setCoalesce(true);
        
        domainTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Set only inside setSelectedDomains, so programmatic selection skips the delay.
                if (updateImmediately) {
                    fireDelayedSelection(e);
                } else {
                    // Overwrites any pending event; only the latest event reaches the listeners.
                    delayedSelectionEvent = e;
                    delayedSelectionTimer.restart();
                }
            }
        });
        
        // Tree state is kept under the session property prefix "fsa.ui.domain".
        domainTreeStateKeeper = new DomainTreeStateKeeper(domainManager, domainTree, treeModel, domainTreeScrollPane,
                fspmc.getSessionManager(), "fsa.ui.domain");
        
        domainManager.addHostConnectionStatusListener(new HostConnectionStatusListener() {
            public void hostConnectionStatusChanged(HostConnectionStatusEvent event) {
                // Nodes are refreshed only when the show-disconnected-hosts property is on; an
                // empty host list is skipped.
                if (!event.getHosts().isEmpty() && showConnectionStatus()) {
                    treeModel.fireTreeNodesChanged(event.getHosts());
                }
            }

            private boolean showConnectionStatus() {
                return fspmc.getSessionManager().getBooleanProperty("fsa.ui.domain.showDisconnectedHosts");
            }
        });
        
        // When the property toggles, every disconnected and never-connected host under the root is
        // refreshed so its rendering follows the new setting.
        fspmc.getSessionManager().addPropertyChangeListener("fsa.ui.domain.showDisconnectedHosts", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                List<Domain> rootDomain = Collections.singletonList(domainManager.getRootDomain());
                List<Host> hosts = domainManager.getDisconnectedHosts(rootDomain);
                hosts.addAll(domainManager.getNeverConnectedHosts(rootDomain));
                treeModel.fireTreeNodesChanged(hosts);
            }
        });
    }
    
    /**
     * Requires init to have run. The session listener is registered on the first call only and
     * saves the tree state when the session ends.
     */
    public void restoreUiState() {
        domainTreeStateKeeper.restoreState();
                
        if(this.sessionListener == null) {
            this.fspmc.getSessionManager().addSessionListener(this.sessionListener = new SessionAdapter() {
                public void sessionEnds() {
                    domainTreeStateKeeper.saveState();
                }
            });
        }
    }
    
    /**
     * Initializes context (pop up) menu.
     */
    private void initContextMenu() {
        // Builds the popup menu. Its items hold no logic of their own: each one forwards to the
        // main menu item with the same action command.
        contextMenu = new FPopupMenu();
        
        // Re-fires the click on the main menu item registered for the same command, with that item
        // as event source, so a command behaves the same from either menu. Each context item
        // therefore needs a matching main menu item.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                FMenuItem item = (FMenuItem) fspmc.getGuiManager().getMenuItem(event.getActionCommand());
                ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_PERFORMED,
                                                 event.getActionCommand(), event.getModifiers());
                item.fireActionPerformed(ae);
            }
        };
        
        Class resOwner = MenuView.class;
        
        // Taken again from the session manager rather than from isReadOnlyMode; the two are read
        // from the same source.
        boolean adminMode = !fspmc.getSessionManager().isReadOnlyMode();
        
        if(adminMode) {
            editCut = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Cut"),
                    Style.getCommonMenuIcon("cut"),
                    "Edit.Cut");
            
            editPaste = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Paste"),
                    Style.getCommonMenuIcon("paste"),
                    "Edit.Paste");
            
            editDelete = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Delete"),
                    Style.getCommonMenuIcon("delete"),
                    "Edit.Delete");
            

            editAutodiscoverHosts = new FMenuItem(ResourceUtils.getResourceString(resOwner, "ImportHostsNT"),
                    Style.getCommonMenuIcon("autodiscover"), "Edit.Autodiscover");
            
            editImportNewHosts = new FMenuItem(ResourceUtils.getResourceString(resOwner, "importNewHosts"),
                    Style.getCommonMenuIcon("import-new-hosts-inactive"), "Edit.ImportNewHosts");
            
            editPushInstall = new FMenuItem(ResourceUtils.getResourceString(resOwner, "InstallTo"),
                    Style.getCommonMenuIcon("push-install"), "Edit.PushInstall");
            

            editNewDomain = new FMenuItem(ResourceUtils.getResourceString(resOwner, "NewDomain"),
                    Style.getCommonMenuIcon("create-domain"), "Edit.NewDomain");
            
            editNewHost = new FMenuItem(ResourceUtils.getResourceString(resOwner, "NewHost"),
                    Style.getCommonMenuIcon("create-host"), "Edit.NewHost");
            
            editImportAdDomains = new FMenuItem(ResourceUtils.getResourceString(resOwner, "ImportADDomains"),
                    Style.getCommonMenuIcon("domain"), "Edit.ImportAdDomains");
            
            
            // Every admin item uses the shared forwarder, so its command string must name an
            // existing main menu item.
            editCut.addActionListener(al);
            editPaste.addActionListener(al);
            editDelete.addActionListener(al);
            editAutodiscoverHosts.addActionListener(al);
            editImportNewHosts.addActionListener(al);
            editPushInstall.addActionListener(al);
            editNewDomain.addActionListener(al);
            editNewHost.addActionListener(al);
            editImportAdDomains.addActionListener(al);
            
            editCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
            editPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
            // Insert is shown as the shortcut for a new domain.
            editNewDomain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
            
            contextMenu.add(editCut);
            contextMenu.add(editPaste);
            contextMenu.add(editDelete);
            contextMenu.addSeparator();
            contextMenu.add(editNewDomain);
            contextMenu.add(editNewHost);
            contextMenu.addSeparator();
            contextMenu.add(editImportAdDomains);
            contextMenu.add(editImportNewHosts);
            contextMenu.add(editAutodiscoverHosts);
            contextMenu.add(editPushInstall);
            contextMenu.addSeparator();
        }
        
        // Find, Reporting and Properties appear in both modes; the admin items come before them.
        editFind = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Find"), "Edit.Find");
        editFind.addActionListener(al);
        editFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        contextMenu.add(editFind);
        
        // Reporting has no field, because updateContextMenu never changes its state.
        FMenuItem toolsReporting = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Reporting"),
                Style.getCommonMenuIcon("report"), "Tools.Reporting");
        toolsReporting.addActionListener(al);
        
        contextMenu.add(toolsReporting);
        contextMenu.addSeparator();
        
        if(adminMode) {
            // Export is added only in admin mode, so editExport stays null in read-only mode.
            editExport = new FMenuItem(ResourceUtils.getResourceString(resOwner, "ExportPolicy"), "File.ExportPolicy");
            editExport.addActionListener(al);
            contextMenu.add(editExport);        
            
            contextMenu.addSeparator();
        }
        
        editProperties = new FMenuItem(ResourceUtils.getResourceString(resOwner, "Properties"),
                Style.getCommonMenuIcon("properties"), "Edit.Properties");
        
        editProperties.addActionListener(al);
        // Alt+Enter is shown for Properties, while plain Enter is bound separately in
        // addEditPropertiesListeners.
        editProperties.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, java.awt.Event.ALT_MASK));
        contextMenu.add(editProperties);
        
        contextMenu.pack();
        
        // Installing it as the component popup menu lets Swing show it on the platform's popup
        // trigger over the tree.
        domainTree.setComponentPopupMenu(contextMenu);
    }
    
    /**
     * Updates the <code>JPopupMenu</code> (right mouse button menu).
     */
    public void updateContextMenu() {
        // Copies the enabled state of each main menu item onto its popup twin; does nothing before
        // init has created the menu.
        if(contextMenu != null) {
            FspmcGUIManager guiManager = fspmc.getGuiManager();
            
            // The admin items and actions exist only outside read-only mode, so they are touched
            // only in that case.
            if(!fspmc.getSessionManager().isReadOnlyMode()) {
                boolean cutEnabled = guiManager.getMenuItem("Edit.Cut").isEnabled();
                editCut.setEnabled(cutEnabled);
                // The tree's keyboard cut action follows the menu too, so the cut key in the tree
                // is disabled whenever Edit.Cut is.
                cutAction.setEnabled(cutEnabled);
                
                boolean pasteEnabled = guiManager.getMenuItem("Edit.Paste").isEnabled();
                editPaste.setEnabled(pasteEnabled);
                pasteAction.setEnabled(pasteEnabled);
                
                editDelete.setEnabled(guiManager.getMenuItem("Edit.Delete").isEnabled());
                
                
                editAutodiscoverHosts.setEnabled(guiManager.getMenuItem("Edit.Autodiscover").isEnabled());
                
                // Take the icon from the main menu item's action as well, as it is not constant
                JMenuItem importNewHostsMenuItem = guiManager.getMenuItem("Edit.ImportNewHosts");
                editImportNewHosts.setEnabled(importNewHostsMenuItem.isEnabled());
                // The main item may have no action; the popup then keeps its current icon.
                Action importNewHostsAction = importNewHostsMenuItem.getAction();
                if(importNewHostsAction != null) {
                    editImportNewHosts.setIcon((Icon) importNewHostsAction.getValue(Action.SMALL_ICON));
                }
                
                editPushInstall.setEnabled(guiManager.getMenuItem("Edit.PushInstall").isEnabled());
                
                
                editNewDomain.setEnabled(guiManager.getMenuItem("Edit.NewDomain").isEnabled());
                editNewHost.setEnabled(guiManager.getMenuItem("Edit.NewHost").isEnabled());
                editExport.setEnabled(guiManager.getMenuItem("File.ExportPolicy").isEnabled());
                editImportAdDomains.setEnabled(guiManager.getMenuItem("Edit.ImportAdDomains").isEnabled());
            }
            
            editProperties.setEnabled(guiManager.getMenuItem("Edit.Properties").isEnabled());
            
            editFind.setEnabled(guiManager.getMenuItem("Edit.Find").isEnabled());
            
            // Repacked because an icon change can change the menu's size.
            contextMenu.pack();
        }
    }
    
    /**
     * The panel to place in the window; valid right after construction.
     */
    public JComponent getComponent() {
        return component;
    }
    
    /**
     * Null until init has run.
     */
    public PolicyDomainTreeModel getTreeModel() {
        return this.treeModel;
    }
            
    /**
     * Gets the number of selected paths.
     * @return the number of selected paths.
     */
    public int getSelectionCount() {
        return domainTree.getSelectionCount();
    }
    
    /**
     * Gets currently selected domain.
     * @return selected domain or null if more/less than one is selected.
     */
    public Domain getSelectedDomain() {
        // Returns null both for no selection and for several, so callers must handle null.
        if (domainTree.getSelectionCount() != 1) {
            return null;
        }
        return getDomainAt(domainTree.getSelectionPath());
    }
    
    /**
     * Gets a list of currently selected domains.
     * @return an unmodifiable list of currently selected domains.
     */
    public List<Domain> getSelectedDomains() {
        // Sized to the selection count; the copy is wrapped so callers cannot change it.
        List<Domain> domains = new ArrayList<Domain>(domainTree.getSelectionCount());
        getSelectedDomains(domains);
        return Collections.unmodifiableList(domains);
    }
    
    /**
     * Gets the currently selected domains. The objects are added to the given domains collection.
     * @param domains collection for storing domains
     */
    public void getSelectedDomains(Collection<Domain> domains) {
        // JTree returns null rather than an empty array when nothing is selected, hence the check;
        // with nothing selected the collection is left unchanged.
        TreePath[] paths = domainTree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path: paths) {
                domains.add((Domain) path.getLastPathComponent());
            }
        }
    }

    /**
     * Drops selected nodes whose ancestor is also selected, so cut and delete handle a subtree
     * once through its top node. The list returned is modifiable, except the shared empty list
     * used when nothing is selected.
     */
    public List<Domain> getSelectedDomainsWithoutDescendants() {
        TreePath[] paths = domainTree.getSelectionPathsWithoutDescendants();
        if (paths != null) {
            List<Domain> domains = new ArrayList<Domain>(paths.length);
            for (TreePath path: paths) {
                domains.add(getDomainAt(path));
            }
            return domains;
        }
        return Collections.emptyList();
    }

    public boolean isRootSelected() {
        // Row 0 is the root node when the tree shows its root.
        return domainTree.getSelectionModel().isRowSelected(0);
    }

    /**
     * Sets selection of domain tree nodes.
     * @param domains domains or null if nothing should be selected.
     */
    public void setSelectedDomains(Collection<? extends Domain> domains) {
        // Makes the selection listener notify delayed listeners at once for changes made here,
        // instead of waiting 100 ms.
        updateImmediately = true;
        try {
            if (domains != null && !domains.isEmpty()) {
                TreePath selectionPaths[] = new TreePath[domains.size()];
                int i = 0;
                for (Domain domain: domains) {
                    // Each path is rebuilt from the domain's chain to the root, so the domain
                    // objects must come from the current tree.
                    selectionPaths[i++] = new TreePath(domain.getPathToRoot());
                }
                domainTree.setSelectionPaths(selectionPaths);
                // Scrolls to the last domain in iteration order: with three domains that is
                // selectionPaths[2].
                TreePath path = selectionPaths[domains.size() - 1];
                domainTree.scrollPathToVisible(path);
            } else {
                // Both null and an empty collection clear the selection.
                domainTree.clearSelection();
            }
        } finally {
            // Reset in finally so a failure inside cannot leave later user selections undelayed.
            updateImmediately = false;
        }
    }
    
    /**
     * Checks whether the domain tree has focus.
     * @return whether the domain tree has focus.
     */
    public boolean hasFocus() {
        // Uses the permanent focus owner, so focus that has moved only for a while, such as to the
        // popup menu, still counts for the tree.
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == domainTree;
    }
    
    /**
     * Requests window focus for the domain tree.
     */
    public void requestFocus() {
        domainTree.requestFocusInWindow();
    }
    
    /**
     * Adds a listener that will be notified about changes in selected domains (the changes are delayed).
     * @param l listener to be added
     */
    public void addDelayedSelectionListener(FspmcGUIManager.DelayedSelectionListener l) {
        // The copy-on-write list lets listeners add or remove themselves while
        // fireDelayedSelection is iterating.
        delayedSelectionListeners.add(l);
    }
    
    /**
     * Removes a listener previously added with the addDelayedSelectionListener method.
     * @param l listener to be removed
     */
    public void removeDelayedSelectionListener(FspmcGUIManager.DelayedSelectionListener l) {
        delayedSelectionListeners.remove(l);
    }
        
    /**
     * Notifies all delayed selection listeners.
     * @param event last delayed tree selection event
     */
    private void fireDelayedSelection(TreeSelectionEvent event) {
        // Each listener is called inside its own try, so a RuntimeException from one is logged and
        // the rest still run.
        for (FspmcGUIManager.DelayedSelectionListener listener: delayedSelectionListeners) {
            try {
                listener.valueChanged(event);
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }
            
    /**
     * Listeners added here get every selection change at once, without the 100 ms delay.
     */
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        domainTree.addTreeSelectionListener(listener);
    }

    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        domainTree.removeTreeSelectionListener(listener);
    }
    
    /**
     * Focus listeners are added straight to the tree.
     */
    public void addFocusListener(FocusListener listener) {
        domainTree.addFocusListener(listener);
    }
    
    /**
     * Expects exactly one selected domain, since editProperties(Domain) dereferences its argument.
     */
    private void editProperties() {
        editProperties(getSelectedDomain());
    }
    
    @SuppressWarnings("boxing")
    public boolean editProperties(Domain domain) {
        if (domain.isInTree()) {
            for (;;) {
                try {
                    // Scrolls the edited domain into view on every pass, including retries.
                    domainTree.scrollPathToVisible(new TreePath(domain.getPathToRoot()));

                    Map<DomainProperty, Object> updatedProperties = callPropertiesDialog(domain);
                    // An empty map from the dialog ends editing with false.
                    if (updatedProperties.isEmpty()) {
                        return false;
                    }

                    UpdateDomainsOperation operation = new UpdateDomainsOperation();
                    operation.updateDomain(domain, updatedProperties);
                    domainManager.updateDomains(operation);

                    // True only when the operation reports no domain left without its update.
                    return operation.getNotUpdatedDomains().isEmpty();
                } catch (DomainTreeOperationException e) {
                    fspmc.getGuiManager().showErrorMessage(
                            ResourceUtils.getResourceString("cannotSaveProperties", new Object[]{e}));
                }
            }
        } else {
            // This branch serves new domains from createNewDomain; their values are set on the
            // object, and the domain manager adds them afterwards.
            Map<DomainProperty, Object> updatedProperties = callPropertiesDialog(domain);
            if (updatedProperties.isEmpty()) {
                return false;
            }
            updateDomainProperties(domain, updatedProperties);
            return true;
        }
    }
    
    /**
     * Writes each changed value onto the domain through its DomainProperty; the raw map's keys are
     * cast one by one.
     */
    private void updateDomainProperties(Domain domain, Map updatedProperties) {
        for (Object obj: updatedProperties.keySet()) {
            DomainProperty property = (DomainProperty) obj;
            Object value = updatedProperties.get(property);
            property.setValue(domain, value);
        }
    }
    
    /**
     * Hosts get the host dialog; anything else is cast to CompositeDomain. The changed properties
     * are read right after show returns.
     */
    private Map<DomainProperty, Object> callPropertiesDialog(Domain domain) {
        if (domain instanceof Host) {
            HostPropertiesDialog hostPropertiesDialog = new HostPropertiesDialog(fspmc, fspmc.getGuiManager().getMainWindow());
            hostPropertiesDialog.init((Host) domain);
            hostPropertiesDialog.show();
            return hostPropertiesDialog.getUpdatedProperties();
        } else {
            DomainPropertiesDialog domainPropertiesDialog = new DomainPropertiesDialog(fspmc, fspmc.getGuiManager().getMainWindow());
            domainPropertiesDialog.init((CompositeDomain) domain);
            domainPropertiesDialog.show();
            return domainPropertiesDialog.getUpdatedProperties();
        }
    }
    
    private void editFind() {
        // Casts the single selected domain to CompositeDomain; with no single selection the dialog
        // is given null.
        CompositeDomain domain = (CompositeDomain) getSelectedDomain();
        
        FindDialog findDialog = new FindDialog(fspmc, fspmc.getGuiManager().getMainWindow());
        findDialog.init(domain);
        findDialog.show();
    }
    
    /**
     * Acts only when exactly one host is selected; any other selection does nothing.
     */
    private void exportPolicyFile() {
        Domain domain = getSelectedDomain();
        
        if(domain != null && (domain instanceof Host)) {
            Host host = (Host) domain;
            
            // A null file means the chooser was cancelled, and nothing else happens.
            File exportFile = getExportFileName(host.toString());
            if(exportFile == null) return;

            // Saves the policy open in the editor before the file is generated.
            fspmc.getGuiManager().savePolicyBeingEdited();

            // The progress ID returned here is later passed to either finishProgress or
            // cancelProgress.
            Object progressID = fspmc.getGuiManager().startInfiniteProgress(
                    ResourceUtils.getResourceString("statusGeneratingPF", new Object[]{domain}));

            OutputStream out = null;
            try {
                ByteArray policyFile = createPolicyFile(host);

                out = new FileOutputStream(exportFile);
                // Writes only getSize bytes, because the buffer can hold more than its content.
                out.write(policyFile.getBytes(), 0, policyFile.getSize());
                // Closing here lets a failed close count as an IOException before success is
                // shown; the finally block covers the failure paths.
                out.close();
                
                fspmc.getGuiManager().finishProgress(progressID);
                fspmc.getGuiManager().showInfoMessage(ResourceUtils.getResourceString("exportSuccess"));
            } catch (PolicyExportException ex) {                
                fspmc.getGuiManager().cancelProgress(progressID);
                
                // When the error has a location, the editor is moved to that domain, OID and row
                // before the message appears.
                PolicyExportException.ErrorLocation errorLocation = ex.getErrorLocation();
                if(errorLocation != null) {
                    Domain errorDomain = errorLocation.getErrorDomain();
                    MIBNode errorMIBNode = errorLocation.getErrorNode();
                    int errorRowIndex = errorLocation.getErrorRowIndex();
                    
                    fspmc.getGuiManager().locateOid(errorDomain, errorMIBNode.getOid(), errorRowIndex, false);
                }
  
                fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPolicyFile", new Object[]{domain, ex}));
            }catch (IOException ex) {                
                fspmc.getGuiManager().cancelProgress(progressID);
                fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPolicyFile", new Object[]{domain, ex}));
            } catch (RuntimeException ex) {
                fspmc.getGuiManager().cancelProgress(progressID);
                
                // Unexpected runtime errors show a generic internal-error text instead of the
                // exception itself.
                fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotExportPolicyFile", new Object[]{domain, ResourceUtils.getResourceString("internalError")}));
            } finally {
                ClosingUtils.closeQuietly(out);            
            }            
        }
    }
    
    /**
     * Generates the host's policy file into a buffer of 0x40000 (262144) bytes initial size.
     * Generation and I/O errors are both wrapped as PolicyExportException, so exportPolicyFile
     * handles them in one branch.
     */
    private ByteArray createPolicyFile(Host host) throws PolicyExportException {
        ByteArray policyFileContent = new ByteArray(0x40000);
        try {
            String policyCounter = host.getPolicyCounter();
            if (StringUtils.isNullOrEmpty(policyCounter)) {
                // A host with no policy counter gets the current system time as its counter text.
                Long time = SystemTime.systemTime().getTime();
                policyCounter = time.toString();
            }
            // The generator comes from the bean factory's Policies bean and writes straight into
            // policyFileContent.
            fspmc.getBeanFactory().getBean(Policies.class).generatePolicyFile(host.getId(), host.getHostIdentity(), policyCounter, false, policyFileContent);
            return policyFileContent;
        } catch (PolicyFileGenerationException e) {
            throw new PolicyExportException(e);
        } catch (IOException e) {
            throw new PolicyExportException(e);
        }
    }
    
    /**
     * Shows a file chooser to get a file name for host policies export.
     * @param hostName host name
     * @return a file to save the policy file or null if cancelled
     */
    private File getExportFileName(String hostName) {
        // Characters that cannot appear in a file name become '_', so the default name is usable;
        // ".bpf" is appended below.
        hostName = IOUtils.replaceUnacceptableChars(hostName, '_');
    
        
        // The directory of the last export, if any, is where the chooser opens; with none stored
        // it gets null.
        String lastDirPath = fspmc.getSessionManager().getProperty(LAST_POLICY_EXPORT_DIR_PROPERTY);
        
        File exportFile = FFileChooser.browseFile("hostPolicyFileExportFileChooser",
                fspmc.getGuiManager().getMainWindow(),
                ResourceUtils.getResourceString("exportDialogTitle"),
                1,
                StringUtils.isNullOrEmpty(lastDirPath) ? null : new File(lastDirPath),
                new File(hostName + ".bpf"));
        
        if(exportFile == null) return null;
        
        // Save path for later exports
        fspmc.getSessionManager().setProperty(LAST_POLICY_EXPORT_DIR_PROPERTY, exportFile.getParent());
        
        // Null only when the chooser was cancelled.
        return exportFile;
    }
    
    private void createNewDomain() {
        // New composite domains and new hosts share the same creation path and differ only in the
        // object and error message key.
        createNewDomain(new CompositeDomain(), "cannotCreateDomain");
    }
    
    private void importAdDomains() {
        // Domain import runs in its own wizard over the main window.
        new ImportADWizard(fspmc.getGuiManager().getMainWindow(), fspmc).start();
    }
    
    private void createNewHost() {
        createNewDomain(new Host(), "cannotCreateHost");
    }
    
    /**
     * The parent is the single selected domain, or null when zero or several are selected. The
     * loop repeats the dialog after each failed add, keeping the values already set on newDomain,
     * and stops when the dialog returns no changes or the add succeeds.
     */
    private void createNewDomain(Domain newDomain, String errorMessageId) {
        Domain parentDomain = getSelectedDomain();
        newDomain.initParent(parentDomain);
        
        // newDomain is not in the tree yet, so editProperties takes its local branch and returns
        // true whenever a value changed.
        while (editProperties(newDomain)) {
            try {                                                
                AddDomainsOperation addDomainsOperation = new AddDomainsOperation();
                addDomainsOperation.domainsToAdd(parentDomain, Collections.singleton(newDomain));
                
                // Selects the added domains at once, since setSelectedDomains bypasses the delay.
                setSelectedDomains(domainManager.addDomains(addDomainsOperation));
                domainTree.requestFocusInWindow();
                break;
            } catch (DomainTreeOperationException e) {
                this.fspmc.getGuiManager().showErrorMessage(
                        ResourceUtils.getResourceString(errorMessageId, new Object[]{e}));
            }
        }
    }
    
    @SuppressWarnings("boxing")
    private void cutAction() {
        // Ignored in read-only mode or with no selection.
        int selectedDomainCount = getSelectionCount();
        if(!this.isReadOnlyMode && selectedDomainCount > 0) {
            // Previously cut domain nodes need to be refreshed as well
            Set<Long> updatedDomainIds = new HashSet<Long>(domainClipboard.getContent());
                        
            // Only top-level selected domains are stored, since cutting a parent already covers
            // its subtree.
            List<Long> cutDomainIds = new ArrayList<Long>(selectedDomainCount);
            for(Domain domain: getSelectedDomainsWithoutDescendants()) {
                Long domainId = LongUtils.asLong(domain.getId());
                cutDomainIds.add(domainId);
                updatedDomainIds.add(domainId);
            }
            
            // Replaces the clipboard content, so an earlier cut is cancelled.
            domainClipboard.setContent(cutDomainIds);
            
            // Refreshes old and new cut domains with their subtrees. For a clipboard holding {5}
            // and a new cut of {7, 9}, domains 5, 7 and 9 and all their descendants repaint.
            updateDomainNodesAndDescendants(updatedDomainIds);
        }
    }
    
    @SuppressWarnings("boxing")
    private void pasteAction() {
        // The tree's first selected path becomes the new parent of every cut domain.
        TreePath newParentPath = domainTree.getSelectionPath();
        long newParentId = getDomainAt(newParentPath).getId();
        try {
            // Copied before clear() so the moved IDs can still be refreshed afterwards.
            Collection<Long> cutDomainIdObjects = new ArrayList<Long>(domainClipboard.getContent());
            long[] cutDomainIds = new long[cutDomainIdObjects.size()];
            
            int i = 0;
            for (Long domainId: cutDomainIdObjects) {                
                cutDomainIds[i++] = domainId;
            }
            
            // The move request maps one new parent ID to the array of every cut ID, so all of them
            // go under the same parent.
            domainManager.moveDomains(FCollections.asMap(new Map.Entry[]{FCollections.entry(LongUtils.asLong(newParentId), cutDomainIds)}));
            // Cleared only after the move returns; on an exception the clipboard keeps its content
            // so the paste can be tried again.
            domainClipboard.clear();
            
            // Refresh the moved domains, which are no longer cut
            updateDomainNodesAndDescendants(cutDomainIdObjects);
            
            // Expand new destination domain to show newly pasted domains
            expandDomain(domainManager.findDomain(newParentId));
        } catch (RemoteAccessException ex) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotMoveDomains", new Object[]{ex}));
        } catch (RuntimeException ex) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotMoveDomains", new Object[]{ex}));
        }
    }
    
    @SuppressWarnings("boxing")
    private void updateDomainNodesAndDescendants(Collection<Long> domainIds) {
        // Sized at twice the ID count as an initial guess; addDescendantsAndSelf adds whole
        // subtrees, so the list may grow.
        List<Domain> updatedDomains = new ArrayList<Domain>(domainIds.size() * 2);
        for (Long domainId: domainIds) {
            Domain domain = domainManager.findDomain(domainId);
            if (domain != null) {  // Skip IDs of domains not found in the tree
                domain.addDescendantsAndSelf(updatedDomains);
            }
        }
        
        // No event is fired when none of the IDs were found.
        if (!updatedDomains.isEmpty()) {
            treeModel.fireTreeNodesChanged(updatedDomains);
        }
    }
    
    /**
     * A null domain, such as a parent not found after a move, is ignored.
     */
    private void expandDomain(Domain domain) {
        if(domain != null) {
            domainTree.expandPath(new TreePath(domain.getPathToRoot()));
        }
    }
    
    /**
     * Ignored in read-only mode or with nothing selected; the user is always asked first.
     */
    private void deleteDomain() {
        if (!isReadOnlyMode && getSelectionCount() > 0) {
            delete(true);
        }
    }
    
    /**
     * Without askUser the answer stays 0, which is JOptionPane.YES_OPTION, so the delete goes
     * ahead at once.
     */
    private void delete(boolean askUser) {
        int ans = 0; // 0 means yes
        
        if(askUser) {
            String msg;
            if(domainTree.getSelectionCount() == 1) {
                if(domainTree.getLastSelectedPathComponent() instanceof Host) {
                    msg = ResourceUtils.getResourceString("deleteSelectedHost?");
                } else {
                    msg = ResourceUtils.getResourceString("deleteSelectedDomain?");
                }
            } else {
                msg = ResourceUtils.getResourceString("deleteSelectedDomainsHosts?");
            }
            // The message depends on one host, one domain or several nodes being selected, and No
            // is the default button.
            ans = fspmc.getGuiManager().askConfirmation(msg, JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION);
        }
        
        if(ans == JOptionPane.YES_OPTION) {
            // The domains and the lead row are taken before the selection is cleared, since
            // clearing loses both.
            List<Domain> selectedDomains = getSelectedDomainsWithoutDescendants();
            int leadSelectionRow = domainTree.getLeadSelectionRow();

            domainTree.clearSelection();
            try {
                domainManager.removeDomains(selectedDomains);
                
                // Select the row at the former lead position, kept within the remaining rows
                int rowCount = domainTree.getRowCount();
                if(rowCount > 0) {
                    if(leadSelectionRow < 0) leadSelectionRow = 0;
                    if(leadSelectionRow >= rowCount) leadSelectionRow = rowCount - 1;
                    
                    domainTree.setSelectionPath(domainTree.getPathForRow(leadSelectionRow));
                }
            } catch (RemoteAccessException ex) {
                // After a failed removal the selection stays cleared.
                fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotDeleteDomains", new Object[]{ex}));
            }
            
            // Action states are recomputed after any confirmed delete, whether the removal worked
            // or not.
            fspmc.getGuiManager().updateActionStates();
        }
    }
}
