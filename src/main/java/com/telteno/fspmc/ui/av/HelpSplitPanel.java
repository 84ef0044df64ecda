package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.HelpText;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;

/**
 * The content above, a read-only help text area below, with a movable divider between them. The
 * help area keeps its height when the panel is resized; the content takes the rest.
 */
public final class HelpSplitPanel extends FSplitPane {

    private static final long serialVersionUID = 1L;

    /** Lines of help text shown when the caller gives no count. */
    private static final int DEFAULT_HELP_TEXT_LINES = 4;

    /** Width of the help text in columns, used only for the preferred size. */
    private static final int HELP_TEXT_COLUMNS = 40;

    private final HelpText helpText;

    /**
     * @param content the component shown above the help text
     * @param helpTextLines the visible lines of help text, or -1 (any value below 1) for the default
     */
    public HelpSplitPanel(JComponent content, int helpTextLines) {
        super(JSplitPane.VERTICAL_SPLIT, true);
        helpText = new HelpText();
        helpText.setRows(helpTextLines > 0 ? helpTextLines : DEFAULT_HELP_TEXT_LINES);
        helpText.setColumns(HELP_TEXT_COLUMNS);

        FScrollPane helpScrollPane = new FScrollPane(helpText,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        setTopComponent(content);
        setBottomComponent(helpScrollPane);
        setResizeWeight(1.0);
        setBorder(null);
    }

    /**
     * Shows the text (null clears it) from its first line.
     */
    public void setHelp(String text) {
        helpText.setText(text);
        helpText.setCaretPosition(0);
    }
}
