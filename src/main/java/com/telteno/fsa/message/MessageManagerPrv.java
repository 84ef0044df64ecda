package com.telteno.fsa.message;

import java.awt.event.ActionListener;
import java.util.Enumeration;

/**
 * Manages the list of messages.
 */
public interface MessageManagerPrv {
    /**
     * Adds message to the specified message group. The message will be displayed in table. If message group does not exist then new
     * tab will be automatically created.
     *
     * @param group   the message group.
     * @param message the message to add.
     * @throws NullPointerException if group or message is <code>null</code>.
     */
    void addMessage(MessageGroup group, Message message);

    /**
     * Remove the specified message group (tab).
     *
     * @param groupName the name of the group to delete.
     */
    void deleteTab(String groupName);

    /**
     * Shows or hides the specified message group.
     *
     * @param groupName the group name.
     * @param isVisible the visibility status.
     */
    void setVisible(String groupName, boolean isVisible);

    /**
     * Marks all groups as shown.
     */
    void unhideGroups();

    /**
     * Checks whether the message group is visible in messages list.
     *
     * @param groupName the group name.
     * @return <code>true</code>if the message group is shown, <code>false</code> if it is hidden.
     */
    boolean isVisible(String groupName);

    /**
     * Returns the visible count. For example, if there are 3 shown message tabs and 1 hidden message tab then <code>3</code> is
     * returned.
     *
     * @return the visible count.
     */
    int getVisibleCount();

    /**
     * Checks whether the FSA has messages.
     *
     * @return <code>true</code> if some messages in some tabs exist; <code>false</code> if no message tabs exist.
     */
    boolean hasAnyMessages();

    /**
     * Clears messages from all tabs.
     */
    void clearAllMessages();

    /**
     * Adds new action listener.
     *
     * @param listener an action listener to add.
     */
    void addActionListener(ActionListener listener);

    /**
     * Removes an action listener.
     *
     * @param listener an action listener to remove.
     */
    void removeActionListener(ActionListener listener);

    /**
     * Returns the specified message.
     *
     * @param groupName the group name.
     * @param index     the message index in a group.
     * @return the specified message or <code>null</code> if non-existing.
     */
    Message getMessageAt(String groupName, int index);

    /**
     * Deletes the message from specified message group. Message tab will be removed if there are no messages.
     *
     * @param groupName message group name.
     * @param message <TT>Message</TT> to remove
     */
    void removeMessage(String groupName, Message message);

    /**
     * Returns tab names of the message groups.
     *
     * @return the tab names of the message groups.
     */
    Enumeration getGroupsNames();

    /**
     * Returns the group size.
     *
     * @param groupName    the group name.
     * @return the group's size or zero if the group is unknown.
     */
    int getGroupSize(String groupName);
}
