package com.telteno.fspmc.ui.keys;

import com.telteno.common.text.MessageFormatUtils;
import com.telteno.fspmc.FspmcApi;

import javax.swing.JOptionPane;

/**
 * Utility class for displaying error messages to the user.
 * 
 */
final class ErrorMessageUtils {

    /**
     * Shows an error message pane to the user.
     * 
     * @param fspmcApi  {@link com.telteno.fspmc.FspmcApi FspmcApi} implementation.
     * @param userFriendlyMessage  the message to show
     */
    public static void showErrorMessage(final FspmcApi fspmcApi, final String userFriendlyMessage) {
        if (fspmcApi != null) {
            fspmcApi.getGuiManager().showErrorMessage(userFriendlyMessage);
        } else {
            // Without an FspmcApi the message goes to a plain Swing dialog with no parent
            // component.
            JOptionPane.showMessageDialog(null, userFriendlyMessage);
        }
    }

    /**
     * Shows an error message pane to the user.
     * 
     * @param fspmcApi  {@link com.telteno.fspmc.FspmcApi FspmcApi} implementation.
     * @param messageFormat  the error message's format
     * @param args  the arguments
     * 
     * @see MessageFormatUtils#formatPreservingQuotes(String, Object[])
     * @see #showErrorMessage(FspmcApi, String)
     */
    public static void showErrorMessage(final FspmcApi fspmcApi,
            final String messageFormat, final Object... args) {
        // The format is expanded before display, so quotes in it are kept as written.
        showErrorMessage(fspmcApi, MessageFormatUtils.formatPreservingQuotes(
                messageFormat, args));
    }

    /**
     * Shows an error message pane to the user.
     * 
     * @param fspmcApi  {@link com.telteno.fspmc.FspmcApi FspmcApi} implementation.
     * @param messageFormat  the error message's format
     * @param throwable  the exception information to show
     * 
     * @see MessageFormatUtils#formatPreservingQuotes(String, Object[])
     * @see Throwable#getLocalizedMessage()
     * @see #showErrorMessage(FspmcApi, String)
     */
    public static void showErrorMessage(final FspmcApi fspmcApi,
            final String messageFormat, final Throwable throwable) {
        // getLocalizedMessage() may return null or an empty string, so getMessage() is tried next;
        // details can still be null if both are empty. The throwable itself must not be null.
        String details = throwable.getLocalizedMessage();
        if (details == null || details.length() == 0) {
            details = throwable.getMessage();
        }
        showErrorMessage(fspmcApi, MessageFormatUtils.formatPreservingQuotes(
                messageFormat, new Object[] { details }));
    }

}
