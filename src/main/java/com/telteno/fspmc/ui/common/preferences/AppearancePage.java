/*
 * Shows two titled groups, general and policy domain, each with a help text and a button that
 * opens its own advanced options dialog. The page holds no input of its own, so checkValues always
 * returns true and saveValues and attach do nothing; the settings are handled by the dialogs. The
 * constructor first gives both buttons one common size so that they line up at the right edge of
 * their groups, then places the groups one above the other.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

/**
 * A preferences page for general and policy domain appearance settings
 */ 
final class AppearancePage extends PreferencesPage {
    
    /**
     * Handed to each advanced dialog the buttons open; the page does not use it for anything else.
     */
    private final FspmcApi fspmc;

    private final FButton generalAdvancedButton = new FButton( ResourceUtils.getResourceString( "generalAdvancedButton" ) );
    private final FButton policyDomainAdvancedButton = new FButton( ResourceUtils.getResourceString( "policyDomainAdvancedButton" ) );

    // package local
    AppearancePage( FspmcApi fspmc ) {
        this.fspmc = fspmc;
        
        setLayout( new FGridBagLayout() );
        
        // Fix preferred sizes between two advanced buttons
        List<FButton> buttons = Arrays.asList( new FButton[] {policyDomainAdvancedButton, generalAdvancedButton} );
        // Aligns the two buttons to the widest preferred width through inherited helpers; the
        // explicit sizes computed below are applied after it.
        setPreferredWidth( buttons, getMaxPreferredWidth( buttons ) );

        // Zero insets shared by both titled borders.
        Insets titledBorderInsets = new Insets( 0, 0, 0, 0 );
        FPanel generalPanel = new FPanel( new FGridBagLayout() );
        generalPanel.setBorder( new FTitledBorder(  ResourceUtils.getResourceString( "generalOptionsBorder" ), titledBorderInsets ) );
        generalAdvancedButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "generalAdvancedButtonMnemonic" ) ); // $NON-NLS-1$

        // Fix preferred size for both advanced buttons
        Dimension d = null;
        int width;
        FontMetrics fm = getFontMetrics( generalAdvancedButton.getFont() ); 
        int generalAdvBtnWidth = fm.stringWidth( generalAdvancedButton.getText() );
        FontMetrics policyFm = getFontMetrics( policyDomainAdvancedButton.getFont() ); 
        int policyDomainAdvBtnWidth = policyFm.stringWidth( policyDomainAdvancedButton.getText() );
        // The longer label decides the size. With text widths of 90 and 120 pixels and 14-pixel
        // left and right insets, both buttons become 120 + 14 + 14 = 148 pixels wide. The height
        // is that button's font line height plus its top and bottom insets, and a tie takes the
        // policy domain button's font and insets.
        if( generalAdvBtnWidth > policyDomainAdvBtnWidth ){
            width = generalAdvBtnWidth;
            Insets insets = generalAdvancedButton.getInsets();
            width = width + insets.left + insets.right;
            d = new Dimension( width, fm.getHeight() + insets.top + insets.bottom );
        } else {
            width = policyDomainAdvBtnWidth;
            Insets insets = policyDomainAdvancedButton.getInsets();
            width = width + insets.left + insets.right;
            d = new Dimension( width, policyFm.getHeight() + insets.top + insets.bottom );
        }
        
        // Giving preferred, minimum and maximum the same dimension keeps the layout from
        // stretching or shrinking either button, so the two stay exactly equal.
        generalAdvancedButton.setPreferredSize( d );
        generalAdvancedButton.setMinimumSize( d );
        generalAdvancedButton.setMaximumSize( d );
        policyDomainAdvancedButton.setPreferredSize( d );
        policyDomainAdvancedButton.setMinimumSize( d );
        policyDomainAdvancedButton.setMaximumSize( d );
        
        generalAdvancedButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                showGeneralAdvancedDialog();
            }
        } );

        MultiLineLabel helpLabel = new MultiLineLabel( ResourceUtils.getResourceString( "generalAdvancedHelpText" ) );
        generalPanel.add( helpLabel, 
                FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0, 0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        8, 16, 0, 0 ) );

        // Anchored north-east without fill, so the button keeps its fixed size at the right of the
        // group, below the help text.
        generalPanel.add( generalAdvancedButton, 
                FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 0, 0,
                        FGridBagConstraints.Anchor.GB_NORTHEAST,
                        FGridBagConstraints.Fill.GB_NONE,
                        8, 0, 0, 0 ) );

        FPanel policyDomainPanel = new FPanel( new FGridBagLayout() );
        policyDomainPanel.setBorder( new FTitledBorder(  ResourceUtils.getResourceString( "policyDomainOptionsBorder" ), titledBorderInsets ) );
        policyDomainAdvancedButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "policyDomainAdvancedButtonMnemonic" ) ); // $NON-NLS-1$
        policyDomainAdvancedButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                showPolicyDomainAdvancedDialog();
            }
        } );
        
        policyDomainPanel.add( new MultiLineLabel( ResourceUtils.getResourceString( "policyDomainAdvancedHelpText" ) ),
                FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0, 0, 
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        8, 16, 0, 0 ) );
        
        policyDomainPanel.add( policyDomainAdvancedButton,
                FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 0, 0, 
                        FGridBagConstraints.Anchor.GB_NORTHEAST,
                        FGridBagConstraints.Fill.GB_NONE,
                        5, 0, 0, 0 ) );

        add( generalPanel, FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 1.0, 0, 
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                13, 13, 0, 13 ) );

        // Only this group gets a second weight of 1.0, so it takes the page's spare vertical space
        // while the general group keeps its preferred height.
        add( policyDomainPanel, FGridBagLayout.getSharedConstraints( 0, 2, 1, 1, 1.0, 1.0, 
                FGridBagConstraints.Anchor.GB_NORTHWEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                16, 13, 21, 13 ) );
        
    }
    
    private void showGeneralAdvancedDialog() {
        // A new dialog is created on every click. getTopLevelAncestor supplies the window that
        // owns it, which is null while the page is not inside a window.
        GeneralAppearanceOptionsDialog dlg = new GeneralAppearanceOptionsDialog( fspmc, getTopLevelAncestor() );
        dlg.show();
    }
    
    private void showPolicyDomainAdvancedDialog() {
        // Same pattern as the general dialog: a fresh instance each time, owned by the page's
        // top-level window.
        PolicyDomainAdvancedDialog dlg = new PolicyDomainAdvancedDialog( fspmc, getTopLevelAncestor() );
        dlg.show();
    }

    /**
     * The tab page doesn't include any user input, everything is done in the advances dialogs.
     * Thus there is nothing t do here
     */
    public boolean checkValues() {
        return true;
    }
    
    /**
     * The tab page doesn't include any user input, everything is done in the advances dialogs.
     * Thus there is nothing t do here
     */
    public void saveValues() {
    }
   
    /**
     * The tab page doesn't include any user input, everything is done in the advances dialogs.
     * Thus there is nothing t do here
     */
    public void attach( PreferencesDialog dlg ) {
    }


}
