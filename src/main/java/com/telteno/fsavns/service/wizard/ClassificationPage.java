/*
 * A wizard page for a service's classification number, entered in an editable combo box whose list
 * shows resource names for eleven default numbers. The names and numbers sit in parallel arrays,
 * so a combo index maps straight to a number. Typing is limited to digits by a custom document.
 * The internalSet flag lets code write non-numeric names into the editor without that filter and
 * without clearing the selection. getClassNumber maps a shown default name back to its number, and
 * next accepts only numbers from 0 to 19999.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * The classification number wizard page.
 */

final class ClassificationPage extends ServiceWizardPage {
    /**
     * Parallel to defaultClassNames: entry i here is the number for the name at index i, and for
     * combo index i.
     */
    private static final String[] defaultClassNumbers = { "0", "1000", "2000", "3000", "4000",
            "5000", "6000", "7000", "8000", "9000", "10000" };
    
    private static final String[] defaultClassNames = new String[defaultClassNumbers.length];
    
    static {
        // Loads names from resource keys "defaultClassName.0" through "defaultClassName.10", one
        // per default number.
        for (int i = defaultClassNames.length; --i >= 0;) {
            defaultClassNames[i] = ResourceUtils.getResourceString("defaultClassName." + i);
        }
    }
    
    private final GUIManagerPrv guiManager;
    private final ClassificationPanel panel = new ClassificationPanel();
    private final ClassificationEditor protocolNumberEditor = new ClassificationEditor();
    /**
     * True while code, not the user, writes into the editor; the document then skips digit
     * filtering and leaves the combo selection alone.
     */
    private boolean internalSet = false;

    /**
     * Creates a ClassificationPage object.
     */

