/*
 * Shows each message group held by the message manager as a tab whose scrolling list reads that
 * group's messages live from the manager. The view listens for the manager's action commands: ADD
 * and REMOVE requests are batched by a 300 ms one-shot Swing timer, which then posts one refresh
 * per group to the event queue, creating a group's tab and list the first time it has messages.
 * Four structures are kept in step: groupNames, components, lists and the group check items at the
 * head of the tab context menu, whose positions match groupNames indexes. initUi wires the GUI
 * manager's cut, copy and delete menu items after construction, and the context menus re-fire
 * those same menu items so both routes share one handler.
 */
package com.telteno.fspmc.ui.common.message;

import com.telteno.common.awt.FCheckBoxMenuItem;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FListCellRenderer;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements ActionListener so the constructor can register it with the message manager and
 * receive its group commands through actionPerformed.
 */
public final class MessageView implements ActionListener {
    /**
     * Gives access to the message manager, which owns the messages and group visibility, and to
     * the GUI manager, which owns the main menu items and the main window.
     */
    private final FspmcApi               fspmc;

    private FTabbedPane tabbedPane = null;
    /**
     * Lets initUi run more than once while attaching menu listeners and building the context menus
     * only the first time.
     */
    private boolean isPermanentInited = false;
    /**
     * listContextMenu holds cut, copy and delete for a list; tabContextMenu holds one check item
     * per group, followed by a separator and a delete-tab entry.
     */
    private final FPopupMenu listContextMenu = new FPopupMenu();
    private final FPopupMenu tabContextMenu = new FPopupMenu();

    //Context menu items

    private final FMenuItem contextCut = new FMenuItem(ResourceUtils.getResourceString("Cut"),
            Style.getCommonMenuIcon("cut"), "MsgEdit.Cut");
    private final FMenuItem contextCopy = new FMenuItem(ResourceUtils.getResourceString("Copy"), "MsgEdit.Copy");

    private final FMenuItem contextDelete = new FMenuItem(ResourceUtils.getResourceString("Delete"),
                                                    Style.getCommonMenuIcon("delete"),"MsgEdit.DeleteMsg");

    /**
     * Maps a group name to its scroll pane; a group with no entry has no tab yet, and several
     * methods use this as the "group exists in the view" test.
     */
    private final Hashtable<String, FScrollPane> components;
    private final Hashtable<String, FList> lists;
    /**
     * Groups in the order their tabs were created; an index here is also the index of that group's
     * check item in tabContextMenu.
     */
    private final List<String> groupNames;
    /**
     * Collects group names from manager events and refreshes them together once its timer fires.
     */
    private final PostponeInvoker postInvoker = new PostponeInvoker();



