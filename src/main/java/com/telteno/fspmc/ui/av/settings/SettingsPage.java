/*
 * Builds a scrollable settings page from a DOM element by walking its "setting", "group" and
 * "link" children recursively. Each setting whose OID resolves to a MIB node gets a leaf editor or
 * a custom editor, groups add headings and separators, and links add navigation items, all laid
 * out in one settings panel. Editors are kept in a creation-ordered list, an OID map and an item
 * list, which later drive policy updates, saving, clearing, finalization and disposal. Mouse
 * presses on leaf editors notify the help-text listeners, and a popup menu acts on the leaf editor
 * under the pointer. The constructor builds all components before the context menu, because its
 * listener reaches only components that exist at that moment.
 */
package com.telteno.fspmc.ui.av.settings;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.TextContextMenu;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.GuiModeItem;
import com.telteno.fspmc.ui.av.GuiModeLink;
import com.telteno.fspmc.ui.av.PageHeading;
import com.telteno.fspmc.ui.editor.HelpTextListener;
import com.telteno.fspmc.ui.editor.policy.TableEditor;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Scrollable page of settings for AV module.
 */
final class SettingsPage
        extends FScrollPane
        implements ActionListener, HelpTextListener {

    /**
     * These Ctrl+Shift keystrokes are set as the accelerators of the matching context menu items
     * in createContextMenu.
     */
    static final KeyStroke CLEAR_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    static final KeyStroke FORCE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    static final KeyStroke SHOW_DOMAIN_VALUES_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    static final KeyStroke LOCATE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);

    private final FspmcApi fspmc;
    private final FspmcView view;
    private final CommonGuiModeObjectsFactory objectsFactory;
    private final PageHeading pageHeading;
    /**
     * Null in read-only mode. actionPerformed dereferences it, but it is only registered as a
     * listener on this panel's links, so it runs only when the panel exists.
     */
    private final PageLinksPanel linkPanel;

    private final FPanel settingsPanel;
    /**
     * Kept in creation order. Both findEditor methods return the first match in this order, and
     * clearAll walks it backwards.
     */
    private final List<AbstractSettingEditor> editors = new ArrayList<AbstractSettingEditor>();
    /**
     * Holds every editor and every link, so update and dispose reach both kinds.
     */
    private final List<GuiModeItem> items = new ArrayList<GuiModeItem>();
    /**
     * Holds one editor per OID. A second editor for the same OID replaces the entry here, while
     * both stay in editors and are returned by getEditors.
     */
    private final Map<String, AbstractSettingEditor> oidsToEditors = new HashMap<String, AbstractSettingEditor>();
    private String helpText;
    /**
     * Set each time a popup trigger lands on a leaf editor, and used by the menu item actions that
     * follow. It is overwritten with null when the trigger misses all leaf editors.
     */
    private LeafSettingEditor contextMenuInvoker = null;
    private boolean isReadOnlyMode = false;

    /**
     * Attached to every component of each created editor. It announces help-text changes when a
     * press lands on a leaf editor.
     */
    private final MouseListener mouseHelpAdapter;
    /**
     * Copy-on-write, so fireHelpTextChanged can iterate safely even if a listener is added during
     * notification.
     */
    private final List<HelpTextListener> helpTextListeners = new CopyOnWriteArrayList<HelpTextListener>();

    SettingsPage(final FspmcApi fspmc, final GuiMode ui, final FspmcView view, final Element tree) {
        this.fspmc = fspmc;
        this.view = view;
        this.objectsFactory = new CommonGuiModeObjectsFactory(fspmc, ui, view);
        // Captured once here to decide the link panel and the menu contents. updateItems asks the
        // session manager again on each call.
        this.isReadOnlyMode = fspmc.getSessionManager().isReadOnlyMode();

        if (isReadOnlyMode) {
            linkPanel = null;  //hide the link pane
        } else {
            linkPanel = new PageLinksPanel();
            linkPanel.allowHostChangesLink.addActionListener(this);
            linkPanel.disallowHostChangesLink.addActionListener(this);
            linkPanel.clearAllLink.addActionListener(this);
        }

        // In read-only mode the heading receives a null link panel.
        this.pageHeading = new PageHeading(linkPanel);
        settingsPanel = new FPanel(new SettingsPanelLayout());

        setOpaque(false);
        getViewport().setOpaque(false);
        settingsPanel.setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
        setViewportBorder(BorderFactory.createEmptyBorder());

        final FPanel contentPanel = new FPanel(new BorderLayout());
        contentPanel.add(pageHeading, BorderLayout.NORTH);
        contentPanel.add(settingsPanel, BorderLayout.CENTER);
        setViewportView(contentPanel);

        // The editor looked up here serves only as a presence check. Notification is deferred with
        // invokeLater so that it runs after the current mouse event has been fully processed.
        mouseHelpAdapter = new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
                LeafSettingEditor editor = findEditor(translateToSettingsPanelCoordinates(e));

                if (editor != null) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            fireHelpTextChanged();
                        }
                    });
                }
            }
        };

        // The order matters: help text and components must exist before createContextMenu attaches
        // its listener to the component tree.
        obtainHelpText(tree);
        createSettingsGroupsAndLinks(tree, 0, 1);
        createContextMenu();
    }

    /**
     * Adds the offset of each ancestor until settingsPanel is reached. Example: a press at (5,3)
     * in a field at (10,20), inside a panel at (100,40) in settingsPanel, yields (115,63). If the
     * component is not inside settingsPanel, the loop runs to the top-level container.
     */
    private Point translateToSettingsPanelCoordinates(final MouseEvent e) {
        Component comp = e.getComponent();
        Point point = e.getPoint();

        while (comp != null && comp != settingsPanel) {
            point.translate(comp.getX(), comp.getY());
            comp = comp.getParent();
        }

        return point;
    }

    /**
     * Reads the page's help text from the root element's "help-id" attribute.
     */
    private void obtainHelpText(final Element element) {
        helpText = objectsFactory.getResourceStringByAttr(element, "help-id");
    }

    /**
     * Creates a repeating sequence of settings editors, groups and links.
     *
     * @param tree Element The DOM element that contains all the settings, links and groups to render.
     * @param indexOfFirstEditor int The index of the first setting editor to create.
     * @param nestingLevel int The level of nesting.
     * @return int Index following the last setting editor created inside this element.
     */
    private int createSettingsGroupsAndLinks(final Element tree, int indexOfFirstEditor, final int nestingLevel) {
        // Children with any other node name are skipped.
        NodeList childNodes = tree.getChildNodes();

        // The editor count is threaded through the loop. Example: setting, group(setting,
        // setting), link gives 0→1→3. Links leave the count unchanged, and groups recurse one
        // nesting level deeper.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Element child = (Element) childNodes.item(i);
            String name = child.getNodeName();

            if (name.equals("setting")) {
                indexOfFirstEditor = createSetting(child, nestingLevel, indexOfFirstEditor);
            } else if (name.equals("group")) {
                indexOfFirstEditor = createGroup(child, nestingLevel, indexOfFirstEditor);
            } else if (name.equals("link")) {
                createLink(child, nestingLevel);
            }
        }

        return indexOfFirstEditor;
    }

    /**
     * Creates a settings editor.
     *
     * @param settingElement Element The DOM element that contains the setting.
     * @param nestingLevel int The level of nesting.
     * @param editorIndex int Number of the setting editor created before this one.
     * @return int Index of this setting editor, for use in creating the next one.
     *        Returns editorIndex unchanged if this setting editor is not created.
     */
    private int createSetting(final Element settingElement, final int nestingLevel, final int editorIndex) {
        // If the OID has no MIB, or no node in it, the setting is skipped and the count stays
        // unchanged.
        String oid = DomFacade.getAttrValue(settingElement, "oid");
        MIB mib = fspmc.getMibManager().getMib(oid);

        if (mib == null) {
            return editorIndex;
        }

        // The node is looked up in the latest MIB version. getTableOidIfColumn instead uses the
        // GUI's current version.
        MIBNode mibNode = mib.getNode(oid, mib.getLatestVersion());
        if (mibNode == null) {
            return editorIndex;
        }

        // Choosing the editor: with no custom class, a non-table node gets a leaf editor only if
        // it is a MIBLeaf, and otherwise no editor at all. A table without a custom class falls
        // back to TableEditor. Any node with a custom class gets a custom adapter built from that
        // class.
        String customEditorClassName = fspmc.getExtensionManager().getEditorClassName(mibNode);
        boolean customEditorClassNameUndefined = StringUtils.isNullOrEmpty(customEditorClassName);
        AbstractSettingEditor editor = null;

        if (customEditorClassNameUndefined && !(mibNode instanceof MIBTable)) {
            if (mibNode instanceof MIBLeaf) {
                editor = createLeafEditor(settingElement, (MIBLeaf) mibNode, nestingLevel);
            }
        } else {
            if (customEditorClassNameUndefined) {
                customEditorClassName = TableEditor.class.getName();
            }

            editor = createCustomEditor(settingElement, mibNode, nestingLevel, customEditorClassName);
        }

        // Registering this page lets the editor's help changes flow through helpTextChanged to the
        // page's own listeners. Only a created editor advances the count.
        if (editor != null) {
            editor.addHelpTextListener(this);
            return (editorIndex + 1);
        }

        return editorIndex;
    }

    /**
     * Creates a settings editor for OIDs that have a leaf in the MIB tree.
     *
     * @param settingElement Element The DOM element that contains the setting.
     * @param mibLeaf MIBLeaf for which the setting editor will be constructed.
     * @param nestingLevel int The level of nesting.
     * @return the editor handling the setting.
     */
    private AbstractSettingEditor createLeafEditor(final Element settingElement, final MIBLeaf mibLeaf, final int nestingLevel) {
        String name = objectsFactory.getResourceStringByAttr(settingElement, "name-id");
        String suffix = objectsFactory.getResourceStringByAttr(settingElement, "suffix-id");
        // Only "true", in any case, enables the plain box. Any other value or a missing attribute
        // disables it.
        boolean plainBox = "true".equalsIgnoreCase(DomFacade.getAttrValue(settingElement, "plain-box"));

        String multilineValue = DomFacade.getAttrValue(settingElement, "multiline");
        // The code passed to the editor is 0 for "mib", 1 for "true", and 2 for anything else,
        // including a missing attribute.
        int multiline = 2;

        if ("mib".equalsIgnoreCase(multilineValue)) {
            multiline = 0;
        } else if ("true".equalsIgnoreCase(multilineValue)) {
            multiline = 1;
        }
        // A value of -1 from the attribute makes the row count come from the MIB leaf through
        // getMibRowCount.
        int rows = DomFacade.getIntAttrValue(settingElement, "rows");
        if (rows == -1) {
            rows = getMibRowCount(mibLeaf);
        }
        int columns = DomFacade.getIntAttrValue(settingElement, "columns");
        String checkbox = DomFacade.getAttrValue(settingElement, "checkbox");

        //So far so good. Creating a setting editor:
        LeafSettingEditor editor = new LeafSettingEditor(fspmc, nestingLevel, mibLeaf,
                name, suffix, plainBox, multiline, rows, columns, checkbox);
        // The editor is registered in all three collections before its components enter the panel.
        editors.add(editor);
        items.add(editor);
        oidsToEditors.put(mibLeaf.getOid(), editor);

        // The name label is optional. The other three components are added unconditionally and
        // must be non-null, which findEditor also relies on.
        JComponent nameLabel = editor.getNameLabel();
        // Each component is added with its editor as the constraint object for
        // SettingsPanelLayout. Each one also gets the help adapter, so presses anywhere on the
        // editor raise help notification.
        if (nameLabel != null) {
            settingsPanel.add(nameLabel, editor);
            nameLabel.addMouseListener(mouseHelpAdapter);
        }
        JComponent valueEditorPanel = editor.getValueEditorPanel();
        settingsPanel.add(valueEditorPanel, editor);
        valueEditorPanel.addMouseListener(mouseHelpAdapter);
        JComponent finalButtonPanel = editor.getFinalButtonPanel();
        settingsPanel.add(finalButtonPanel, editor);
        finalButtonPanel.addMouseListener(mouseHelpAdapter);
        JComponent clearLinkPanel = editor.getClearLinkPanel();
        settingsPanel.add(clearLinkPanel, editor);
        clearLinkPanel.addMouseListener(mouseHelpAdapter);

        return editor;
    }

    /**
     * Returns the number of rows in which the text of the given leaf should be displayed.
     *
     * @param mibLeaf MIBLeaf which is being edited
     * @return number of rows in the text area
     */
    private int getMibRowCount(final MIBLeaf mibLeaf) {
        // String.valueOf turns a missing property into the text "null". The value is then parsed
        // with 7 as the fallback, and anything below 7 is raised to 7. Example: "3" gives 7, and
        // "12" gives 12.
        int rowCount = IntegerUtils.parseIntIfValid(String.valueOf(mibLeaf.getProperty("User.multiline.rowCount")), 7);

        if (rowCount < 7) {
            rowCount = 7;
        }

        return rowCount;
    }

    /**
     * Creates a custom settings editor for OIDs that are tables or have a custom editor class.
     *
     * @param settingElement Element The DOM element that contains the setting.
     * @param mibNode MIBNode for which the setting editor will be constructed.
     * @param nestingLevel int The level of nesting.
     * @param customEditorClassName String The name of the custom editor class to use.
     * @return the editor handling the setting.
     */
    private AbstractSettingEditor createCustomEditor(final Element settingElement, final MIBNode mibNode,
            final int nestingLevel, final String customEditorClassName) {
        // A custom editor gets the raw "rows" attribute, with no MIB fallback.
        CustomEditorAdapter editor = new CustomEditorAdapter(fspmc, nestingLevel, mibNode, customEditorClassName,
                DomFacade.getIntAttrValue(settingElement, "rows"));

        editors.add(editor);
        items.add(editor);
        oidsToEditors.put(mibNode.getOid(), editor);

        // The help adapter goes only on the single top-level component. Both the adapter and the
        // popup look editors up by point, and that lookup considers only leaf editors.
        JComponent component = editor.getComponent();
        settingsPanel.add(component, editor);
        component.addMouseListener(mouseHelpAdapter);

        return editor;
    }

    /**
     * Creates a setting group.
     *
     * @param groupElement Element The DOM element that contains the group.
     * @param nestingLevel int The level of nesting.
     * @param editorIndex int Number of the setting editor created before this one.
     * @return int Index of the last setting editor, for use in creating the next one.
     */
    private int createGroup(final Element groupElement, final int nestingLevel, final int editorIndex) {
        // A heading is added only when the "name-id" text resolves. A separator precedes it only
        // if the group element has any previous sibling node. The group's children are still
        // nested one level deeper even without a heading.
        String groupName = objectsFactory.getResourceStringByAttr(groupElement, "name-id");
        if (groupName != null) {
            Integer layoutInfo = IntegerUtils.asInteger(nestingLevel);

            if (groupElement.getPreviousSibling() != null) {
                settingsPanel.add(new GroupSeparator(), layoutInfo);
            }

            settingsPanel.add(UiUtils.createHeading2Label(groupName), layoutInfo);
        }

        return createSettingsGroupsAndLinks(groupElement, editorIndex, nestingLevel + 1);
    }

    /**
     * Creates a link where clicking on it displays the corresponding page.
     *
     * @param settingGroupOrLink Element The DOM element that contains the link to be created.
     * @param nestingLevel int The level of nesting.
     */
    private void createLink(final Element settingGroupOrLink, final int nestingLevel) {
        // Links are added to items but not to editors. They therefore take part in update and
        // dispose, but not in the editor lookups, clearing or finalization.
        GuiModeLink link = objectsFactory.createLink(settingGroupOrLink);
        if (link != null) {
            Integer layoutInfo = IntegerUtils.asInteger(nestingLevel);
            settingsPanel.add(link, layoutInfo);
            items.add(link);
        }
    }

    /**
     * Creates the context menu for the setting editors.
     */
    private void createContextMenu() {
        // Each item action runs on contextMenuInvoker, which is set just before the menu is shown.
        final FPopupMenu contextMenu = new FPopupMenu();

        final FMenuItem clear = new FMenuItem(ResourceUtils.getResourceString("clear"));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                contextMenuInvoker.clearValue();
            }
        });
        clear.setAccelerator(CLEAR_KEY_STROKE);
        final FMenuItem force = new FMenuItem(ResourceUtils.getResourceString("force"));
        force.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                contextMenuInvoker.forceValue();
            }
        });
        force.setAccelerator(FORCE_KEY_STROKE);

        final FMenuItem showDomainValues = new FMenuItem(ResourceUtils.getResourceString("showDomainValues"));
        showDomainValues.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                contextMenuInvoker.showDomainValues(contextMenu.getInvoker());
            }
        });
        showDomainValues.setAccelerator(SHOW_DOMAIN_VALUES_KEY_STROKE);

        final FMenuItem locate = new FMenuItem(ResourceUtils.getResourceString("locate"));
        locate.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                contextMenuInvoker.locateInAdvancedMode();
            }
        });
        locate.setAccelerator(LOCATE_KEY_STROKE);

        // modifying items are offered only when not in read-only mode
        if (!isReadOnlyMode) {
            contextMenu.add(clear);
            contextMenu.add(force);
            contextMenu.addSeparator();
        }

        contextMenu.add(showDomainValues);
        contextMenu.addSeparator();
        contextMenu.add(locate);

        // Both press and release are checked because platforms differ in which of the two reports
        // isPopupTrigger.
        MouseListener contextMenuMouseListener = new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
                maybeShowContextMenu(e);
            }

            public void mouseReleased(final MouseEvent e) {
                maybeShowContextMenu(e);
            }

            private void maybeShowContextMenu(final MouseEvent event) {
                if (event.isPopupTrigger()) {
                    int origX = event.getX();
                    int origY = event.getY();

                    // Only a leaf editor under the pointer opens the menu. Text items left from an
                    // earlier show are removed, and they are added back only for a clicked text
                    // component, which also takes the focus.
                    contextMenuInvoker = findEditor(translateToSettingsPanelCoordinates(event));
                    if (contextMenuInvoker != null) {
                        TextContextMenu.removeContextMenuItems(contextMenu);
                        if (event.getComponent() instanceof JTextComponent) {
                            final JTextComponent textComponent = (JTextComponent) event.getComponent();
                            textComponent.requestFocus();
                            TextContextMenu.addContextMenuItems(textComponent, contextMenu);
                        }

                        showContextMenu(event.getComponent(), origX, origY);
                    }
                }
            }

            private void showContextMenu(final Component source, final int x, final int y) {
                // Enabling rules: clear needs a selected domain and an invoker that allows
                // clearing. Force needs the selected domain to be a CompositeDomain. Outside
                // read-only mode, both also need the invoker to be enabled. Show domain values
                // needs a selected domain, and locate needs an enabled invoker.
                Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
                boolean singleDomainSelected = selectedDomain != null;

                clear.setEnabled(singleDomainSelected && contextMenuInvoker.isClearAllowed());
                boolean domainSelected = singleDomainSelected && selectedDomain instanceof CompositeDomain;
                force.setEnabled(domainSelected);

                if (!isReadOnlyMode) {
                    clear.setEnabled(clear.isEnabled() && contextMenuInvoker.isEnabled());
                    force.setEnabled(force.isEnabled() && contextMenuInvoker.isEnabled());
                }

                showDomainValues.setEnabled(singleDomainSelected);
                locate.setEnabled(contextMenuInvoker.isEnabled());

                //move the popup menu to the screen if needed
                int adjX = x;
                int adjY = y;

                // The menu is packed first so that its preferred size reflects the items just
                // added.
                contextMenu.pack();

                // The menu is shifted to fit the screen, then the main window. Example: screen
                // width 1920, source at screen x 1800, click at x 50, menu width 200. Since
                // 1800+50+200=2050 exceeds 1920, adjX becomes 1920−200−1800=−80, and the menu's
                // left edge lands at 1720.
                Point loc = source.getLocationOnScreen();
                Dimension menuSize = contextMenu.getPreferredSize();
                Dimension scr = source.getToolkit().getScreenSize();
                if (loc.x + x + menuSize.width > scr.width) {
                    adjX = scr.width - menuSize.width - loc.x;
                }
                if (loc.y + y + menuSize.height > scr.height) {
                    adjY = scr.height - menuSize.height - loc.y;
                }

                Rectangle mf = fspmc.getGuiManager().getMainWindow().getBounds();
                if (loc.x + adjX + menuSize.width > mf.x + mf.width) {
                    adjX = mf.x + mf.width - menuSize.width - loc.x;
                }

                if (loc.y + adjY + menuSize.height > mf.y + mf.height) {
                    adjY = mf.y + mf.height - menuSize.height - loc.y;
                }

                contextMenu.show(source, adjX, adjY);
            }
        };

        // The listener is attached recursively to settingsPanel and every component present now.
        // Components added later do not receive it.
        addListeners(settingsPanel, contextMenuMouseListener);
    }

    /**
     * Depth-first: the container gets the listener first, then each child's subtree.
     */
    private void addListeners(final Component comp, final MouseListener ml) {
        comp.addMouseListener(ml);
        if (comp instanceof Container) {
            Container cont = (Container) comp;
            int count = cont.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component child = cont.getComponent(i);
                addListeners(child, ml);
            }
        }
    }

    /**
     * Returns the LeafSettingEditor whose bounds contain the given point.
     */
    LeafSettingEditor findEditor(final Point point) {
        // Components are added directly to settingsPanel, so their bounds are in its coordinates,
        // matching the translated point. The union is one rectangle around the label, value panel,
        // buttons and clear link. The first editor, in creation order, whose union contains the
        // point wins.
        for (final AbstractSettingEditor abstractEditor : editors) {
            if (abstractEditor instanceof LeafSettingEditor) {
                LeafSettingEditor editor = (LeafSettingEditor) abstractEditor;
                Rectangle bounds = null;
                if (editor.getNameLabel() != null) {
                    bounds = editor.getNameLabel().getBounds();
                }
                if (bounds == null) {
                    bounds = editor.getValueEditorPanel().getBounds();
                } else {
                    bounds.add(editor.getValueEditorPanel().getBounds());
                }
                bounds.add(editor.getFinalButtonPanel().getBounds());
                bounds.add(editor.getClearLinkPanel().getBounds());
                if (bounds.contains(point)) {
                    return editor;
                }
            }
        }
        return null;
    }

    //returns the setting editor whose component is or contains <code>comp</code>
    AbstractSettingEditor findEditor(final Component comp) {
        // A match is by identity or by ancestry, so a press on a nested child resolves to its
        // editor. Unlike the point lookup, this one also covers custom editors.
        for (final AbstractSettingEditor abstractEditor : editors) {
            if (abstractEditor instanceof LeafSettingEditor) {
                LeafSettingEditor editor = (LeafSettingEditor) abstractEditor;
                JComponent nameLabel = editor.getNameLabel();
                JComponent valueEditorPanel = editor.getValueEditorPanel();
                JComponent finalButtonPanel = editor.getFinalButtonPanel();
                JComponent clearLinkPanel = editor.getClearLinkPanel();
                if (nameLabel == comp
                        || (nameLabel != null && nameLabel.isAncestorOf(comp))
                        || valueEditorPanel == comp || valueEditorPanel.isAncestorOf(comp)
                        || finalButtonPanel == comp || finalButtonPanel.isAncestorOf(comp)
                        || clearLinkPanel == comp || clearLinkPanel.isAncestorOf(comp)) {
                    return editor;
                }
            } else if (abstractEditor instanceof CustomEditorAdapter) {
                CustomEditorAdapter avCustomEditor = (CustomEditorAdapter) abstractEditor;
                JComponent editorComponent = avCustomEditor.getComponent();
                if (editorComponent == comp || editorComponent.isAncestorOf(comp)) {
                    return avCustomEditor;
                }
            }
        }
        return null;
    }

    /**
     * Returns all setting editors created for the given OID.
     */
    List<AbstractSettingEditor> getEditors(final String oid) {
        // Linear scan that returns every match, or an empty list if there is none.
        final List<AbstractSettingEditor> oidEditors = new ArrayList<AbstractSettingEditor>();

        for (AbstractSettingEditor editor : editors) {
            if (editor.getOid().equals(oid)) {
                oidEditors.add(editor);
            }
        }

        return oidEditors;
    }

    /**
     * Returns the live list, not a copy.
     */
    List<GuiModeItem> getItems() {
        return items;
    }

    void updateItems() {
        // Editors first receive the selected domain's effective policies, then every item, editors
        // included, has update() called. A RuntimeException from one item is logged so the
        // remaining items still update.
        EffectivePolicies policies = view.getSelectedDomainPolicies();

        for (AbstractSettingEditor editor : editors) {
            editor.update(policies);
        }

        // Updating all items, logging failures
        for (GuiModeItem item : items) {
            try {
                item.update();
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }

        // The link visibility and enabled state are refreshed only when the link panel exists and
        // the session is not read-only. The three links are visible only if some editor has
        // finalizable settings, and enabled only with a selected domain.
        if (linkPanel != null && !fspmc.getSessionManager().isReadOnlyMode()) {
            final boolean linksVisible = hasFinalizableSettings();

            linkPanel.allowHostChangesLink.setVisible(linksVisible);
            linkPanel.allowDisallowLinkSeparator.setVisible(linksVisible);
            linkPanel.disallowHostChangesLink.setVisible(linksVisible);
            linkPanel.disallowClearAllLinkSeparator.setVisible(linksVisible);

            if (linksVisible) {
                boolean singleDomainSelected = fspmc.getGuiManager().getSelectedDomain() != null;
                linkPanel.allowHostChangesLink.setEnabled(singleDomainSelected);
                linkPanel.disallowHostChangesLink.setEnabled(singleDomainSelected);
                linkPanel.clearAllLink.setEnabled(singleDomainSelected);
            }
        }
    }

    /**
     * Saves the policy if it was modified.
     */
    void savePolicyBeingEdited() {
        // Each editor decides for itself whether it has changes to save.
        for (AbstractSettingEditor editor : editors) {
            editor.savePolicyBeingEdited();
        }
    }

    void updatePageHeading(final String path, final String title) {
        pageHeading.updateBreadcrumbs(fspmc.getGuiManager(), path, title);
    }

    /**
     * Returns true if a setting editor has been created for the given OID.
     * Otherwise returns false.
     */
    boolean containsSetting(final String oid) {
        // Column and entry OIDs are mapped to their table's OID first, because tables are
        // registered under the table OID.
        return oidsToEditors.containsKey(getTableOidIfColumn(oid));
    }

    /**
     * Sets the setting editor with the given OID as selected.
     */
    void setSelectedSetting(final String oid) {
        AbstractSettingEditor editor = oidsToEditors.get(getTableOidIfColumn(oid));
        if (editor != null) {
            editor.requestFocus();
        }
    }

    /**
     * Example: a table entry OID returns its parent table's OID, and a leaf under an entry (a
     * column) returns its grandparent table's OID. Any other OID, or one without a MIB, is
     * returned unchanged.
     */
    private String getTableOidIfColumn(final String oid) {
        MIB mib = fspmc.getMibManager().getMib(oid);
        if (mib != null) {
            MIBNode mibNode = mib.getNode(oid, fspmc.getGuiManager().getCurrentMibVersion(mib));
            if (mibNode instanceof MIBTableEntry) {
                return mibNode.getParent().getOid();
            } else if (mibNode instanceof MIBLeaf && mibNode.getParent() instanceof MIBTableEntry) {
                return mibNode.getParent().getParent().getOid();
            }
        }

        return oid;
    }

    /**
     * The source is matched by identity against the three link-panel links. Other sources are
     * ignored.
     */
    public void actionPerformed(final ActionEvent event) {
        if (event.getSource() == linkPanel.allowHostChangesLink) {
            allowHostChanges(true);
        } else if (event.getSource() == linkPanel.disallowHostChangesLink) {
            allowHostChanges(false);
        } else if (event.getSource() == linkPanel.clearAllLink) {
            clearAllIfConfirmed();
        }
    }

    /**
     * The update is moved to the event-dispatch thread and skipped when no domain is selected.
     */
    public void policyChanged() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();

                if (selectedDomain != null) {
                    updateItems();
                }
            }
        });
    }

    private void clearAllIfConfirmed() {
        // The page clears everything only after the user confirms the "clearAll?" prompt.
        if (fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("clearAll?"), 1)) {
            clearAll();
        }
    }

    void allowHostChanges(final boolean allow) {
        // Collects the OIDs of editors with finalizable settings. Passing !allow means allowing
        // host changes sets final to false. A selected domain is required, and the links calling
        // this are enabled only when one is selected.
        final List<String> oids = new ArrayList<String>(editors.size());

        for (final AbstractSettingEditor editor : editors) {
            if (editor.hasFinalizableSettings()) {
                oids.add(editor.getOid());
            }
        }

        Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
        fspmc.getBeanFactory().getBean(Policies.class).setFinal(selectedDomain.getId(), oids, !allow);
    }

    boolean hasFinalizableSettings() {
        for (final AbstractSettingEditor editor : editors) {
            if (editor.hasFinalizableSettings()) {
                return true;
            }
        }

        return false;
    }

    void clearAll() {
        // Clears the editors in reverse creation order.
        for (int i = editors.size(); --i >= 0;) {
            editors.get(i).clearAll();
        }
    }

    /**
     * Returns the help text associated with this settings page.
     */
    String getHelpText() {
        return helpText;
    }

    void addHelpTextListener(HelpTextListener l) {
        helpTextListeners.add(l);
    }

    /**
     * Called by the editors, which register this page in createSetting. The change is passed on to
     * this page's own listeners.
     */
    public void helpTextChanged() {
        fireHelpTextChanged();
    }

    private void fireHelpTextChanged() {
        for (HelpTextListener listener : helpTextListeners) {
            listener.helpTextChanged();
        }
    }

    void dispose() {
        // Each editor and link is disposed, since items holds both.
        for (GuiModeItem item : items) {
            item.dispose();
        }
    }
}
