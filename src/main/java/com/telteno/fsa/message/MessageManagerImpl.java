package com.telteno.fsa.message;

import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.SessionManagerPrv;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Sends messages to message table and/or logs file.
 */
public final class MessageManagerImpl implements MessageManagerPrv {
    private static final String MESSAGE_LOG_EXTENSION = ".txt";

    private static final String NEW_LINE = System.getProperty("line.separator");

    private static final String SAVE_MESSAGES_PROPERTY_NAME = "fsa.message.saveMessages";

    private PropertiesStore propertiesStore;

    private SessionManagerPrv sessionManager;

    /**
     * Keys are localized group names. A key exists only while its group holds at least one
     * message, and visibleGroups always holds the same keys.
     */
    private final Map<String, List<Message>> allMessageGroups = new HashMap<>();

    private final Map<String, Boolean> visibleGroups = new HashMap<>();

    /**
     * This always equals the number of TRUE values in visibleGroups; every method that adds,
     * removes or flips an entry adjusts it.
     */
    private int visibleCount = 0;

    /**
     * This is an AWTEventMulticaster chain, and it is null when no listener is registered.
     */
    private ActionListener actionListenerList = null;

    /**
     * Sets the propertiesStore.
     *
     * @param propertiesStore the propertiesStore to set
     */
    @Inject
    public void setPropertiesStore(PropertiesStore propertiesStore) {
        this.propertiesStore = propertiesStore;
    }

