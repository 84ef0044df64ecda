package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//////////////////////////////////////////////////////////////////////
//
// CLASS DESCRIPTION
//
//////////////////////////////////////////////////////////////////////
/**
 *  The class defines the processing options page of the
 *  scheduling wizard pages.
 *
 */



//////////////////////////////////////////////////////////////////////
//
// CLASS DEFINITION
//
//////////////////////////////////////////////////////////////////////
class ProcessingOptionsPage
        extends SchedulingWizardPage
{

    //
    // LEAF IDS
    //

    public static final long INCREMENTAL_PROCESSING_LEAF_ID =
        50;

    public static final long NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID =
        55;


    //
    // VARIABLES
    //

    /**
     * List of leaf IDs for help dialog.
     */
    private static final long[] helpArray =
    {
        INCREMENTAL_PROCESSING_LEAF_ID,
        NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID
    };


    /**
     * Document for textFields.
     */
    private NumberDocument numberDocument =
            new NumberDocument();

    /**
     * The main panel of this page.
     */
    private ProcessingOptionsPanel panel =
            new ProcessingOptionsPanel();

    /**
     * The minimum number of concurrent transactions restriction, read from the table MIB.
     * <br><b>NOTE:</b> Default value is only used until a restriction is got from
     * the table MIB.
     */
    private long minNumberOfConcurrentTransactions =
            1;

    /**
     * The maximum number of concurrent transactions restriction, read from the table MIB.
     * <br><b>NOTE:</b> Default value is only used until a restriction is got from
     * the table MIB.
     */
    private long maxNumberOfConcurrentTransactions =
            15;


    //////////////////////////////////////////////////////////////////////
    //
    // CLASS CONSTRUCTOR
    //
    //////////////////////////////////////////////////////////////////////
    /**
     *  Class constructor.
     *
     */
    ProcessingOptionsPage(
            final SchedulingWizard schedulingWizard,
            final String subtitle)
    {
        super(subtitle, schedulingWizard);

        createUI();

        panel.setHelp(ResourceUtils.getResourceString("processingOptionsHelp"));

        panel.restoreButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent actionEvent)
            {
                restoreDefaults();
            }
        } );
    }


    //
    // UI CONSTRUCTION
    //

    private void createUI()
    {
        add(panel, BorderLayout.CENTER);
    }


    //////////////////////////////////////////////////////////////////////
    //
    // OVERRIDDEN PUBLIC PARENT CLASS METHODS
    //
    //////////////////////////////////////////////////////////////////////
    /**
     *  Sets the values of the table cell into components.
     *
     * @param  selectedValues  table cell values.
     *
     */
    @Override
    void setValue(
            final String[] selectedValues,
            final MIBTableEntry tableEntry)
    {
        super.setValue(selectedValues, tableEntry);

        // A negative index means the leaf is absent in this MIB version, and the control keeps its
        // current state.
        int index =
            tableEntry.indexOf(INCREMENTAL_PROCESSING_LEAF_ID, getMibVersion());
        if (index >= 0)
        {
            final String value =
                selectedValues[index];
            // A null or empty value leaves the check box unchanged. Only "1" selects it; any other
            // non-empty value clears it.
            if (!StringUtils.isNullOrEmpty(value))
            {
                panel.messageToProcessCheckBox.setSelected(
                    value.equals("1"));
            }
        }

        index =
                tableEntry.indexOf(NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID, getMibVersion());
        if (index >= 0)
        {
            final String value =
                selectedValues[index];
            if (!StringUtils.isNullOrEmpty(value))
            {
                final MIBLeaf columnNode =
                        tableEntry.getParent().getColumnNode(index, getMibVersion());
                // A null restriction keeps the previous limits. A restriction of another type
                // would fail this cast.
                final PolicyRange range =
                        (PolicyRange) getRestriction(columnNode);
                if (range != null)
                {
                    // The limits are kept in two places: here for the error message and the check
                    // in canNextWithoutWarning, and in the document for filtering keystrokes. Both
                    // must be updated together.
                    minNumberOfConcurrentTransactions =
                            range.getLongLower();
                    maxNumberOfConcurrentTransactions =
                            range.getLongHigher();
                    numberDocument.setRestriction(minNumberOfConcurrentTransactions,
                                                  maxNumberOfConcurrentTransactions);
                }

                // The text is checked by NumberDocument against the limits in force after the
                // range above is read.
                panel.numberOfConcurrentTransactionsField.setText(
                    value);
            }
        }
    }


    /**
     *  Sets the data of this page into the row array.
     *
     *
     */
    @Override
    void fillValue()
    {
        // The field text is written unchanged and may be empty. The check box is written as "1" or
        // "0".
        int index =
            tableEntry.indexOf(NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID, getMibVersion());
        if (index >= 0)
        {
            final String value =
                panel.numberOfConcurrentTransactionsField.getText();
            row[index] = value;
        }

        index =
            tableEntry.indexOf(INCREMENTAL_PROCESSING_LEAF_ID, getMibVersion());
        if (index >= 0)
        {
            row[index] =
                panel.messageToProcessCheckBox.isSelected() ? "1" : "0";
        }
    }

    
    /**
     * Restores the default values for the text field and the check box.
     *
     * <br><b>NOTE:</b> The default values are got from the MIB. If the MIB has
     * none, the number of concurrent transactions is set to 2 and the check box
     * is selected.
     */
    void restoreDefaults()
    {
        // Nothing is restored while tableEntry is null.
        if (tableEntry != null)
        {
            int index =
                    tableEntry.indexOf(NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID, getMibVersion());
            if (index >= 0)
            {
                final SnmpVar value =
                    ((MIBLeaf) tableEntry.getChildAt(index, getMibVersion())).getDefVal();
                // A missing default, a null value and an empty string all fall back to the same
                // value.
                if ((value != null) && (value.getValue() != null) && (value.getValue().length() > 0))
                {
                    panel.numberOfConcurrentTransactionsField.setText(value.getValue());
                }
                else
                {
                    // Default backward compatibility value.
                    panel.numberOfConcurrentTransactionsField.setText("2");
                }
            }

            index =
                    tableEntry.indexOf(INCREMENTAL_PROCESSING_LEAF_ID, getMibVersion());
            if (index >= 0)
            {
                final SnmpVar value =
                    ((MIBLeaf) tableEntry.getChildAt(index, getMibVersion())).getDefVal();

                if ((value != null) && (value.getValue() != null) && (value.getValue().length() > 0))
                {
                    // Only a default of "1" selects the check box.
                    panel.messageToProcessCheckBox.setSelected(value.getValue().equals("1"));
                }
                else
		        {
                    // Default backward compatibility value.
		            panel.messageToProcessCheckBox.setSelected(true);
		        }
            }
        }
    }


    /**
     *  Checks correct next action and moves to the next wizard page.
     *
     * @return  boolean
     */
    @Override
    public boolean next()
    {
        // The error message shows the limits currently in force: 1 and 15 until setValue reads a
        // range.
        if (!canNextWithoutWarning())
        {
            schedulingWizard.getGUIManager().showErrorMessage(
                ResourceUtils.getResourceString("numberOfConcurrentTransactionsIsInvalid",
                    new Object[]{"" + minNumberOfConcurrentTransactions,
                                 "" + maxNumberOfConcurrentTransactions}));
            return false;
        }

        return super.next();
    }


    public boolean canNextWithoutWarning()
    {
        // An empty field always blocks moving on. Deleting text is not filtered by NumberDocument,
        // so the field can become empty or leave the range.
        if (panel.numberOfConcurrentTransactionsField.getText().length() == 0)
        {
            return false;
        }
        else if (tableEntry != null)
        {
            final int index =
                tableEntry.indexOf(NUMBER_OF_CONCURRENT_TRANSACTIONS_LEAF_ID, getMibVersion());
            // Without a table entry, or when the leaf is absent, any non-empty text is accepted.
            if (index >= 0)
            {
                int value;

                try
                {
                    value =
                        IntegerUtils.parseInt(panel.numberOfConcurrentTransactionsField.getText());
                }
                catch (final FNumberFormatException ex)
                {
                    return false;
                }

                // Both limits are inclusive. With 1..15, "15" passes and "16" fails.
                return minNumberOfConcurrentTransactions <= value &&
                        maxNumberOfConcurrentTransactions >= value;
            }
        }
        return true;
    }


    /**
     * Main UI.
     */
    final class ProcessingOptionsPanel
         extends SchedulingWizardPanel
    {
        /**
         * Defines if message should be processed.
         */
        final FCheckBox messageToProcessCheckBox =
            new FCheckBox(ResourceUtils.getResourceString("messageToProcessCheckBoxLabel"));

        /**
         * Just help label.
         */
        final MultiLineLabel help2Label =
            new MultiLineLabel(
                ResourceUtils.getResourceString("NumberOfConcurrentTransactionsHelp"),
                0.35,
                0.5);
        /**
         * Defines the number of concurrent transactions.
         */
        final FTextField numberOfConcurrentTransactionsField =
            new FTextField();

        /**
         * Label for numberOfConcurrentTransactionsField.
         */
        final FLabel numberOfConcurrentTransactionsLabel =
            new FLabel(
                ResourceUtils.getResourceString("NumberOfConcurrentTransactionsLabel"));


        /**
         * Creates the Processing Options panel.
         */
        ProcessingOptionsPanel()
        {
            super(true);

            messageToProcessCheckBox.setMnemonic(
                UiResourceUtils.getMnemonicFromResources("messageToProcessCheckBoxMnemonic"));
            controlPanel.add(
                messageToProcessCheckBox,
                FGridBagLayout.getSharedConstraints(
                    0,
                    0,
                    2,
                    1,
                    0.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                    10,
                    10,
                    0,
                    0));

            controlPanel.add(
                help2Label,
                FGridBagLayout.getSharedConstraints(
                    0,
                    1,
                    2,
                    1,
                    1.0,
                    0.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                    20,
                    0,
                    0,
                    0));

            // Links the label to the field so that the label's mnemonic moves focus to the field.
            numberOfConcurrentTransactionsLabel.setLabelFor(
                numberOfConcurrentTransactionsField);
            
            numberOfConcurrentTransactionsLabel.setDisplayedMnemonic(
                UiResourceUtils.getMnemonicFromResources("NumberOfConcurrentTransactionsMnemonic"));

            numberOfConcurrentTransactionsField.setDocument(numberDocument);
            // The field is sized to fit three digits in the current font plus 5 pixels. The
            // 20-pixel fallback applies when no font is set yet.
            int preferredWidth =
                20;
            FontMetrics fontMetrics =
                null;
            if (getFont() != null)
            {
                fontMetrics =
                    getFontMetrics(
                        getFont());
            }
            
            if (fontMetrics != null)
            {
                preferredWidth =
                    fontMetrics.stringWidth("999") + 5;
            }
            numberOfConcurrentTransactionsField.setPreferredSize(
                new Dimension(
                    preferredWidth,
                    numberOfConcurrentTransactionsField.getPreferredSize().height));

            controlPanel.add(
                numberOfConcurrentTransactionsLabel,
                FGridBagLayout.getSharedConstraints(
                    0,
                    2,
                    1,
                    1,
                    0.0,
                    1.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    20,
                    10,
                    0,
                    0));
            controlPanel.add(
                numberOfConcurrentTransactionsField,
                FGridBagLayout.getSharedConstraints(
                    1,
                    2,
                    1,
                    1,
                    1.0,
                    1.0,
                    FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE,
                    20,
                    5,
                    0,
                    10));
        }
    }


    /**
     * Document to check text input.
     */
    public static final class NumberDocument
         extends PlainDocument
    {
        /**
         * Minimum text field value.
         */
        private long minValue =
            1;

        /**
         * Maximum text field input value.
         */
        private long maxValue =
            15;


        /**
         * Sets the lower an higher values of the restriction schema of the mib.
         * The values are used to check some constraints for the correct MIB variable type
         * of the text fields.
         *
         * @param lowerValue the lowerValue of the restriction schema.
         * @param higherValue the higherValue of the restriction schema.
         */
        public void setRestriction(
                final long lowerValue,
                final long higherValue)
        {
            minValue =
                lowerValue;
            maxValue =
                higherValue;
        }


        /**
         * Validates the input to the text field.
         *
         * @param offset The offset where to insert.
         * @param text The text to insert.
         * @param attributes The attributes to use.
         * @throws javax.swing.text.BadLocationException
         *         If the offset is incorrect.
         */
        @Override
        public void insertString(
                final int offset,
                final String text,
                final AttributeSet attributes)
            throws BadLocationException
        {
            // The whole text after the insertion is checked, not only the inserted part. For
            // example, typing "6" after "1" gives "16", which is dropped when the maximum is 15.
            final String newText =
                (new StringBuilder(getText(0, getLength())))
                    .insert(offset, text)
                    .toString();

            try
            {
                // Text that does not parse, or a value above the maximum, is dropped silently.
                // Only insertions are checked here; the minimum is checked before moving on.
                final int value = IntegerUtils.parseInt(newText);

                if (maxValue >= value)
                {
                    super.insertString(offset, text, attributes);
                }
            }
            catch (final FNumberFormatException ignore)
            {}
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // HELP SUPPORT
    //
    //////////////////////////////////////////////////////////////////////
    public boolean isHelp()
    {
        return true;
    }


    /**
     *  Show the help dialog to explain options from this wizard page.
     */
    public void help()
    {
        // getHelpDialog hands over the current table entry, which setHelp then uses up.
        final HelpDialog dlg =
            schedulingWizard.getHelpDialog();


        dlg.setHelp(
            ResourceUtils.getResourceString(SchedulingWizard.class, "processingOptionsTitle"),
            helpArray);

        dlg.show();
    }

}
