/*
 * Lets the user pick TCP, UDP or ICMP from an editable combo box, or type a protocol number, and
 * passes the chosen number to the ServiceWizard on Next. The combo's custom editor ignores
 * setItem, so the item listener and setProtocolNumber write the editor text themselves while
 * internalSet is true. ProtocolNumberDocument applies its digit filter only when internalSet is
 * false, which means the user is typing. getProtocolNumber turns an untouched default name into
 * its number through the parallel default arrays; any other editor text is taken as the number
 * itself.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fsavns.service.ServicesTableConstants;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ProtocolNumberPage extends ServiceWizardPage
{
    /**
     * Indexes line up with defaultProtocolNumbers, so TCP maps to "6", UDP to "17" and ICMP to
     * "1". These names are also the first combo items, so a combo index below the array length
     * refers to the same default.
     */
    private final static String[] defaultProtocolNames = new String[]{
        ServicesTableConstants.TCP_PROTOCOL_NAME,
        ServicesTableConstants.UDP_PROTOCOL_NAME,
        ServicesTableConstants.ICMP_PROTOCOL_NAME
    };
    private final static String[] defaultProtocolNumbers = new String[]{
        "6", "17", "1"
    };

    private final GUIManagerPrv guiManager;
    private final ProtocolNumberPanel panel = new ProtocolNumberPanel();
    /**
     * True while code rather than the user writes the editor text. The document then skips its
     * digit filter and leaves the combo selection alone, so a name like "TCP" can be shown.
     */
    private boolean internalSet = false;
    private final ProtocolNumberEditor protocolNumberEditor = new ProtocolNumberEditor();
    private ServiceWizard servicesWizard = null;

    ProtocolNumberPage(ServiceWizard servicesWizard, String title, String help, GUIManagerPrv guiManager)
    {
        super(new BorderLayout(), title);
        this.servicesWizard = servicesWizard;
        this.guiManager = guiManager;
        // Because the editor ignores setItem, this listener is what copies a chosen item's text
        // into the editor. It guards the write with internalSet so the document neither rejects
        // letters nor resets the selection.
        panel.field.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event)
            {
                internalSet = true;
                if (panel.field.getSelectedIndex() >= 0)
                    protocolNumberEditor.setProtocolToEditor(panel.field.getSelectedItem().toString());
                internalSet = false;
                // updateState is called only once a wizard is attached to the page.
                if (getWizard() != null) getWizard().updateState();
            }
        });
        panel.field.setEditor(protocolNumberEditor);
        add(panel, BorderLayout.CENTER);
        setHelp(help);

        for (String defaultProtocolName : defaultProtocolNames) {
            panel.field.addItem(defaultProtocolName);
        }
    }

    public void setHelp(String help)
    {
        panel.setHelpText(help);
    }

    public boolean isNextEnabled()
    {
        // Only checks that the editor is not empty; range and format are left to
        // canNextWithoutWarning and next.
        return !StringUtils.isNullOrEmpty(protocolNumberEditor.getProtocolFromEditor());
    }

    private boolean isCorrectProtocolNumber() {
        try
        {
            int protocol = IntegerUtils.parseInt(getProtocolNumber());
            // Protocol numbers are one byte, so 0 to 255 are accepted. For example, a typed "300"
            // enables Next but fails here.
            return protocol >= 0 && protocol <= 255;
        }
        catch (FNumberFormatException ex)
        {
            return false;
        }
    }

    public boolean canNextWithoutWarning()
    {
        return isCorrectProtocolNumber();
    }

    public boolean next()
    {
        if (!isCorrectProtocolNumber())
        {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectFormatMessage"));
            return false;
        }
        // The value stored is the number, not the displayed name: choosing "UDP" stores "17".
        servicesWizard.setProtocolNumber(getProtocolNumber());
        return true;
    }

    void setProtocolNumber(String protocolNumber)
    {
        boolean isDefault = false;
        // Scans the defaults from last to first and stops at the first match. For "6" it selects
        // index 0 and shows "TCP" in the editor.
        for (int i = defaultProtocolNames.length; --i >= 0 && !isDefault;) {
            if (ObjectUtils.equal(defaultProtocolNumbers[i], protocolNumber)) {
                panel.field.setSelectedIndex(i);
                internalSet = true;
                protocolNumberEditor.setProtocolToEditor(defaultProtocolNames[i]);
                internalSet = false;
                isDefault = true;
            }
        }

        // A number with no default is added as a new combo item and shown as typed, so
        // getProtocolNumber returns it unchanged.
        if (!isDefault)
        {
            panel.field.addItem(protocolNumber);
            internalSet = true;
            protocolNumberEditor.setProtocolToEditor(protocolNumber);
            internalSet = false;
        }
    }

    String getProtocolNumber()
    {
        final String protocol;
        int selectedIndex = panel.field.getSelectedIndex();
        // The editor text must still equal the selected default's name. If the user has replaced
        // it with digits, the typed text is returned instead.
        if (selectedIndex >= 0 && selectedIndex < defaultProtocolNames.length
            && protocolNumberEditor.getProtocolFromEditor().equals(defaultProtocolNames[selectedIndex]))
        {
            protocol = defaultProtocolNumbers[selectedIndex];
        }
        else
        {
            protocol = protocolNumberEditor.getProtocolFromEditor();
        }
        return protocol;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString("protocolNumber.overview"));
        int selectedIndex = panel.field.getSelectedIndex();
        // A default index maps to its name only while the editor still shows that default's name.
        if (selectedIndex >= 0 && selectedIndex < defaultProtocolNames.length
            && protocolNumberEditor.getProtocolFromEditor().equals(defaultProtocolNames[selectedIndex]))
            sb.append(defaultProtocolNames[selectedIndex]);
        else
            sb.append(protocolNumberEditor.getProtocolFromEditor());
        sb.append('\n');
        return sb.toString();
    }

    private static final class ProtocolNumberPanel extends WizardPagePanel
    {
        final FComboBox field = new FComboBox();
        final FLabel label = new FLabel(ResourceUtils.getResourceString("protocolNumber.label"));

        ProtocolNumberPanel()
        {
            field.setEditable(true);
            label.setLabelFor(field);
            label.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("protocolNumber.mnemonic"));
            FPanel fieldPanel = new FPanel(new FGridBagLayout());
            fieldPanel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0d, 1d, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            fieldPanel.add(field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
            controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1d, 1d, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
    }

    /**
     * Backs the combo editor's text field and keeps user input either a default name set by code
     * or a string of digits.
     */
    final class ProtocolNumberDocument extends FPlainDocument
    {
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
            // Removing characters from a name leaves a fragment such as "TC", so any remaining
            // non-digit clears the whole text.
            if (!internalSet)
            {
                for (int i = getLength(); --i >= 0;)
                {
                    if (!Character.isDigit(getText(i, 1).charAt(0)))
                    {
                        super.remove(0, getLength());
                        break;
                    }
                }
                // Any user edit detaches the text from the default selection, so getProtocolNumber
                // and toString fall back to the raw text.
                panel.field.setSelectedIndex(-1);
            }
            if (getWizard() != null) getWizard().updateState();
        }

        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
        {
            if (!internalSet)
            {
                // A user insertion with any non-digit, such as typing "a" or pasting "TCP", is
                // dropped as a whole.
                for (int i = str.length(); --i >= 0;)
                {
                    if (!Character.isDigit(str.charAt(i)))
                        return;
                }

                // If the editor still shows a default name, typing a digit replaces it. For
                // example, typing "4" over "UDP" clears the text and inserts at 0, giving "4".
                for (int i = getLength(); --i >= 0;)
                {
                    if (!Character.isDigit(getText(i, 1).charAt(0)))
                    {
                        super.remove(0, getLength());
                        offs = 0;
                        break;
                    }
                }
                panel.field.setSelectedIndex(-1);
            }
            super.insertString(offs, str, attributes);

            if (getWizard() != null) getWizard().updateState();

        }
    }

    private final class ProtocolNumberEditor extends BasicComboBoxEditor
    {
        ProtocolNumberEditor()
        {
            // `editor` is the text field inherited from BasicComboBoxEditor, so all input passes
            // through ProtocolNumberDocument.
            editor.setDocument(new ProtocolNumberDocument());
        }

        void setProtocolToEditor(String protocol)
        {
            editor.setText(protocol);
        }

        String getProtocolFromEditor()
        {
            return editor.getText();
        }

        public void setItem(Object anObject)
        {
            // Intentionally empty: the combo box must not overwrite the editor text
            // outside of an internalSet block.
        }
    }
}