    /**
     * Sets the sessionManager.
     *
     * @param sessionManager the sessionManager to set
     */
    @Inject
    public void setSessionManager(SessionManagerPrv sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addActionListener(ActionListener listener) {
        actionListenerList = AWTEventMulticaster.add(actionListenerList, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeActionListener(ActionListener listener) {
        actionListenerList = AWTEventMulticaster.remove(actionListenerList, listener);
    }

    /**
     * Adds message to the specified message group. The message will be displayed in table. If message group does not exist then new
     * tab will be automatically created.
     *
     * @param group the message group.
     * @param message the message to add.
     * @throws NullPointerException if group or message is null.
     */
    @Override
    public void addMessage(final MessageGroup group, final Message message) {
        if ((group == null) || (message == null)) {
            throw new NullPointerException("group and message must not be null");
        }

        ActionEvent actionEvent = null;
        ActionListener listener;

        synchronized (allMessageGroups) {
            // Groups are keyed by localized name, so two groups with the same localized name share
            // one tab. Each still logs to its own file through getLogName.
            String groupName = group.getLocalizedName();
            List<Message> groupList = allMessageGroups.get(groupName);
            if (groupList == null) {
                groupList = new ArrayList<>();
                allMessageGroups.put(groupName, groupList);
                visibleGroups.put(groupName, Boolean.TRUE);
                // New groups start visible.
                ++visibleCount;
            }
            groupList.add(message);

            listener = actionListenerList;
            if (listener != null) {
                // The event is built under the lock but fired after release, so listeners run
                // without holding allMessageGroups.
                actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ADD:" + groupName);
            }
        }

        if (actionEvent != null) {
            listener.actionPerformed(actionEvent);
        }

        // Saving happens after notification and outside the lock; each message is appended to both
        // the localized and the nonlocalized file.
        if (propertiesStore.getBooleanProperty(SAVE_MESSAGES_PROPERTY_NAME)) {
            saveMessage(group, message);
            saveNotLocalizedMessage(group, message);
        }
    }

    /**
     * Deletes the message from specified message group. Message tab will be removed if there are no messages.
     *
     * @param groupName message group name.
     * @param message the message to remove.
     */
    @Override
    public void removeMessage(final String groupName, final Message message) {
        ActionEvent actionEvent = null;
        ActionListener listener = null;

        synchronized (allMessageGroups) {
            List<Message> group = allMessageGroups.get(groupName);
            if (group != null) {
                group.remove(message);
                if (group.size() == 0) {
                    // Removing the last message drops the whole group through deleteTab, which
                    // fires CLEAR instead of REMOVE. It re-enters the same monitor, which Java
                    // allows.
                    deleteTab(groupName);
                } else {
                    listener = actionListenerList;
                    if (listener != null) {
                        actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "REMOVE:" + groupName);
                    }
                }
            }
        }

        if (actionEvent != null) {
            listener.actionPerformed(actionEvent);
        }
    }

    /**
     * Remove the specified message group (tab).
     *
     * @param groupName the name of the group to delete.
     */
    @Override
    public void deleteTab(final String groupName) {
        ActionEvent actionEvent = null;
        ActionListener listener = null;

        synchronized (allMessageGroups) {
            Boolean value = visibleGroups.get(groupName);
            if (value != null) {
                // Hidden groups were never counted, so only a visible one lowers the count.
                if (value) {
                    --visibleCount;
                }

                allMessageGroups.remove(groupName);
                visibleGroups.remove(groupName);

                listener = actionListenerList;
                if (listener != null) {
                    actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CLEAR:" + groupName);
                }
            }
        }

        if (actionEvent != null) {
            listener.actionPerformed(actionEvent);
        }
    }

    /**
     * Clears messages from all tabs.
     */
    @Override
    public void clearAllMessages() {
        synchronized (allMessageGroups) {
            allMessageGroups.clear();
            visibleGroups.clear();
            visibleCount = 0;
        }

        // CLEARALL is fired even when there were no groups.
        ActionListener listener = actionListenerList;
        if (listener != null) {
            listener.actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CLEARALL"));
        }
    }

    /**
     * Checks whether the FSA has messages.
     *
     * @return <code>true</code> if some messages in some tabs exist; <code>false</code> if no message tabs exist.
     */
    @Override
    public boolean hasAnyMessages() {
        return allMessageGroups.size() > 0;
    }

    /**
     * Checks whether the message group is visible in messages list.
     *
     * @param groupName the group name.
     * @return <code>true</code>if the message group is shown, <code>false</code> if it is hidden.
     */
    @Override
    public boolean isVisible(String groupName) {
        Boolean value = visibleGroups.get(groupName);
        return value != null && value;
    }

    /**
     * Shows or hides the specified message group.
     *
     * @param groupName the group name.
     * @param isVisible the visibility status.
     */
    @Override
    public void setVisible(String groupName, boolean isVisible) {
        ActionEvent actionEvent = null;
        ActionListener listener = null;

        synchronized (allMessageGroups) {
            Boolean value = visibleGroups.get(groupName);
            // Unknown groups and unchanged states are no-ops: no count change and no event.
            if ((value != null) && (value != isVisible)) {
                if (isVisible) {
                    ++visibleCount;
                } else {
                    --visibleCount;
                }

                visibleGroups.put(groupName, isVisible);
                listener = actionListenerList;
                if (listener != null) {
                    actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETVISIBLE:" + groupName);
                }
            }
        }

        if (actionEvent != null) {
            listener.actionPerformed(actionEvent);
        }
    }

    /**
     * Marks all groups as shown.
     */
    @Override
    public void unhideGroups() {
        // setVisible only replaces values in visibleGroups and never changes allMessageGroups
        // keys, so this enumeration is not disturbed by the loop.
        final Enumeration e = getGroupsNames();
        while (e.hasMoreElements()) {
            setVisible((String) e.nextElement(), true);
        }
    }

    /**
     * Returns the visible count.
     *
     * @return the visible count.
     */
    @Override
    public int getVisibleCount() {
        return visibleCount;
    }

    /**
     * Returns tab names of the message groups.
     *
     * @return the tab names of the message groups.
     */
    @Override
    public Enumeration getGroupsNames() {
        // The enumeration reads the live key set; callers must not add or remove groups while
        // walking it.
        return Collections.enumeration(allMessageGroups.keySet());
    }

    /**
     * Returns the group size.
     *
     * @param groupName the group name.
     * @return the group's size or zero if the group is unknown.
     */
    @Override
    public int getGroupSize(String groupName) {
        List<Message> group = allMessageGroups.get(groupName);
        return group == null ? 0 : group.size();
    }

    /**
     * Returns the specified message.
     *
     * @param groupName the group name.
     * @param index the message index in a group.
     * @return the specified message or <code>null</code> if non-existing.
     */
    @Override
    public Message getMessageAt(String groupName, int index) {
        List<Message> group = allMessageGroups.get(groupName);
        // An unknown group or an out-of-range index yields null rather than an exception.
        if (group != null && index >= 0 && index < group.size()) {
            return group.get(index);
        }
        return null;
    }

    /**
     * Saves the message to a log file.
     *
     * @param group   the message group.
     * @param message the message to save.
     */
    private void saveMessage(MessageGroup group, Message message) {
        saveMessageImpl(group, message, true);
    }

    /**
     * Saves the nonlocalized message to a log file.
     *
     * @param group   the message group.
     * @param message the message to save.
     */
    private void saveNotLocalizedMessage(MessageGroup group, Message message) {
        saveMessageImpl(group, message, false);
    }

    /**
     * Saves the message to a log file.
     *
     * @param group   the message group.
     * @param message the message to save.
     * @param localized <tt>true</tt> for localized message; <tt>false</tt> for nonlocalized.

     */
    private void saveMessageImpl(MessageGroup group, Message message, boolean localized) {
        OutputStream out = null;

        try {
            File messageFile = new File(getMessageDirectory(), getMessageFileName(group, localized));

            // The title line is written only when the file is created, after making the parent
            // directories; later messages are just appended.
            if (!messageFile.exists()) {
                IOUtils.mkdirs(messageFile.getParentFile());

                out = new BufferedOutputStream(new FileOutputStream(messageFile, true));

                UnicodeUtils.writeUtf(getMessageGroupTitle(group, localized) + NEW_LINE, out);
            } else {
                out = new BufferedOutputStream(new FileOutputStream(messageFile, true));
            }

            UnicodeUtils.writeUtf(getMessageString(message, localized) + NEW_LINE, out);
            // Closing inside the try lets a flush failure surface as IOException. Any IOException
            // is dropped, so a failed log write never affects addMessage.
            out.close();
        } catch (IOException ignored) {
            // ignore
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }

    /**
     * Returns the directory for messages.
     *
     * @return the directory for messages.
     */
    private String getMessageDirectory() {
        // This defaults to "<fsaHome>/message" unless fsa.message.path is set.
        return propertiesStore.getProperty("fsa.message.path", new File(sessionManager.getFsaHome(), "message").getAbsolutePath());
    }

    /**
     * Returns the file name for the message group.
     *
     * @param group         the message group.
     * @param localized <tt>true</tt> for localized name; <tt>false</tt> for nonlocalized
     * @return the file name for the message.
     */
    private String getMessageFileName(MessageGroup group, boolean localized) {
        // For example, a log name "ext" with notLocalizedExtension "_en" gives "ext.txt" for
        // localized text and "ext_en.txt" for nonlocalized text.
        return localized ? group.getLogName() + MESSAGE_LOG_EXTENSION
                : group.getLogName() + propertiesStore.getProperty("fsa.message.notLocalizedExtension") + MESSAGE_LOG_EXTENSION;
    }

    /**
     * Returns the group title for the message group.
     *
     * @param group         the message group.
     * @param localized <tt>true</tt> for localized name; <tt>false</tt> for nonlocalized
     * @return the group title for the message.
     */
    private String getMessageGroupTitle(MessageGroup group,boolean localized) {
        return localized ? ResourceUtils.getResourceString("savingMessageTitle", new Object[]{group.getLocalizedName()})
        : ResourceUtils.getDefaultResourceString("savingMessageTitle", new Object[]{group.getNonLocalizedName()});
    }

    /**
     * Returns the message as a string.
     *
     * @param message the message.
     * @param  localized <tt>true</tt> for localized name; <tt>false</tt> for nonlocalized
     * @return the message as a string.
     */
    private String getMessageString(Message message, boolean localized) {
        if (localized) {
            // The severity is written as its numeric ID, for example 4 for ERROR.
            return ResourceUtils.getResourceString("message",
                    new Object[]{IntegerUtils.asInteger(message.getSeverity().getID()), message.getLocalizedMessage()});
        } else {
            return ResourceUtils.getDefaultResourceString("message",
                    new Object[]{IntegerUtils.asInteger(message.getSeverity().getID()), message.getNonLocalizedMessage()});
        }
    }

}
