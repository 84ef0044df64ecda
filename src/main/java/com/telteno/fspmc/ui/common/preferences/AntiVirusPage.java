/*
 * Lets the user set after how many days the virus definitions count as outdated, while the session
 * property fsa.ui.av.virusdb.outdatedAge holds that age in whole seconds. attach and
 * restoreDefaultValues both go through setValues, which turns the stored seconds into a day count
 * for the text field. checkValues rejects empty, unparseable or non-positive input, and saveValues
 * converts the field back to seconds and writes it to the session manager. The text field is the
 * only state these steps share, so a restored default reaches the session property only when
 * saveValues runs afterwards.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FFloatDocument;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.border.TitledBorder;

/**
 * A preferences page for Anti-Virus related customisations
 */
 final class AntiVirusPage extends PreferencesPage {

    /**
     * Factor between the stored age in seconds and the day count shown in the field: 24 * 60 * 60
     * = 86400.
     */
    private final static long SECONDS_IN_DAY = 24 * 60 * 60;

    private final FsaPrivateApi fsa;
    /**
     * Sole input of the page; it holds the age in days as a decimal number, is written by
     * setValues and is read by checkValues and saveValues.
     */
    private final FTextField daysField = new FTextField( new FFloatDocument( 10, 4, false ) );

    // package local
    AntiVirusPage( FsaPrivateApi fsa ) {
        this.fsa = fsa;        
        setLayout( new FGridBagLayout() );
        
        FPanel pnl = new FPanel( new FGridBagLayout() );
        pnl.setBorder( new FTitledBorder(  ResourceUtils.getResourceString( "virusDefinitionsBorder" ), TitledBorder.DEFAULT_JUSTIFICATION ) );

        pnl.add( new MultiLineLabel( ResourceUtils.getResourceString( "virusDefinitionsHelpText" ) ),
                FGridBagLayout.getSharedConstraints( 0, 0, 3, 1, 1.0, 0, 
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        8, 16, 0, 0 ) );

        FLabel lbl = new FLabel( ResourceUtils.getResourceString( "outdatedLabel" ) );
        lbl.setDisplayedMnemonic( UiResourceUtils.getMnemonicFromResources( "outdatedLabel.mnemonic" ) );
        lbl.setLabelFor( daysField );
        pnl.add( lbl,
                FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 0, 0, 
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        8, 16, 0, 0 ) );

        
        pnl.add( daysField, FGridBagLayout.getSharedConstraints( 1, 1, 1, 1, 0, 0, 
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 8, 0, 0 ) );

        pnl.add( new FLabel( ResourceUtils.getResourceString( "daysLabel" ) ), 
                FGridBagLayout.getSharedConstraints( 2, 1, 1, 1, 0, 0, 
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        8, 8, 0, 0 ) );

        this.add( pnl, 
               FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 1.0, 1.0, 
                       FGridBagConstraints.Anchor.GB_NORTHWEST,
                       FGridBagConstraints.Fill.GB_HORIZONTAL,
                       13, 13, 21, 13 ) );

        // set the width of this control big enough for the number "00000000"
        FontMetrics metrics;
        Font font = daysField.getFont();
        int fieldWidth = 0;
        if ( font != null ) {
            metrics = daysField.getFontMetrics( font );
            fieldWidth = metrics.stringWidth( "00000000" );
        } else 
            fieldWidth = 50; // default value to use if font is null
        
        // Only the width is replaced, by the width of eight digits or by 50 pixels when there is
        // no font; the height stays the field's own preferred height.
        Dimension daysFieldDim = new Dimension( fieldWidth, daysField.getPreferredSize().height );
        daysField.setPreferredSize( daysFieldDim );
    }

    public boolean checkValues() {
        String s = daysField.getText().trim();
        if ( s.length() == 0 ) {
            daysField.requestFocus();
            fsa.getGuiManager().showErrorMessage( ResourceUtils.getResourceString( "daysFieldIsEmpty" ) );
            return false;
        }

        // d stays 0.0 when parsing fails, so text such as "abc" ends in the same invalid-value
        // error as "0" or "-2" below.
        double d = 0.0;
        try {
            d = Double.parseDouble( s );
        } catch ( NumberFormatException ex ) {
            // do not show the exception
        }
        if ( d <= 0 ) {
            daysField.requestFocus();
            fsa.getGuiManager().showErrorMessage( ResourceUtils.getResourceString( "daysFieldIsInvalid" ) );
            return false;
        }
        return true;
    }

    public void saveValues() {
        String s = daysField.getText();
        long age = 0;
        if ( s != null ) {
            try {
                // Days are scaled to seconds and truncated: "1.5" gives 86400 * 1.5 = 129600, and
                // "0.00001" gives 0.864, which is stored as 0. Text that does not parse also
                // leaves age at 0, which setValues later shows as 1 day.
                age = (long) ( SECONDS_IN_DAY * Double.parseDouble( s ) );
            } catch ( NumberFormatException ex ) {
                // do not show the exception
            }
        }
        fsa.getSessionManager().setProperty( "fsa.ui.av.virusdb.outdatedAge", Long.toString( age ) );
    }

    public void attach( PreferencesDialog dlg ) {
        // Reloads the field from the session property each time the page is attached, which
        // discards any unsaved edit; the dialog argument is not used.
        setValues( fsa.getSessionManager() );
    }

    private void setValues( PropertiesStore store ) {
        String s = store.getProperty( "fsa.ui.av.virusdb.outdatedAge" );
        long age = 0; // the default value to be used if everything else fails
        if ( s != null ) {
            try {
                age = Long.parseLong( s );
            } catch ( NumberFormatException ex ) {
                // do not show the exception
            }
        }
        // Example: 129600 seconds gives 1.5 days. A missing, unparseable, zero or negative value
        // gives 0 or less here and is replaced below.
        double days = (double) age / (double) SECONDS_IN_DAY;
        if ( days <= 0 )
            days = 1; // if the age was invalid, set the default of 1 day.

        // show at most 4 digits after the decimal point, without grouping
        NumberFormat form = NumberFormat.getInstance( Locale.ROOT );
        // Locale.ROOT gives a dot as decimal separator, which Double.parseDouble accepts when the
        // text is read back; 3600 seconds (0.041666… days) is shown as 0.0417.
        form.setMaximumFractionDigits( 4 );
        form.setGroupingUsed( false );
        daysField.setText( form.format( days ) );
    }

    public void restoreDefaultValues() {
        if ( fsa.getGuiManager().userConfirmed( ResourceUtils.getResourceString( "wantToResetSetting" ) ) ) {
            // Values are read through a store of defaults built on the session manager. Only the
            // field changes here; the session property is written only if saveValues runs later.
            DefaultValuesPropertiesStore store = new DefaultValuesPropertiesStore( fsa.getSessionManager() );
            setValues( store );
        }
    }

    /**
     * Reports that this page supports restoreDefaultValues.
     */
    public boolean isRestoreDefaultValuesEnabled() {
        return true;
    }

}
