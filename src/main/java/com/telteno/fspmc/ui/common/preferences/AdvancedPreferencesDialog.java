package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Abstract base class for advanced preferences dialogs. These dialogs
 * display a heading and a single panel in the content area of the dialog,
 * and an additional "restore defaults" button. Derived classes should:
 * - override {@link #getMainPanel} to return the UI components for the dialog
 * - override {@link #attach} to read and set current values
 * - override {@link #detach} to save the new values
 * - override {@link #setDefaultProperties} to set the default values
 * - override {@link #allowsResetToDefaults} to indicate if resetting the settings
 * to default values is allowed
 */
 abstract class AdvancedPreferencesDialog extends AbstractPropertiesDialog {
    private final FButton defaultButton = new FButton( CommonStrings.RESTORE_DEFAULTS );
    private boolean created = false;
    /**
     * This is read during construction, after the superclass constructor has set the owner.
     */
    private final Window ownerWindow = getOwner();

    AdvancedPreferencesDialog( String name, Component parent, String title ) {
        super( name, parent, title );
        // There is no allowsResetToDefaults check here; show() hides the button whenever resetting
        // is not allowed.
        defaultButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                setDefaultProperties(); 
            }
        });
    }

    public void show() {
        // attach triggers upon first showing, thereafter only when shown again afer a dispose()
        if ( !created ) {
            // The created flag keeps the heading, panel and restore button from being inserted
            // twice when the dialog is shown again.
            insertContent( getHeading(), getMainPanel() ); 
            insertAdditionalButton( defaultButton );
            created = true;
            attach( true ); // this is the first time
        }
        else {
            attach( false );
        }
        // Visibility is re-evaluated on every show, so a subclass may switch the button on or off
        // between showings.
        defaultButton.setVisible( allowsResetToDefaults() );
        if ( ownerWindow instanceof Dialog ){
            Point point = ownerWindow.getLocation();
            // Offset the dialog slightly from its owner dialog
            FontMetrics metrics;
            Font font = getFont();
            int fieldHeight = 0;
            if ( font != null ) {
                metrics = getFontMetrics( font );
                // The offset is one text line plus 4 pixels. A font height of 16 places the dialog
                // 20 pixels below and 12 right of its owner. With no font, only the horizontal
                // offset applies.
                fieldHeight = metrics.getHeight() + 4;
            }
            setLocation( point.x + 12, point.y + fieldHeight ); 
        }
        super.show();        
    }

    
    /**
     * The dialog closes only when the subclass accepts the input; otherwise it stays open for
     * correction.
     */
    protected void ok(){
        if( checkProperties()){
            super.ok();
        }
    }
    
    public void dispose() {
        // Every dispose reaches detach, including cancel and window close; accepted is true only
        // after OK.
        detach( isOk() );
        super.dispose();
    }

    /**
     * Dispose the dialog in any case, regardless of whether the user cancelled the
     * dialog or pressed "OK", and regardless whether the dialog is modal, non-modal
     * or modeless.
     */
    public void disposeInAnyCase() {
        // This skips detach, so the subclass gets no call to save or react.
        super.dispose(); 
    } 
    
    public String getHeading(){
        // The heading defaults to the dialog title.
        return getTitle();
    }

    /**
     * Get the main panel which will be placed on the dialog
     */
    public abstract JComponent getMainPanel();

    /**
     * Attach the dialog. This method is called when
     * the dialog is first displayed and when it is displayed
     * again.
     * @param firstTime whether the dialog is shown for the first time.
     */
    public abstract void attach( boolean firstTime );

    /**
     * Detach the dialog. This method is called
     * when the dialog is disposed.
     * @param accepted is true, if the "Ok" button was pressed, false if the dialog
     * is closed/disposed by any other means.
     */
    public abstract void detach( boolean accepted );

    /**
     * Set default values for the dialog
     */
    public abstract void setDefaultProperties();
    
    /**
     * Determinge if a "restore defaults"-button should be shown
     */
    public abstract boolean allowsResetToDefaults();

    /**
     * Determinge if user input is correct. If this method returns false, the dialog
     * will not be closed.
     */
    public abstract boolean checkProperties();
    
    /**
     * Store new property values.
     */
    public abstract void saveProperties();
}
