package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;

import javax.swing.ScrollPaneConstants;

/**
 * Dialog that shows the MIB help texts of selected leaves. setTableEntry must be called before
 * every setHelp, because setHelp clears the stored table entry when it finishes.
 */
public class HelpDialog
    extends ClosablePlainDialog
{

    //
    // VARIABLES
    //

    /**
     * The text pane for the help text.
     */
    private final HtmlViewer helpTextPane;

    /**
     * The MIB Version needed to display on the table entry.
     * Contains valid number only when table entry is not null.
     */
    private int mibVersion = -1;

    /**
     * This cached copy of leaf list is needed to be able to get help from the leaf nodes
     * at 'setHelp' method.
     */
    private MIBTableEntry tableEntry = null;


    //
    // CONSTRUCTORS
    //

    /**
     * Class constructor.
     *
     * @param parent  Parent component.
     */
    public HelpDialog(
            final Component parent)
    {
        super("fsav4mse.helpDialog", parent, null);

        helpTextPane =
            new HtmlViewer();

        final FScrollPane helpSP =
            new FScrollPane(
                        helpTextPane,
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The width follows the owner's width minus 57 pixels and the height is fixed at 277. Both
        // are read only once, so the owner must already have its size when this dialog is built.
        helpSP.setPreferredSize(
            new Dimension(
                getOwner().getWidth() - 57,
                277));
        helpSP.setBorder(null);
        helpSP.setBackground(getOwner().getBackground());

        insertContent(
            null,
            helpSP);

        pack();
        setCenterInParent(false);
    }


    //
    // GETTERS / SETTERS
    //

    /**
     * Must override to put the help text view properly, depending on
     * the font size.
     */
    @Override
    public void show()
    {
        final Point point =
            getOwner().getLocation();

        final Font f =
            getFont();

        int fieldHeight = 0;
        if (f != null)
        {
            final FontMetrics fm =
                getFontMetrics(f);

            fieldHeight =
                fm.getHeight() + 4;
        }

        // The dialog is placed 12 pixels right of the owner and one text line plus 4 pixels below
        // its top. For example, a font height of 16 moves it down 20 pixels; with no font it stays
        // at the owner's top.
        setLocation(
                point.x + 12,
                point.y + fieldHeight);

        super.show();
    }


    /**
     * Sets table entry and mibVersion variables. Used to make the table entry available for setHelp() method.
     *
     * @param tableEntry The MIB table entry holding the leaf nodes.
     * @param mibVersion The MIB version of the table entry.
     */
    void setTableEntry(
            final MIBTableEntry tableEntry,
            final int mibVersion)
    {
        this.tableEntry =
            tableEntry;

        this.mibVersion =
            mibVersion;
    }


    /**
     * Sets the help text for specific leaf nodes and sets the title text of this dialog.
     *
     * @param title      Title for this help dialog.
     * @param leafIdList The leaf IDs whose texts this help dialog will show.
     */
    void setHelp(
            final String title,
            final long[] leafIdList)
    {
        final StringBuilder sb =
            new StringBuilder();

        sb.append("<html><body>");

        for (long leafId : leafIdList)
        {
            // Leaf IDs that this MIB version does not contain give a negative index and are
            // skipped without notice.
            final int index =
                tableEntry.indexOf(leafId, mibVersion);
            if (index >= 0)
            {
                final MIBLeaf node =
                    (MIBLeaf) tableEntry.getChildAt(index, mibVersion);

                sb.append("<h3>");
                sb.append(node.getName());
                sb.append("</h3>");

                // The help text is inserted into the HTML as it is, so any markup it holds is
                // rendered.
                sb.append(node.getHelpText()).append('\n');
            }
        }
        sb.append("</body></html>");

        helpTextPane.setHtml(sb.toString());
        // The caret is reset so that each new text is shown from the top, whatever the previous
        // text was.
        helpTextPane.getCaret().setDot(0);

        setTitle(ResourceUtils.getResourceString("helpTitle", new Object[]{title}));
        setHeading(getTitle());

        // The table entry is used up here; the next setHelp needs a fresh setTableEntry call.
        tableEntry = null;
    }

}