    ClassificationPage(String title, String help, GUIManagerPrv guiManager) {
        super(new BorderLayout(), title);
        this.guiManager = guiManager;
        
        // A selection copies the item text (a default name or a custom number) into the editor
        // under internalSet, so names with letters pass the digit filter. Index -1 leaves the text
        // alone. The wizard then refreshes its button state.
        panel.classificationNumberComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                
                internalSet = true;
                if (panel.classificationNumberComboBox.getSelectedIndex() >= 0) {
                    protocolNumberEditor.setProtocolToEditor(panel.classificationNumberComboBox
                            .getSelectedItem().toString());
                }
                internalSet = false;
                
                if (getWizard() != null) {
                    getWizard().updateState();
                }
            }
        });
        
        // The custom editor ignores the combo's own setItem calls; text reaches it only through
        // the listener above and setClassNumber.
        panel.classificationNumberComboBox.setEditor(protocolNumberEditor);

        add(panel, BorderLayout.CENTER);

        setHelp(help);
        
        // Only names are listed, in the same order as defaultClassNumbers, so a selected index i
        // means number defaultClassNumbers[i].
        for (String defaultClassName : defaultClassNames) {
            panel.classificationNumberComboBox.addItem(defaultClassName);

        }
    }

    public void setHelp(String help) {
            panel.setHelpText(help);
    }

    /**
     * Next is enabled for any non-blank text; the range is checked only in next.
     */
    public boolean isNextEnabled() {
        return protocolNumberEditor.getProtocolFromEditor().trim().length() > 0;
    }

    /**
     * The text is resolved through getClassNumber first, so a shown default name counts as its
     * number. Any parse failure, such as an empty value, counts as invalid. For example, "19999"
     * passes and "20000" fails.
     */
    private boolean isCorrectClassNumber() {
        try {
            int protocol = IntegerUtils.parseInt(getClassNumber());

            return protocol >= 0
                    && protocol <= 19999;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean canNextWithoutWarning() {
        return isCorrectClassNumber();
    }

    /**
     * Shows an error and returns false to keep the wizard on this page when the number is out of
     * range or not numeric.
     */
    public boolean next() {
        if (!isCorrectClassNumber()) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectFormatMessage"));
            return false;
        }

        return true;
    }

    /**
     * Searches from the last default down and stops at the first match. For example, "3000"
     * selects index 3 and shows its name. Any other value is appended as a new combo item and
     * shown as plain text, so each such call adds one more item.
     */
    void setClassNumber(String classNumber) {
        boolean isDefault = false;
        // first check if the protocol number is one of the default numbers 
        for (int i = defaultClassNames.length; --i >= 0 && !isDefault;) {
              if (ObjectUtils.equal(defaultClassNumbers[i], classNumber)) {
                  panel.classificationNumberComboBox.setSelectedIndex(i);

                  internalSet = true;
                  protocolNumberEditor.setProtocolToEditor(defaultClassNames[i]);
                  internalSet = false;

                  isDefault = true;
              }
        }
        
        if (!isDefault) {
            // set it in the combo box
            panel.classificationNumberComboBox.addItem(classNumber);
            internalSet = true;
            protocolNumberEditor.setProtocolToEditor(classNumber);
            internalSet = false;
        }
    }

    /**
     * A default number is returned only while the editor text still equals the selected item's
     * name. Typing resets the selection to -1, so the raw text is returned. The length check keeps
     * appended custom items from indexing past the defaults.
     */
    String getClassNumber() {
        String protocol;
        int selectedIndex = panel.classificationNumberComboBox.getSelectedIndex();

        if (selectedIndex >= 0 && selectedIndex < defaultClassNames.length
                && protocolNumberEditor.getProtocolFromEditor().equals(
                        defaultClassNames[selectedIndex])) {
            protocol = defaultClassNumbers[selectedIndex];
        } else {
            protocol = protocolNumberEditor.getProtocolFromEditor();
        }
        
        return protocol;
    }

    /**
     * Uses the same test as getClassNumber, but shows the default's name instead of its number.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString("classificationNumber.overview"));
        int selectedIndex = panel.classificationNumberComboBox.getSelectedIndex();
        
        if (selectedIndex >= 0 && selectedIndex < defaultClassNames.length
                && protocolNumberEditor.getProtocolFromEditor().equals(
                        defaultClassNames[selectedIndex])) {
            sb.append(defaultClassNames[selectedIndex]);
        } else {
            sb.append(protocolNumberEditor.getProtocolFromEditor());
        }
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Wraps the text field from BasicComboBoxEditor with the digit-filtering document and gives
     * the page direct text access.
     */
    private final class ClassificationEditor extends BasicComboBoxEditor {

        ClassificationEditor() {
            editor.setDocument(new ClassificationDocument());
        }

        void setProtocolToEditor(String protocol) {
            editor.setText(protocol);
        }

        String getProtocolFromEditor() {
            return editor.getText();
        }

        void addKeyListener(KeyListener listener) {
            editor.addKeyListener(listener);
        }

        /**
         * Left empty so the combo box cannot overwrite the editor text; the item listener sets the
         * text instead.
         */
        public void setItem(Object anObject) {
        // just ignore this, since we handle it in the ItemListener
        }
    }

    private static final class ClassificationPanel extends WizardPagePanel {
        final FComboBox classificationNumberComboBox = new FComboBox();

        final FLabel classificationLabel = new FLabel(ResourceUtils
                .getResourceString("classificationNumber.label"));

        ClassificationPanel() {
            classificationNumberComboBox.setEditable(true);
            classificationLabel.setLabelFor(classificationNumberComboBox);
            classificationLabel.setDisplayedMnemonic(UiResourceUtils
                    .getMnemonicFromResources("classificationNumber.mnemonic"));
            
            FPanel classificationPanel = new FPanel(new FGridBagLayout());

            classificationPanel.add(classificationLabel, FGridBagLayout.getSharedConstraints(0, 0,
                    1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            classificationPanel.add(classificationNumberComboBox, FGridBagLayout
                    .getSharedConstraints(1, 0, 1, 1, 1.0, 1.0,
                            FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0,
                            5, 0, 0));
            controlPanel.add(classificationPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                    1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
    }
    
    private final class ClassificationDocument extends FPlainDocument {

        /**
         * After a user deletion, if any non-digit remains (for example, part of a default name),
         * the whole text is cleared. The selection is then dropped so the text is read as a typed
         * number.
         */
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);

            if (!internalSet) {
                // check that we have a valid protocol string
                for (int i = getLength(); --i >= 0;) {
                    if (!Character.isDigit(getText(i, 1).charAt(0))) {
                        // it is not valid, thus we will clear the document
                        super.remove(0, getLength());
                        break;
                    }
                }

                panel.classificationNumberComboBox.setSelectedIndex(-1);
            }

            if (getWizard() != null) {
                getWizard().updateState();
            }
        }

        /**
         * Rejects the whole insert if it holds any non-digit. If the current text is a name, it is
         * cleared and the insert goes to offset 0, so typing "5" over a shown name leaves "5".
         * Code-driven inserts skip both checks.
         */
        public void insertString(int offs, String str, AttributeSet attributes)
                throws BadLocationException {
            if (!internalSet) {

                // check that we won't get illegal string
                for (int i = str.length(); --i >= 0;) {
                    if (!Character.isDigit(str.charAt(i))) {
                        return;
                    }
                }

                // check that we have a valid protocol string
                for (int i = getLength(); --i >= 0;) {
                    if (!Character.isDigit(getText(i, 1).charAt(0))) {
                        // it is not valid, thus we will clear the document
                        super.remove(0, getLength());
                        offs = 0;
                        break;
                    }
                }

                panel.classificationNumberComboBox.setSelectedIndex(-1);
            }

            // The wizard state is refreshed after every insert so that isNextEnabled reflects the
            // new text.
            super.insertString(offs, str, attributes);

            if (getWizard() != null) {
                getWizard().updateState();
            }
        }
    }
}
