/*
 * Holds a port list typed into one text field and checks it before the wizard moves on. The
 * field's document drops any insert containing a character outside digits, '<', '>', '=', '-', ','
 * and space, and it refreshes the wizard after every edit. On Next, the text is split on spaces
 * and commas and each item is checked in turn; a failure shows an error message. The page type
 * picks the resource keys used for the label, field name and overview text.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Wizard page for entering ports as a space- or comma-separated list of items.
 */
final class PortsPage extends ServiceWizardPage
{
    /**
     * These two values choose between the initiator and responder resource keys in
     * getResourcePrefix.
     */
    final static int INITIATOR = 0;
    final static int RESPONDER = 1;

    private final GUIManagerPrv guiManager;
    private PortsPanel panel = null;
    private int type = INITIATOR;

    PortsPage(int type, GUIManagerPrv guiManager, String title, String help)
    {
        super(new BorderLayout(), title);

        this.type = type;
        this.guiManager = guiManager;

        // PortsPanel calls getResourcePrefix while building its field and label, so type must
        // already be assigned before this line.
        panel = new PortsPanel();
        // From here on, every insert and removal in the field goes through PortDocument's
        // character filter and wizard refresh.
        panel.field.setDocument(new PortDocument());

        add(panel, BorderLayout.CENTER);
        setHelp(help);
    }

    public void setHelp(String help)
    {
        panel.setHelpText(help);
    }

    public boolean isNextEnabled()
    {
        // Next is always enabled; an empty field yields no tokens and passes the check.
        return true;
    }

    public boolean canNextWithoutWarning()
    {
        return isCorrectPort();
    }

    private boolean isCorrectPort()
    {
        boolean isCorrect = true;
        // Runs of delimiters count as one separator, so "80,, 443" gives the two tokens "80" and
        // "443".
        StringTokenizer st = new StringTokenizer(panel.field.getText(), " ,");
        while (isCorrect && st.hasMoreTokens()) isCorrect = isCorrectPortItem(st.nextToken());
        return isCorrect;
    }

    public boolean next()
    {
        // Uses the same check as canNextWithoutWarning; only the failure message is extra.
        if (isCorrectPort()) return true;
        guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectFormatMessage"));
        return false;
    }

    /**
     * Accepts a port "80", an increasing range "1024-2048", or a comparator followed by a port,
     * such as "<=1024". All values must be at most 65535.
     */
    private boolean isCorrectPortItem(String ports)
    {
        try
        {
            if (ports.length() <= 0) return false;
            int index;
            if (Character.isDigit(ports.charAt(0)))
            {
                // index stops at the first non-digit after the leading one.
                for (index = 1; index < ports.length() && Character.isDigit(ports.charAt(index)); index++) ;
                // The token is all digits, so no lower bound is needed. For example, "80" passes
                // and "70000" fails.
                if (index == ports.length()) return IntegerUtils.parseInt(ports) <= 65535;
                if (ports.charAt(index) == '-')
                {
                    index++;
                    if (index < ports.length())
                    {
                        // Example "1024-2048": the digit scan stops at index 4 and the '-' moves
                        // index to 5. The upper bound is 2048, the lower is substring(0, 4) =
                        // 1024, and 1024 < 2048 passes.
                        int maxRange = IntegerUtils.parseInt(ports.substring(index));
                        return IntegerUtils.parseInt(ports.substring(0, index - 1)) < maxRange && maxRange <= 65535;
                    }
                }
                // Any other character after the digits, or a '-' with no upper bound, fails.
                return false;
            }
            else
            {
                // Guarantees that charAt(1) below exists, and rejects a bare comparator.
                if (ports.length() < 2) return false;

                index = 0;
                // Comparator?
                switch (ports.charAt(index++))
                {
                // '=' must pair with '<' or '>'; '=' alone fails.
                case '=':
                    // Safe because the length check above ensures a second character exists.
                    if (ports.charAt(index) == '<' || ports.charAt(index) == '>') index++;
                    else return false;
                    break;
                case '<':
                case '>':
                    if (ports.charAt(index) == '=') index++;
                    break;
                default:
                    return false;
                }
                // A comparator must be followed by a number. For example, "<=" alone leaves index
                // at the end and fails.
                return index < ports.length() && Character.isDigit(ports.charAt(index))
                    && IntegerUtils.parseInt(ports.substring(index)) <= 65535;
            }
        }
        catch (FNumberFormatException e)
        {
            // A token that fails to parse makes the item invalid instead of ending the check with
            // an exception.
            return false;
        }

    }

    void setPorts(String ports)
    {
        panel.field.setText(ports);
    }

    /**
     * Returns the raw text as typed, separators included, without checking it.
     */
    String getPorts()
    {
        return panel.field.getText();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // The overview line is the prefix's overview text, then the field text, then a newline.
        sb.append(ResourceUtils.getResourceString(getResourcePrefix() + ".overview"));
        sb.append(getPorts());
        sb.append('\n');
        return sb.toString();
    }

// Inner classes

    private final class PortsPanel extends WizardPagePanel
    {
        /**
         * The field's name is derived from the same prefix that getResourcePrefix gives the label.
         */
        final FTextField field = new FTextField(20, 57344, getResourcePrefix()+"Field");

        PortsPanel()
        {
            // The label's text comes from the prefix's resources and is linked to the field.
            FLabel label = UiResourceUtils.createLabelFromResources(field, getResourcePrefix());
            FPanel fieldPanel = new FPanel(new FGridBagLayout());
            fieldPanel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0d, 1d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            fieldPanel.add(field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));
            controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
    }

    private String getResourcePrefix()
    {
        // Any type other than INITIATOR uses the responder keys.
        return (type == INITIATOR)? "initiatorPorts" : "responderPorts";
    }

    private final class PortDocument extends FPlainDocument
    {
        PortDocument()
        {
        }
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
            // Deletions are not filtered, but the wizard is still refreshed so it sees the new
            // text.
            getWizard().updateState();
        }

        /**
         * Unlike the ICMP field, ':' is not allowed here.
         */
        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
        {
            // Scans the inserted string from its end. A single bad character rejects the whole
            // insert, so pasting "80;443" adds nothing.
            int i = str.length();
            while (--i >= 0)
            {
                char ch = str.charAt(i);
                if (!Character.isDigit(ch)
                    && ch != '>' && ch != '<' && ch != '=' && ch != '-' && ch != ',' && ch != ' ') return;
            }
            super.insertString(offs, str, attributes);
            getWizard().updateState();
        }
    }

}
