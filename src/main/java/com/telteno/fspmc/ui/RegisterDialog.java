/*
 * Dialog that lets the user either register with a customer number or go on evaluating. Two
 * grouped radio buttons switch the customer number label and field on and off, and every change to
 * the selection or to the field text recomputes whether OK is enabled. The field's document checks
 * text against the customization's pattern, and ok() validates the whole number again before the
 * dialog closes. Callers can preset the number with setCustomerNumber and read it back through
 * getCustomerNumber.
 */
package com.telteno.fspmc.ui;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTH;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHWEST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_WEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;
import static com.telteno.common.awt.FGridBagLayout.getSharedConstraints;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ProductCustomization;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class RegisterDialog extends AbstractPropertiesDialog
{
    private final ProductCustomization productCustomization;
    private final GUIManagerPrv guiManager;
    
	/**
	 * Created in the constructor rather than here because its document needs the pattern from
	 * productCustomization.
	 */
	private final FTextField customerNumberField;
    private final FRadioButton registerRadioButton = new FRadioButton(ResourceUtils.getResourceString("registerRadioButton")); 
    private final FRadioButton evaluateRadioButton = new FRadioButton(ResourceUtils.getResourceString("evaluateRadioButton"));
    /**
     * Label and field that enableCustomerNumberComponents enables or disables together.
     */
    private List<JComponent> customerNumberComponents;

    public RegisterDialog(Component parent, ProductCustomization productCustomization, final GUIManagerPrv guiManager, final Locale locale, boolean shownOnStartup)
    {
        super("registerDialog", parent, ResourceUtils.getResourceString("title"));

        this.productCustomization = productCustomization;
        this.guiManager = guiManager;
        final FPanel content = new FPanel(new FGridBagLayout());
        this.registerRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("registerRadioButton.mnemonic"));
        this.registerRadioButton.setName("registerRadioButton");
        this.evaluateRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("evaluateRadioButton.mnemonic"));
        this.evaluateRadioButton.setName("evaluateRadioButton");

        final FButtonGroup buttonGroup = new FButtonGroup();
        buttonGroup.add(this.registerRadioButton);
        buttonGroup.add(this.evaluateRadioButton);

        // The listener fires for both selection and deselection of the register button. Choosing
        // evaluate deselects register and disables the number components, and choosing register
        // enables them; OK is then recomputed either way.
        this.registerRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                enableCustomerNumberComponents(e.getStateChange() == ItemEvent.SELECTED);
                updateButtonsState();
            }
        });

        FLabel customerNumberLabel = new FLabel(ResourceUtils.getResourceString("customerNumber"));
        customerNumberField = new FTextField(new CustomerNumberDocument(productCustomization.getCustomerNumberPattern()), "", 20, "customerNumber");
        // Every insert, removal or attribute change re-evaluates OK, so clearing the field
        // disables OK while register is selected.
        customerNumberField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateButtonsState();
            }

            public void removeUpdate(DocumentEvent e) {
                updateButtonsState();
            }

            public void changedUpdate(DocumentEvent e) {
                updateButtonsState();
            }
        });
        
        FPanel customerNumberPanel = new FPanel(new FGridBagLayout());
        customerNumberPanel.add(customerNumberLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GB_WEST, GB_NONE, 0, 0, 0, 0));
        customerNumberPanel.add(customerNumberField, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0, GB_WEST, GB_NONE, 0, 8, 0, 0));
        customerNumberComponents = new ArrayList<JComponent>();
        customerNumberComponents.add(customerNumberLabel);
        customerNumberComponents.add(customerNumberField);

        /** build help panel */
        FPanel helpPanel     = new FPanel(new FGridBagLayout());
		// Picks the help text key. A dialog shown at startup uses "naggingHelpText", otherwise
		// "helpText"; with DT ".dt" is appended, giving for example "naggingHelpText.dt".
		String helpTextId = shownOnStartup ? "naggingHelpText" : "helpText";
		
		if (productCustomization == ProductCustomization.DT) {
			helpTextId = helpTextId+".dt";
		}
        
        final MultiLineLabel helpText   = new MultiLineLabel(ResourceUtils.getResourceString(helpTextId), 0.2, 0.4, "helpText");
	    final Link readMoreLink = new Link(ResourceUtils.getResourceString("readMore"));
	    readMoreLink.setName("readMoreLink");
	    readMoreLink.setVisible(productCustomization != ProductCustomization.DT);
	    readMoreLink.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	        	// With no guiManager, clicking the link does nothing.
	        	if (guiManager != null) {
		            guiManager.openInBrowser(PublicWebSite.getUpstreamReportingDescriptionLink(locale));
	        	}
	        }
	    });
        helpPanel.add(helpText,     getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GB_NORTHWEST, GB_NONE, 0, 0, 0, 0));
	    helpPanel.add(readMoreLink, getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, GB_NORTHWEST, GB_NONE, 5, 0, 0, 0));
		ImageIcon icon = ResourceUtils.getResourceIcon(
			productCustomization == ProductCustomization.DT ?
			"certificate-dt.png" : "certificate.png");
		// The icon spans two grid rows in column 1, so it sits beside both the help text and the
		// link.
		helpPanel.add(new FLabel(icon), getSharedConstraints(1, 0, 1, 2, 0.0, 0.0, GB_NORTHWEST, GB_NONE, 0, 15, 0, 0));
        
        content.add(helpPanel,                   getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GB_NORTH, GB_HORIZONTAL, 0, 0, 0, 0));
        content.add(this.registerRadioButton,    getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, GB_WEST, GB_NONE, 5, 0, 0, 0));
        content.add(customerNumberPanel,         getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, GB_WEST, GB_HORIZONTAL, 0, 20, 0, 0));
        content.add(this.evaluateRadioButton,    getSharedConstraints(0, 3, 1, 1, 0.0, 0.0, GB_WEST, GB_NONE, 10, 0, 0, 0));

        // Starts on the register option with the number components enabled and focused. Because
        // the field is still empty, OK starts disabled.
        registerRadioButton.setSelected(true);
        enableCustomerNumberComponents(true);
        setInitiallyFocusedComponent(customerNumberField);
        updateButtonsState();
        insertContent(ResourceUtils.getResourceString("title"), content);
    }

    /**
     * While register is selected, OK needs non-empty field text. The evaluate option always
     * enables OK.
     */
    private void updateButtonsState()
    {
        if (registerRadioButton.isSelected())
        {
            getOkButton().setEnabled(!StringUtils.isNullOrEmpty(customerNumberField.getText()));
        }
        else
        {
            getOkButton().setEnabled(true);
        }
    }

    private void enableCustomerNumberComponents(boolean enabled)
    {
        for (JComponent component : customerNumberComponents) 
        {
            component.setEnabled(enabled);
        }
        
        // Focus moves to the field only when it is enabled, so the user can type at once.
        // Disabling does not move focus.
        if (enabled)
        {
            customerNumberField.requestFocus();
        }
    }

    /**
     * Returns "" whenever evaluate is chosen, even if the field still holds text, so an empty
     * result means the user chose to evaluate.
     */
    String getCustomerNumber()
    {
        if (registerRadioButton.isSelected())
        {
            return customerNumberField.getText().trim();
        }
        else
        {
            return "";
        }
    }

    /**
     * The text is set before the radio choice. A non-empty number selects register and focuses the
     * field. A null or empty one selects evaluate, which through the item listener disables the
     * number components, and focuses the evaluate button.
     */
    void setCustomerNumber(String customerNumber)
    {
        customerNumberField.setText(customerNumber);
        if (!StringUtils.isNullOrEmpty(customerNumber))
        {
            registerRadioButton.setSelected(true);
            setInitiallyFocusedComponent(customerNumberField);
        }
        else
        {
            evaluateRadioButton.setSelected(true);
            setInitiallyFocusedComponent(evaluateRadioButton);
        }
    }
    
    /**
     * On the register path the trimmed number must pass isValidCustomNumber. If it fails, an error
     * is shown and the dialog stays open. The evaluate path closes directly.
     */
    @Override
    protected void ok() {
        if (registerRadioButton.isSelected())
        {
            if (productCustomization.isValidCustomNumber(getCustomerNumber()))
            {
                super.ok();
            }
            else
            {
                guiManager.showErrorMessage(ResourceUtils.getResourceString("customerNumberIsInvalid"));
            }
        }
        else
        {
            super.ok();
        }
    }
    
    /**
     * Document model for the customer number field, built from the customization's pattern.
     */
    private static final class CustomerNumberDocument extends FPlainDocument
    {
        private final Pattern customerNumberPattern;

        CustomerNumberDocument(Pattern customerNumberPattern)
        {
            super(22);
            this.customerNumberPattern = customerNumberPattern;
        }
        
        /**
         * Uses matches(), so the whole text must fit the pattern, not just part of it. For a
         * digits-only pattern, "12a" is rejected.
         */
        public boolean isAllowed(String text)
        {
            Matcher matcher = customerNumberPattern.matcher(text);
            return matcher.matches();
        }
    }

}
