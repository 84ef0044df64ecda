package com.telteno.fsa.message;

import com.telteno.common.awt.IconObject;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.style.Style;

import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;

/**
 * FSA-wide message. Contains localized and nonlocalized string variants of the message and severity.
 */
public final class Message implements IconObject {
    /**
     * Message severity.
     */
    public enum Severity {
        /**
         * Informational message.
         */
        INFO(1),

        /**
         * Warning.
         */
        WARNING(2),

        /**
         * Error.
         */
        ERROR(4);

        /**
         * getID values are written into saved log lines by MessageManagerImpl.getMessageString, so
         * changing them changes log output.
         */
        private final int id;

        /**
         * Constructs severity.
         *
         * @param id ID.
         */
        private Severity(int id) {
            this.id = id;
        }

        /**
         * Returns severity ID.
         *
         * @return severity ID.
         */
        public int getID() {
            return id;
        }
    }

    private static final DateFormat dateFormat = DateFormat
            .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * The nonlocalized text always uses a US-locale timestamp, so the stored log does not depend
     * on the user's locale.
     */
    private static final DateFormat defaultDateFormat = DateFormat
            .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);

    // Icons are shared between messages
    private static Icon INFO_ICON = null;

    /**
     * Each severity icon is loaded on first request and then shared by every message of that
     * severity.
     */
    private static Icon WARNING_ICON = null;

    private static Icon ERROR_ICON = null;

    private Icon icon = null;

    private final Severity severity;

    private final String localizedMessage;

    private final String nonLocalizedMessage;

    /**
     * Constructs message.
     *
     * @param severity             message severity.
     * @param localizedMessage     message to be displayed to the user.
     * @param nonLocalizedMessage  message to be stored in the message log.
     */
    public Message(Severity severity, String localizedMessage, String nonLocalizedMessage) {
        AssertUtils.checkParamIsNotNull(severity);
        // Null texts become empty, so the stored text is then the timestamp and separator only.
        if (localizedMessage == null) {
            localizedMessage = "";
        }
        if (nonLocalizedMessage == null) {
            nonLocalizedMessage = "";
        }

        this.severity = severity;

        // Both variants take one timestamp, so they show the same moment in two formats, as "<date
        // time>   text" with three spaces.
        Date currentTime = new Date();
        synchronized (Message.class) {
            this.localizedMessage = dateFormat.format(currentTime) + "   " + localizedMessage;
            this.nonLocalizedMessage = defaultDateFormat.format(currentTime) + "   " + nonLocalizedMessage;
        }
    }

    /**
     * Returns the localized message text.
     *
     * @return the localized message text.
     */
    public String getLocalizedMessage() {
        return localizedMessage;
    }

    /**
     * Returns the nonlocalized message text.
     *
     * @return the nonLocalizedMessage text.
     */
    public String getNonLocalizedMessage() {
        return nonLocalizedMessage;
    }

    /**
     * Returns the message severity.
     *
     * @return the message severity.
     */
    public Severity getSeverity() {
        return severity;
    }

    // ------------------------ IconObject methods -------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public int getObjectIconCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getObjectIcon(int index, boolean isSelected) {
        // The icon is cached per message after the first call. index and isSelected are ignored,
        // since there is only one icon.
        if (icon == null) {
            switch (severity) {
                case INFO:
                    if (INFO_ICON == null) {
                        INFO_ICON = Style.getCommonIcon("status-info", 16);
                    }
                    icon = INFO_ICON;
                    break;
                case WARNING:
                    if (WARNING_ICON == null) {
                        WARNING_ICON = Style.getCommonIcon("status-warning", 16);
                    }
                    icon = WARNING_ICON;
                    break;
                case ERROR:
                    if (ERROR_ICON == null) {
                        ERROR_ICON = Style.getCommonIcon("status-error", 16);
                    }
                    icon = ERROR_ICON;
                    break;
                default:
                    // This is reached only if a severity constant is added without an icon branch
                    // here.
                    throw new IllegalStateException("invalid message severity: " + severity);
            }
        }

        return icon;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Font getObjectFont() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getObjectToolTipText() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getObjectIconToolTipText(int index) {
        return null;
    }

    @Override
    public String toString() {
        // The returned text includes the timestamp prefix.
        return localizedMessage;
    }

}