    /**
     * Deletes only when the selected tab's list has at least one selected row.
     */
    private final ActionListener delMessageListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (getSelectedItemsCount() > 0) {
                delete();
            }
        }
    };

    /**
     * Asks the manager to delete the group named by the selected tab's title.
     */
    private final ActionListener delTabListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            fspmc.getMessageManager().deleteTab(getSelectedTabName());
        }
    };

    /**
     * Refreshes action enablement only on permanent focus changes, so temporary focus shifts do
     * not trigger it.
     */
    final FocusListener focusListener = new FocusAdapter() {
        public final void focusGained(FocusEvent event) {
            if (!event.isTemporary()) {
                fspmc.getGuiManager().updateActionStates();
            }
        }

        public final void focusLost(FocusEvent event) {
            if (!event.isTemporary()) {
                fspmc.getGuiManager().updateActionStates();
            }
        }
    };

    /**
     * Checks for the popup trigger on both press and release, because platforms differ in which of
     * the two events carries it; the menu is shown over the selected tab's list.
     */
    final MouseListener listContextMenuMouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                String groupName = getSelectedTabName();
                if (groupName != null) {
                    JList jlist = lists.get(groupName);
                    showContextMenu(jlist, e.getX(), e.getY());
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                String groupName = getSelectedTabName();
                if (groupName != null) {
                    JList jlist = lists.get(groupName);
                    showContextMenu(jlist, e.getX(), e.getY());
                }
            }
        }

        // Refreshes action states first so that each context item copies the enabled state of the
        // main menu item with the same command.
        private void showContextMenu(Component component, int x, int y) {

            FspmcGUIManager guiManager = fspmc.getGuiManager();
            guiManager.updateActionStates();

            contextCut.setEnabled(guiManager.getMenuItem("MsgEdit.Cut").isEnabled());
            contextCopy.setEnabled(guiManager.getMenuItem("MsgEdit.Copy").isEnabled());
            contextDelete.setEnabled(guiManager.getMenuItem("MsgEdit.DeleteMsg").isEnabled());

            listContextMenu.pack();

            Point loc = component.getLocationOnScreen();
            Dimension menuSize = listContextMenu.getPreferredSize();

            // Let's make it all fit inside our current screen.
            Dimension scr = component.getToolkit().getScreenSize();
            // Example: list at screen x 100, click at x 900, menu 150 wide, screen 1024 wide: 1150
            // > 1024, so x becomes 1024 - 150 - 100 = 774 and the menu's right edge lands on the
            // screen edge.
            if (loc.x + x + menuSize.width > scr.width) {
                x = scr.width - menuSize.width - loc.x;
            }
            if (loc.y + y + menuSize.height > scr.height) {
                y = scr.height - menuSize.height - loc.y;
            }

            // Btw, it would also be nice if it could fit inside our current
            // main window.

            Rectangle mf = guiManager.getMainWindow().getBounds();

            // Runs after the screen clamp, so where the main window's edge lies inside the screen,
            // the window edge decides the final position.
            if (loc.x + x + menuSize.width > mf.x + mf.width) {
                x = mf.x + mf.width - menuSize.width - loc.x;
            }
            if (loc.y + y + menuSize.height > mf.y + mf.height) {
                y = mf.y + mf.height - menuSize.height - loc.y;
            }

            listContextMenu.show(component, x, y);
        }
    };

    /**
     * Keeps cut, copy and delete enablement in line with the current selection.
     */
    final ListSelectionListener listSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            fspmc.getGuiManager().updateActionStates();
        }
    };

    /**
     * Looks up the main menu item with the same action command and fires a new event on it, so
     * context items run the listeners added in addMenuListeners (cut, copy, delete message, delete
     * tab).
     */
    final ActionListener contextMenuListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            FMenuItem item;
            item = (FMenuItem) fspmc.getGuiManager().getMenuItem(e.getActionCommand());
            ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, e.getActionCommand(), e.getModifiers());
            item.fireActionPerformed(ae);
        }
    };

    /**
     * A group's check item carries the group name as its text; toggling it sends the new state to
     * the manager as that group's visibility.
     */
    final ActionListener tabContextMenuListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            FCheckBoxMenuItem source = (FCheckBoxMenuItem) e.getSource();
            fspmc.getMessageManager().setVisible(source.getText(), source.getState());
        }
    };

    /**
     * Shows the tab menu only when the pointer is over the tab buttons, and focuses the pane
     * first.
     */
    final MouseListener tabContextMenuMouseListener = new MouseAdapter() {

        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger() && tabButtonsContain(e.getX(), e.getY())) {
                getContainer().requestFocus();
                showContextMenu(e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() && tabButtonsContain(e.getX(), e.getY())) {
                getContainer().requestFocus();
                showContextMenu(e.getX(), e.getY());
            }
        }

        // A middle-button click on a tab deletes that tab's group; -1 means the click hit no tab.
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON2) {
                int tabIndex = tabbedPane.getTabIndexContaining(e.getX(), e.getY());
                if (tabIndex != -1) {
                    fspmc.getMessageManager().deleteTab(tabbedPane.getTitleAt(tabIndex));
                }
            }
        }

        // Uses the same screen and main-window clamping as the list menu, measured from the tabbed
        // pane's screen position.
        private void showContextMenu(int x, int y) {
            fspmc.getGuiManager().updateActionStates();
            contextDelete.setEnabled(fspmc.getGuiManager().getMenuItem("MsgEdit.DeleteMsg").isEnabled());

            tabContextMenu.pack();

            JComponent container = getContainer();
            Point loc = container.getLocationOnScreen();
            Dimension menuSize = tabContextMenu.getPreferredSize();

            // Let's make it all fit inside our current screen.
            Dimension scr = container.getToolkit().getScreenSize();
            if (loc.x + x + menuSize.width > scr.width) {
                x = scr.width - menuSize.width - loc.x;
            }
            if (loc.y + y + menuSize.height > scr.height) {
                y = scr.height - menuSize.height - loc.y;
            }

            // Btw, it would also be nice if it could fit inside our current
            // main window.

            Rectangle mf = fspmc.getGuiManager().getMainWindow().getBounds();

            if (loc.x + x + menuSize.width > mf.x + mf.width) {
                x = mf.x + mf.width - menuSize.width - loc.x;
            }
            if (loc.y + y + menuSize.height > mf.y + mf.height) {
                y = mf.y + mf.height - menuSize.height - loc.y;
            }

            tabContextMenu.show(container, x, y);
        }
    };

    /**
     * Queues every group the manager already holds for a postponed refresh, so existing groups get
     * their tabs once the timer fires, and then subscribes to manager events.
     */
    public MessageView(FspmcApi fspmc) {
        this.fspmc = fspmc;
        groupNames = new ArrayList<String>();
        components = new Hashtable<String, FScrollPane>();
        lists = new Hashtable<String, FList>();
        createUi();
        Enumeration e = fspmc.getMessageManager().getGroupsNames();
        while (e.hasMoreElements()) {
            postInvoker.invokeLaterFor((String) e.nextElement());
        }
        fspmc.getMessageManager().addActionListener(this);
    }

    /**
     * The permanent setup runs once, while View.Message enablement is recomputed on every call
     * from whether any messages exist.
     */
    public void initUi() {
        if (!isPermanentInited) {
            addMenuListeners();
            addListContextMenu();
            addTabContextMenu();
            isPermanentInited = true;
        }
        fspmc.getGuiManager().getMenuItem("View.Message")
                .setEnabled(fspmc.getMessageManager().hasAnyMessages());
    }

    private void createUi() {
        // Create our tabbed pane
        tabbedPane = new FTabbedPane(1, false, false);

        // Add tabs for the visible groups
        for (String title : groupNames) {
            FScrollPane component = components.get(title);
            if (fspmc.getMessageManager().isVisible(title)) {
                addTab(title, component);
            }
        }

        // These listeners sit on the pane itself; each tab gets tabContextMenuMouseListener
        // separately in addTab or insertTabAt.
        getContainer().addFocusListener(focusListener);
        getContainer().addMouseListener(tabContextMenuMouseListener);
    }

    private void addMenuListeners() {
        // getSelectedItems returns null when no tab is selected or the tab has no list, and in
        // that case the action does nothing.
        Action cutAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (getSelectedItems() != null) {
                    cut();
                }
            }
        };
        FspmcGUIManager guiManager = fspmc.getGuiManager();
        guiManager.getMenuItem("MsgEdit.Cut").addActionListener(cutAction);
        guiManager.getMenuItem("MsgEdit.DeleteMsg").addActionListener(delMessageListener);
        guiManager.getMenuItem("MsgEdit.DeleteTab").addActionListener(delTabListener);
        guiManager.getMenuItem("MsgEdit.Copy").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (getSelectedItems() != null) {
                    copy();
                }
            }
        });
    }

    private void addListContextMenu() {
        contextCut.addActionListener(contextMenuListener);
        contextCopy.addActionListener(contextMenuListener);
        contextDelete.addActionListener(contextMenuListener);

        listContextMenu.add(contextCut);
        listContextMenu.add(contextCopy);
        listContextMenu.add(contextDelete);
    }

    private void addTabContextMenu() {
        // Its command is MsgEdit.DeleteTab, so contextMenuListener routes it to the main menu item
        // and from there to delTabListener.
        FMenuItem contextDeleteTab = new FMenuItem(
                ResourceUtils.getResourceString("deleteTabMenu"), Style.getCommonIcon("delete",16), //$NON-NLS-1$ //$NON-NLS-2$
                "MsgEdit.DeleteTab");
        contextDeleteTab.addActionListener(contextMenuListener);
        tabContextMenu.addSeparator();
        tabContextMenu.add(contextDeleteTab);
    }

    /**
     * Writes each selected value's string form followed by a newline; for example, messages A and
     * B give "A\nB\n". No clipboard owner is registered.
     */
    private void copy() {
        Object[] obj = getSelectedItems();
        if (obj != null) {
            StringBuilder clipStr;

            clipStr = new StringBuilder();
            for (Object anObj : obj) {
                clipStr.append(anObj).append('\n');
            }

            Toolkit toolkit = Toolkit.getDefaultToolkit();

            Clipboard clip = toolkit.getSystemClipboard();

            clip.setContents(new StringSelection(clipStr.toString()), null);
        }
    }

    /**
     * The copy has to come first, because delete removes the messages from the manager.
     */
    private void cut() {
        copy();
        delete();
    }

    /**
     * Removes each selected message from the selected tab's group through the manager; the list
     * model reads from the manager and holds no copy of its own.
     */
    private void delete() {
        Object[] selectedItems = getSelectedItems();
        if (selectedItems != null) {
            String groupName = getSelectedTabName();
            for (Object obj : selectedItems) {
                fspmc.getMessageManager().removeMessage(groupName, (Message) obj);
            }
        }

    }

    private void addTabContextMenuItem(String groupName) {
        FCheckBoxMenuItem menuItem = new FCheckBoxMenuItem(groupName, true);
        menuItem.setActionCommand(groupName);
        menuItem.addActionListener(tabContextMenuListener);
        // The menu item goes in at the current size of groupNames, so groupNames.add must run after
        // this call. Group check items then sit ahead of the separator and delete-tab entry added
        // in addTabContextMenu.
        tabContextMenu.add(menuItem, groupNames.size());
        tabContextMenu.validate();
    }

    /**
     * The group must still be in groupNames, because the menu position comes from its index there;
     * callers therefore run this before removing the name from groupNames.
     */
    private void removeTabContextMenuItem(String groupName) {
        int index = groupNames.indexOf(groupName);
        FCheckBoxMenuItem menuItem = (FCheckBoxMenuItem) tabContextMenu.getComponent(index);
        menuItem.removeActionListener(tabContextMenuListener);
        tabContextMenu.remove(index);
        tabContextMenu.validate();
    }

    /**
     * With exactly one visible group, disables that group's check item so the last visible tab
     * cannot be hidden, stopping at the first match. Example: groups A, B, C with only B visible
     * disables item 1. Otherwise, every menu component is enabled again.
     */
    private void updateTabContextMenu() {
        if (fspmc.getMessageManager().getVisibleCount() == 1) {
            for (int i = 0; i < groupNames.size(); i++) {
                if (fspmc.getMessageManager().isVisible(groupNames.get(i))) {
                    tabContextMenu.getComponent(i).setEnabled(false);
                    return;
                }
            }
        } else {
            // If there is more than one item, all must be enabled.
            for (int i = 0; i < tabContextMenu.getComponentCount(); i++) {
                if (!tabContextMenu.getComponent(i).isEnabled()) {
                    tabContextMenu.getComponent(i).setEnabled(true);
                }
            }
        }
    }

    /**
     * True only when the permanent focus owner is the list of the selected tab.
     */
    public boolean hasFocus() {
        String groupName = getSelectedTabName();
        return groupName != null && KeyboardFocusManager.getCurrentKeyboardFocusManager().
                getPermanentFocusOwner() == lists.get(groupName);
    }

    public JComponent getContainer() {
        return tabbedPane;
    }

    /**
     * Returns null when no tab is selected or it has no list; otherwise returns the list's
     * selected values, which may be an empty array.
     */
    public Object[] getSelectedItems() {
        String groupName = getSelectedTabName();
        if (groupName != null) {
            FList list = lists.get(groupName);
            if (list != null) {
                return list.getSelectedValues();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns 0 rather than failing when no tab is selected or there is no list.
     */
    public int getSelectedItemsCount() {
        String groupName = getSelectedTabName();
        if (groupName != null && getSelectedItems() != null) {
            return getSelectedItems().length;
        } else {
            return 0;
        }
    }

    /**
     * Commands are "CLEARALL" or "HEAD:group". Only the first colon splits, so "CLEAR:Errors"
     * gives head CLEAR and group Errors, and "ADD:a:b" gives group "a:b". Commands with no colon
     * or an unknown head are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals("CLEARALL")) {
            clearAllMessages();
            return;
        }

        int index = actionCommand.indexOf(":");
        if (index == -1) {
            return;
        }

        // indexOf(":") is the same value already held in index, so head is everything before the
        // first colon.
        String head = actionCommand.substring(0, actionCommand.indexOf(":"));
        String tail = actionCommand.substring(index + 1, actionCommand.length());


        if (head.equals("ADD") || head.equals("REMOVE")) {
            postInvoker.invokeLaterFor(tail);
        } else if (head.equals("CLEAR")) {
            clearGroup(tail);
        } else if (head.equals("SETVISIBLE")) {
            setVisible(tail);
        }

    }

    /**
     * Ignores groups that have no tab. Clearing while the pane shows a single tab hides the view,
     * and View.Message is also disabled when the manager holds no messages at all.
     */
    private void clearGroup(String groupName) {
        Component component = components.get(groupName);
        if (component != null) {
            if (getTabCount() == 1) {
                FspmcGUIManager guiManager = fspmc.getGuiManager();
                guiManager.setMessageViewVisible(false);
                if (!fspmc.getMessageManager().hasAnyMessages()) {
                    guiManager.getMenuItem("View.Message")
                            .setEnabled(false);
                }
            }
            // The menu item is removed before groupNames.remove, because removeTabContextMenuItem
            // locates it by the group's groupNames index.
            removeTabContextMenuItem(groupName);
            removeTab(groupName);
            groupNames.remove(groupName);
            components.remove(groupName);
            lists.remove(groupName);
            updateTabContextMenu();
        }
    }

    /**
     * Hides the view and disables View.Message before emptying every structure.
     */
    private void clearAllMessages() {
        FspmcGUIManager guiManager = fspmc.getGuiManager();
        guiManager.setMessageViewVisible(false);
        guiManager.getMenuItem("View.Message").setEnabled(false);
        removeAllTabs();
        // Always takes the group at index 0: removing its menu item shifts the remaining items
        // down, so index 0 always matches the next group name.
        while (!groupNames.isEmpty()) {
            removeTabContextMenuItem(groupNames.get(0));
            groupNames.remove(0);
        }
        components.clear();
        lists.clear();
    }

    /**
     * Syncs the check item with the manager's visibility for the group, then removes or reinserts
     * its tab. The insert position is the number of visible groups ahead of it in groupNames.
     * Example: groups [A, B, C] with A hidden and C visible; showing B counts 0 visible groups
     * before it, so B goes in at 0, ahead of C, and is selected.
     */
    private void setVisible(String groupName) {
        if (components.get(groupName) != null) {
            boolean visible = fspmc.getMessageManager().isVisible(groupName);
            ((FCheckBoxMenuItem) tabContextMenu.getComponent(groupNames.indexOf(groupName)))
                    .setSelected(visible);
            if (!visible) {
                removeTab(groupName);
            } else {
                int last = groupNames.indexOf(groupName);
                int index = 0;
                for (int i = 0; i < last; i++) {
                    if (fspmc.getMessageManager().isVisible(groupNames.get(i))) {
                        index++;
                    }
                }
                insertTabAt(groupName, components.get(groupName), index);
                setSelectedIndex(index);
            }
        }
        // Runs even for unknown groups, so the last-visible-item rule is always re-applied.
        updateTabContextMenu();
    }

    private void addTab(String title, JComponent component) {
        tabbedPane.addTab(title, component);
        // The new tab is the last one, so its index is the count minus one.
        tabbedPane.addTabMouseListener(tabbedPane.getTabCount() - 1, tabContextMenuMouseListener);
    }

    private int getTabCount() {
        return tabbedPane.getTabCount();
    }

    private String getSelectedTabName() {
        return tabbedPane.getSelectedTabName();
    }

    private int getTabIndex(String title) {
        return tabbedPane.indexOfTab(title);
    }

    /**
     * True when the pane itself, or a button inside it such as a tab button, holds permanent
     * focus; a focused list does not count.
     */
    public boolean tabHasFocus() {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        return tabbedPane == focusOwner || (tabbedPane.isAncestorOf(focusOwner) && focusOwner instanceof AbstractButton);
    }

    private void insertTabAt(String title, JComponent component, int index) {
        tabbedPane.insertTabAt(title, component, index);
        tabbedPane.addTabMouseListener(index, tabContextMenuMouseListener);
    }

    /**
     * Returns true if coordinates are inside buttons drawing area
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return boolean
     */

    private boolean tabButtonsContain(int x, int y) {
        return tabbedPane.tabButtonsContain(x, y);

    }

    /**
     * Titles of hidden or unknown groups have no tab (index -1) and are ignored.
     */
    private void removeTab(String title) {
        int index = tabbedPane.indexOfTab(title);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
        }
    }


    private void removeAllTabs() {
        tabbedPane.removeAll();
    }

    private void setSelectedIndex(int index) {
        tabbedPane.setSelectedIndex(index);
    }


    /**
     * A non-repeating 300 ms Swing timer. Because names go into a set, several events for one
     * group before the timer fires produce a single refresh.
     */
    private class PostponeInvoker extends Timer {

        /**
         * Every access to the set synchronizes on it: invokeLaterFor adds names and the timer
         * callback drains them.
         */
        private final Set<String> postponedQueues;

        PostponeInvoker() {
            super(300, null);
            postponedQueues = new HashSet<String>();
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showPostponedQueues();
                }
            });
            setRepeats(false);
        }

        final void invokeLaterFor(String groupName) {
            synchronized (postponedQueues) {
                postponedQueues.add(groupName);
            }
            start();
        }

        /**
         * The first time messages arrive while View.Message is unchecked or disabled, it is
         * enabled, and the view is also shown if View.OnNewMessages is selected. Then one
         * MessageShower per group is posted to the event queue, and the set is emptied.
         */
        private void showPostponedQueues() {
            synchronized (postponedQueues) {
                if (postponedQueues.size() > 0) {
                    FspmcGUIManager guiManager = fspmc.getGuiManager();
                    if (guiManager != null && guiManager.getMenuView() != null) {
                        JCheckBoxMenuItem viewMessageMenuItem = (JCheckBoxMenuItem) guiManager
                                .getMenuItem("View.Message");
                        if (!viewMessageMenuItem.isSelected() || !viewMessageMenuItem.isEnabled()) {
                            viewMessageMenuItem.setEnabled(true);
                            if (guiManager.getMenuItem("View.OnNewMessages").isSelected()) {
                                guiManager.setMessageViewVisible(true);
                            }
                        }
                    }
                }
                for (Iterator iterator = postponedQueues.iterator(); iterator.hasNext();) {
                    String postponedQueue = (String) iterator.next();
                    EventQueue.invokeLater(new MessageShower(postponedQueue));
                }
                postponedQueues.clear();
            }
        }

    }

    /**
     * For a group that already has a tab, it signals changed data and selects the last row. For a
     * new group, it builds the list, scroll pane, tab and check item, but only when the manager
     * reports at least one message. Either way, the group's tab is selected if the group is
     * visible.
     */
    private class MessageShower implements Runnable {

        private final String groupName;

        MessageShower(String groupName) {
            this.groupName = groupName;
        }

        public void run() {
            if (components.get(groupName) != null) {
                FList list = lists.get(groupName);
                ((MessageViewListModel) list.getModel()).fireDataChanged();
                // An empty group gives index -1, which leaves no row selected.
                list.setSelectedIndex(list.getModel().getSize() - 1);
            } else {
                if (fspmc.getMessageManager().getGroupSize(groupName) != 0) {
                    MessageViewListModel listModel = new MessageViewListModel(groupName);
                    FList list = new FList(listModel);
                    FScrollPane scrollPane = new FScrollPane(list);
                    scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 11, 0, 0));
                    scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
                    addTab(groupName, scrollPane);
                    addTabContextMenuItem(groupName);
                    list.setCellRenderer(FListCellRenderer.getSharedInstance());
                    list.addFocusListener(focusListener);
                    list.addMouseListener(listContextMenuMouseListener);
                    list.setSelectedIndex(0);
                    list.addListSelectionListener(listSelectionListener);
                    // The maps and groupNames are filled after addTabContextMenuItem, which relies
                    // on groupNames not yet containing this group.
                    lists.put(groupName, list);
                    components.put(groupName, scrollPane);
                    groupNames.add(groupName);
                    updateTabContextMenu();
                }
            }
            if (fspmc.getMessageManager().isVisible(groupName)) {
                setSelectedIndex(getTabIndex(groupName));
            }
        }
    }

    /**
     * Holds no data of its own: its size and rows are read from the manager on each call, so it
     * only needs change notifications.
     */
    final class MessageViewListModel extends AbstractListModel {

        private final String groupName;

        MessageViewListModel(String groupName) {
            this.groupName = groupName;
        }

        public Object getElementAt(int index) {
            return fspmc.getMessageManager().getMessageAt(groupName, index);
        }

        public int getSize() {
            return fspmc.getMessageManager().getGroupSize(groupName);
        }

        /**
         * Passes -1 for both bounds rather than a row range; MessageShower calls this whenever the
         * manager's contents for the group may have changed.
         */
        public void fireDataChanged() {
            fireContentsChanged(this, -1, -1);
        }

    }

}
