/*
 * Lets the user enter ICMP type specifications as text and checks them before the wizard moves on.
 * IcmpTypeDocument drops any typed or pasted text that holds a character outside digits, '<', '>',
 * '=', ':', ',', '-' and space, and calls the wizard's updateState after every accepted change so
 * isNextEnabled is checked again. When the user presses Next, canNextWithoutWarning and next split
 * the text on spaces and commas and pass each token to isCorrectPortItem. getResourcePrefix,
 * chosen by the type field, picks the label, field and overview resources.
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

final class ICMPTypePage extends ServiceWizardPage
{
    /**
     * Only FORWARD is tested in getResourcePrefix, so any other type value, not just REVERSE,
     * picks the reverse resources.
     */
    final static int FORWARD = 0;
    final static int REVERSE = 1;

    private final GUIManagerPrv guiManager;
    private final IcmpTypePanel panel;
    /**
     * When false, Next is enabled even for an empty field, and an empty field passes validation
     * because the tokenizer yields no tokens.
     */
    private final boolean required;
    private final int type;

    ICMPTypePage(int type, GUIManagerPrv guiManager, String title, String help, boolean required)
    {
        super(new BorderLayout(), title);

        this.type = type;
        this.guiManager = guiManager;
        this.required = required;

        panel = new IcmpTypePanel();
        panel.field.setDocument(new IcmpTypeDocument());

        add(panel, BorderLayout.CENTER);
        setHelp(help);
    }

    public void setHelp(String help)
    {
        panel.setHelpText(help);
    }

    public boolean isNextEnabled()
    {
        return !required || panel.field.getText().trim().length() != 0;
    }

    public boolean canNextWithoutWarning()
    {
        boolean isCorrect = true;
        // Commas and spaces both separate items, and runs of them yield no empty tokens, so "3, 4"
        // checks "3" and "4".
        StringTokenizer st = new StringTokenizer(panel.field.getText(), " ,");
        while (isCorrect && st.hasMoreTokens()) isCorrect = isCorrectPortItem(st.nextToken());

        return isCorrect;
    }

    public boolean next()
    {
        boolean isCorrect = true;
        StringTokenizer st = new StringTokenizer(panel.field.getText(), " ,");
        while (isCorrect && st.hasMoreTokens()) isCorrect = isCorrectPortItem(st.nextToken());
        // Same check as canNextWithoutWarning, but a failure also shows the shared
        // incorrect-format message and keeps the wizard on this page.
        if (isCorrect) return true;
        guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectFormatMessage"));
        return false;
    }

    /**
     * Accepts an optional "type:" prefix, an optional comparator ('<', '>', '<=', '>=', '=<',
     * '=>'), then a code or a code range "a-b" with a < b, all values at most 255. A plain "a-b"
     * with no prefix is also accepted. Examples: "8" and "3:0-15" pass, "10-5" fails because 10 <
     * 5 is false, "3<5" fails because '<' cannot follow digits directly, and "3:" fails because
     * nothing follows the colon.
     */
    private boolean isCorrectPortItem(String ports)
    {
        try
        {
            if (ports.length() <= 0) return false;
            int index = 0;
            if (Character.isDigit(ports.charAt(index)))
            {
                // Check port range or just number
                while (index < ports.length() && Character.isDigit(ports.charAt(index))) index++;
                // Only digits were seen, so the whole token is a bare type number.
                if (index == ports.length()) return IntegerUtils.parseInt(ports) <= 255;
                // Range or error
                switch (ports.charAt(index++))
                {
                // The upper bound is parsed from everything after the dash, so trailing non-digits
                // make the parse throw and the token fail.
                case '-':
                    if (index < ports.length())
                    {
                        int maxRange = IntegerUtils.parseInt(ports.substring(index));
                        return IntegerUtils.parseInt(ports.substring(0, index - 1)) < maxRange && maxRange <= 255;
                    }
                    return false;
                // A type prefix only needs to be at most 255; the code part after the colon is
                // checked below.
                case ':':
                    if (IntegerUtils.parseInt(ports.substring(0, index - 1)) > 255) return false;
                    break;
                default:
                    return false;
                }
            }

            // Catches a prefix with nothing after it, such as "3:".
            if (index >= ports.length()) return false;

            // Comparator?
            switch (ports.charAt(index))
            {
            case '<':
            case '>':
                index++;
                if (index < ports.length() && ports.charAt(index) == '=') index++;
                break;
            // A leading '=' is valid only as "=<" or "=>"; a lone "=" fails.
            case '=':
                index++;
                if (index < ports.length() && (ports.charAt(index) == '<' || ports.charAt(index) == '>')) index++;
                else return false;
                break;
            }

            if (index > ports.length()) return false;

            // Check code range or just number
            String codes = ports.substring(index);
            // Only the first dash splits the range, so "1-2-3" parses "2-3" as the upper bound and
            // fails.
            int delimIndex = codes.indexOf("-");

            if (delimIndex == 0) return false;
            if (delimIndex == -1) return IntegerUtils.parseInt(codes) <= 255;
            // A range needs at least one digit on each side of the dash, so anything shorter than
            // three characters fails.
            if (codes.length() < 3) return false;

            int maxRange = IntegerUtils.parseInt(codes.substring(delimIndex + 1));
            return IntegerUtils.parseInt(codes.substring(0, delimIndex)) < maxRange && maxRange <= 255;
        }
        catch (FNumberFormatException e)
        {
            return false;
        }
    }

    void setType(String ports)
    {
        panel.field.setText(ports);
    }

    String getType()
    {
        return panel.field.getText();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString(getResourcePrefix() + ".overview"));
        sb.append(getType());
        sb.append('\n');
        return sb.toString();
    }

    private final class IcmpTypePanel extends WizardPagePanel
    {
        final FTextField field = new FTextField(20, 57344, getResourcePrefix() + "Field");

        IcmpTypePanel()
        {
            FLabel label = UiResourceUtils.createLabelFromResources(field, getResourcePrefix());
            FPanel fieldPanel = new FPanel(new FGridBagLayout());
            fieldPanel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0d, 1d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            fieldPanel.add(field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));
            controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
    }

    private String getResourcePrefix()
    {
        // Both the panel's label and field resources and the toString overview key derive from
        // this prefix.
        return (type == FORWARD) ? "forwardIcmpType" : "reverseIcmpType";
    }

    private final class IcmpTypeDocument extends FPlainDocument
    {
        IcmpTypeDocument()
        {
        }

        /**
         * Deleting text can empty a required field, so the wizard re-checks Next afterwards.
         */
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
            getWizard().updateState();
        }

        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
        {
            // The whole inserted string is scanned, and one disallowed character drops the entire
            // insertion silently, so a paste such as "3a" inserts nothing.
            int i = str.length();
            while (--i >= 0)
            {
                char ch = str.charAt(i);
                if (!Character.isDigit(ch)
                    && ch != '>' && ch != '<' && ch != '=' && ch != ':' && ch != ',' && ch != '-' && ch != ' ') return;
            }
            super.insertString(offs, str, attributes);
            getWizard().updateState();
        }
    }
}
