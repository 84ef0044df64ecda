/*
 * Builds a scheduling-wizard page where the user picks one of four public-folder scanning types
 * and, for two of them, edits a folder table. setValue reads the stored MIB leaves into the radio
 * group and into two FoldersTableModel instances. fillValue writes them back, with each folder
 * list serialized as alternating quoted name and 0/1 recursive flag. PublicFoldersPanel owns the
 * widgets, and it keeps the shared Add/Edit/Remove/Remove all buttons in step with selection and
 * editing in whichever table is showing. Validation rejects empty or repeated folder names in
 * either list, both when the user changes radio buttons and when the wizard advances.
 */
package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.SnmpInt;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.QuotedStringUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel field is created once in the constructor and then shared by the table models,
 * listeners and validators below. Every other method assumes it is non-null.
 */
final class PublicFoldersPage extends SchedulingWizardPage
{
    /////////// constants ///////
    public static final long SCANNING_TYPE_LEAF_ID          = 201;
    /**
     * With SCANNING_TYPE_LEAF_ID, these IDs locate the page's three leaves for the inherited value
     * getters and fill*Node writers. The two folder leaves hold text in the form produced by
     * FoldersTableModel.getValues.
     */
    public static final long INCLUDED_FOLDERS_LEAF_ID       = 202;
    public static final long EXCLUDED_FOLDERS_LEAF_ID       = 203;

    // values for SCANNING_TYPE_LEAF_ID
    public static final int NOTHING_TYPE = 0;
    /**
     * PublicFoldersPanel.setScanningType accepts only these four values. Any other stored or
     * default type makes it throw a RuntimeException.
     */
    public static final int ALL_TYPE = 1;
    public static final int INCLUDED_TYPE = 2;
    public static final int EXCLUDED_TYPE = 3;

    /**
     * Passed to the help dialog by help(), so the dialog can pick the topics for this page's three
     * leaves.
     */
    private static final long[] helpArray =
    {
        SCANNING_TYPE_LEAF_ID,
        INCLUDED_FOLDERS_LEAF_ID,
        EXCLUDED_FOLDERS_LEAF_ID
    };

    /**
     * These indices must match the order of FOLDERS_COLUMN_NAMES and the branches in getValueAt
     * and setValueAt.
     */
    private static final int NAME_COLUMN = 0;
    private static final int RECURSIVE_COLUMN = 1;

    private static final String[] FOLDERS_COLUMN_NAMES =
    {
        ResourceUtils.getResourceString("PublicFolderColumn"),
        ResourceUtils.getResourceString("ProcessSubfoldersColumn")
    };

    /**
     * Table model over a mutable list of PublicFolder rows, where row index equals list index. One
     * instance backs the included table and one the excluded table. The included flag tells
     * isCellEditable which table's editing state controls the shared Edit button.
     */
    final class FoldersTableModel extends AbstractTableModel
    {
        /**
         * Package-visible so the name validators on the page can walk the rows directly, without
         * going through getValueAt.
         */
        final List<PublicFolder> foldersList = new ArrayList<PublicFolder>();
        /**
         * When true, isCellEditable reports every cell as read-only.
         */
        private boolean isReadOnlyMode = false;
        private boolean included;

        FoldersTableModel( boolean included )
        {
            this.included = included;
        }

        //////////////// AbstractTableModel methods ////////////////

        public int getColumnCount(){ return 2; }

        public String getColumnName( int column ){ return FOLDERS_COLUMN_NAMES[ column ]; }

        public Class<?> getColumnClass( int columnIndex )
        {
            // Declaring Boolean for the second column makes JTable use its default check box
            // renderer and editor. The name column, typed as Object, gets the default text field
            // editor.
            return columnIndex == NAME_COLUMN ? Object.class : Boolean.class;
        }

        public int getRowCount(){ return foldersList.size(); }

        public Object getValueAt( int rowIndex, int colIndex )
        {
            PublicFolder folder = foldersList.get( rowIndex );
            if( colIndex == NAME_COLUMN )
                return folder.getName();
            // The autoboxed Boolean matches getColumnClass, so the check box renderer receives the
            // type it expects.
            return folder.isRecursive();
        }

        /**
         * Updates the edit button later, once the table's editing state is settled.
         */
        public boolean isCellEditable( int rowIndex, int columnIndex )
        {
            // JTable asks isCellEditable before it installs an editor, so isEditing() is still
            // false at this point. Deferring to the event queue reads it after editing has
            // actually started or been refused.
            EventQueue.invokeLater( new Runnable()
            {
                public void run()
                {
                    if( included )
                        panel.editButton.setEnabled( !panel.includedFoldersTable.isEditing() );
                    else
                        panel.editButton.setEnabled( !panel.excludedFoldersTable.isEditing() );

                }
            } );
            return !isReadOnlyMode;
        }

        public void setValueAt( Object value, int rowIndex, int columnIndex )
        {
            // Called when an in-place edit is committed. The casts follow getColumnClass: the name
            // editor yields a String and the check box editor yields a Boolean.
            PublicFolder folder = foldersList.get( rowIndex );
            if( columnIndex == NAME_COLUMN )
                folder.setName( (String)value );
            else
                folder.setRecursive( (Boolean)value );
            // Firing the update makes the table repaint the changed cell.
            fireTableCellUpdated( rowIndex, columnIndex );
        }

        //////////////// new methods ////////////////

        public void toggleValueAt( int rowIndex )
        {
            // Used by the Edit button when the check box column is selected. It flips the flag
            // without opening an editor and repaints only that cell.
            PublicFolder folder = foldersList.get( rowIndex );
            folder.setRecursive( !folder.isRecursive() );
            fireTableCellUpdated( rowIndex, RECURSIVE_COLUMN );
        }

        public void addRow()
        {
            // A new row starts with a blank name and recursive set to true. The validators reject
            // the blank name until the user fills it in.
            foldersList.add( new PublicFolder( "" ) );
            fireTableRowsInserted( foldersList.size() - 1, foldersList.size() - 1 );
        }

        public void removeRows( int[] rows )
        {
            // Removes from the highest position downward so the earlier indices stay valid. The
            // rows must therefore be ascending, as JTable.getSelectedRows returns them. For
            // example, rows {1,3} out of five removes 3 and then 1, leaving original rows 0, 2 and
            // 4.
            for( int i = rows.length - 1; 0 <= i; i-- )
                foldersList.remove( rows[ i ] );
            // One data-changed event covers any number of removed rows, selected or not
            // contiguous.
            fireTableDataChanged();
        }

        public void removeAllRows()
        {
            // size holds the last index, which is -1 for an empty list, so an empty model fires no
            // event. For example, with four rows the list is cleared and rowsDeleted(0, 3) is
            // fired.
            int size = foldersList.size() - 1;
            if( 0 <= size )
            {
                foldersList.clear();
                fireTableRowsDeleted( 0, size );
            }
        }

        // Formats the folders as a comma separated list of "name,recursive" pairs
        public String getValues()
        {
            // Returns null rather than an empty string when there are no rows, and fillValue
            // writes that null unchanged.
            String result = null;
            if( 0 < foldersList.size() )
            {
                StringBuilder sb = new StringBuilder();
                for( PublicFolder folder : foldersList )
                {
                    // A comma is added only between folders. Each folder's toString already
                    // contains its own comma, so two folders give quotedName,1,quotedName,0.
                    if( 0 < sb.length() )
                        sb.append( ',' );
                    sb.append( folder );
                }
                result = sb.toString();
            }
            return result;
        }

        public void setValues( String value )
        {
            // Appends to the rows already present and ignores null or empty text. A caller that
            // wants to replace the list must call removeAllRows first, as restoreDefaults does.
            if( null != value && 0 < value.length() )
            {
                StringTokenizer st = new StringTokenizer( value, "," );

                // index alternates between 0 and 1. At 0 a name token starts a new folder; at 1
                // the token sets that folder's flag and index is reset to -1, so the increment
                // returns it to 0. Tracing n1,1,n2,0 yields n1 recursive and n2 not. A trailing
                // name with no flag keeps the default recursive true.
                int index = 0;
                PublicFolder folder = null;
                while( st.hasMoreTokens() )
                {
                    String token = st.nextToken();
                    if( 0 == index )
                    {
                        folder = new PublicFolder( token );
                        foldersList.add( folder );
                    }
                    else
                    {
                        folder.setRecursivePolicyValue( token );
                        if( 1 == index )
                            index = -1;
                    }
                    index++;
                }
                // A single data-changed event refreshes the table after all parsed folders have
                // been appended.
                fireTableDataChanged();
            }
        }
    }
    
////////////// nested classes //////////

    private static final class PublicFolder
    {
        /**
         * The name is held without quotes; toString quotes it again when the list is serialized.
         */
        private String name = null;
        /**
         * Defaults to true, so both new rows and parsed names that lack a flag token are treated
         * as recursive.
         */
        private boolean recursive = true;

        PublicFolder( String name )
        {
            // Unquotes the token, so a name read back by setValues matches what the user typed
            // before getValues quoted it.
            this.name = QuotedStringUtils.unquote( name );
        }

        boolean isRecursive()
        {
            return recursive;
        }

        void setRecursive( boolean recursive )
        {
            this.recursive = recursive;
        }

        String getRecursivePolicyValue()
        {
            // Encodes the flag as the "1" or "0" text stored after each name in the folder leaves.
            return recursive ? "1" : "0";
        }

        void setRecursivePolicyValue( String value )
        {
            // Only the exact text "1" sets the flag. Any other token, such as "0", "true" or " 1",
            // leaves it false.
            recursive = value.equals( "1" );
        }

        String getName(){ return name; }

        /**
         * Stores editor text as given, without the unquoting the constructor applies.
         */
        void setName( String  name ){ this.name = name; }

        public String toString()
        {
            // Produces one name/flag pair of the serialized list that getValues joins with commas.
            return QuotedStringUtils.quote( name ) + ',' + getRecursivePolicyValue();
        }
    }

////////////// fields //////////
    private PublicFoldersPanel panel = null;

    ////////////// constructors //////////

    PublicFoldersPage( SchedulingWizard schedulingWizard, String subtitle )
    {
        // createUI must run before anything else here, because panel is null until it does.
        super( subtitle, schedulingWizard );
        createUI();

        panel.setHelp( ResourceUtils.getResourceString( "publicFoldersHelp" ) );
        // Starts with the nothing type, which keeps the folder table hidden until setValue loads a
        // stored type.
        panel.setScanningType( NOTHING_TYPE );

        // add listeners
        panel.restoreButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // The restore button comes from the inherited panel; here it resets the type and
                // both lists to the leaves' default values.
                restoreDefaults();
            }
        } );
    }

    ////////////// private methods //////////

    private void createUI()
    {
        panel = new PublicFoldersPanel();
        // The panel fills the page's center, so it takes whatever space the wizard gives it.
        add( panel, BorderLayout.CENTER );
    }


    ////////////// package methods //////////

    void setValue( String[] row, MIBTableEntry tableEntry )
    {
        // Runs first so that the value getters below read the newly supplied row and entry.
        super.setValue( row, tableEntry );

        // fill panel
        int scanningType = getIntValue( SCANNING_TYPE_LEAF_ID );
        // -1 is treated as no stored type and leaves the current radio selection as it is. Any
        // other value outside 0..3 makes setScanningType throw.
        if( scanningType != -1 )
            panel.setScanningType( scanningType );
        // setValues appends, so the rows loaded here are added to any rows the model already
        // holds.
        panel.includedTableModel.setValues( getTextValue( INCLUDED_FOLDERS_LEAF_ID ) );
        if( 0 < panel.includedTableModel.getRowCount() )
        {
            // Selecting the first cell lets updateButtonsState enable Edit and Remove as soon as
            // the list is shown.
            panel.includedFoldersTable.setRowSelectionInterval( 0, 0 );
            panel.includedFoldersTable.setColumnSelectionInterval( 0, 0 );
            panel.includedFoldersTable.requestFocus();
        }
        // Refreshes the buttons from the table of the current type. That is why it is called again
        // after the excluded list is loaded.
        panel.updateButtonsState();
        
        panel.excludedTableModel.setValues( getTextValue( EXCLUDED_FOLDERS_LEAF_ID ) );
        if( 0 < panel.excludedTableModel.getRowCount() )
        {
            panel.excludedFoldersTable.setRowSelectionInterval( 0, 0 );
            panel.excludedFoldersTable.setColumnSelectionInterval( 0, 0 );
            panel.excludedFoldersTable.requestFocus();
        }
        panel.updateButtonsState();
    }

    void fillValue()
    {
        // Both lists are written whatever type is selected, and an empty list is written as null.
        fillIntegerNode( SCANNING_TYPE_LEAF_ID, panel.getScanningType() );
        fillTextNode( INCLUDED_FOLDERS_LEAF_ID,  panel.includedTableModel.getValues() );
        fillTextNode( EXCLUDED_FOLDERS_LEAF_ID,  panel.excludedTableModel.getValues() );
    }

    void restoreDefaults()
    {
        // Without a table entry there are no defaults to read, so the panel is left untouched.
        if( null != tableEntry )
        {

            // A negative index means the leaf is absent in this MIB version. For the scanning type
            // that leaves the current selection, while for the folder leaves it clears the table.
            int index = tableEntry.indexOf( SCANNING_TYPE_LEAF_ID, getMibVersion() );
            if( 0 <= index )
            {
                MIBLeaf leafNode = (MIBLeaf)tableEntry.getChildAt( index, getMibVersion() );
                SnmpVar value = leafNode.getDefVal();
                // A default counts only if it carries non-empty text. It is then read as an
                // SnmpInt, and a number format failure falls back to NOTHING_TYPE.
                if( null != value && null != value.getValue() && 0 < value.getValue().length() )
                {
                    try
                    {
                        panel.setScanningType( ((SnmpInt)value).getIntValue() );
                    }
                    catch( FNumberFormatException ex )
                    {
                        panel.setScanningType( NOTHING_TYPE );
                    }
                }
                else
                {
                    panel.setScanningType( NOTHING_TYPE );
                }
            }

            index = tableEntry.indexOf( INCLUDED_FOLDERS_LEAF_ID, getMibVersion() );
            if( 0 <= index )
            {
                MIBLeaf leafNode = (MIBLeaf)tableEntry.getChildAt( index, getMibVersion() );
                SnmpVar value = leafNode.getDefVal();
                if( null != value && null != value.getValue() && 0 < value.getValue().length() )
                {
                    // The table is cleared first because setValues appends rather than replaces.
                    panel.includedTableModel.removeAllRows();
                    panel.includedTableModel.setValues( value.getValue() );
                }
                else
                {
                    panel.includedTableModel.removeAllRows();
                }
            }
            else
            {
                panel.includedTableModel.removeAllRows();
            }

            index = tableEntry.indexOf( EXCLUDED_FOLDERS_LEAF_ID, getMibVersion() );
            if( 0 <= index )
            {
                MIBLeaf leafNode = (MIBLeaf)tableEntry.getChildAt( index, getMibVersion() );
                SnmpVar value = leafNode.getDefVal();
                if( null != value && null != value.getValue() && 0 < value.getValue().length() )
                {
                    // Same replace-then-load order as the included list, for the excluded list's
                    // own default.
                    panel.excludedTableModel.removeAllRows();
                    panel.excludedTableModel.setValues( value.getValue() );
                }
                else
                {
                    panel.excludedTableModel.removeAllRows();
                }
            }
            else
            {
                panel.excludedTableModel.removeAllRows();
            }
        }
    }

    ////////////// inner classes //////////

    final class PublicFoldersPanel extends SchedulingWizardPanel
    {
        ////////////// fields //////////

        final FRadioButton nothingRadioButton = new FRadioButton();
        final FRadioButton allRadioButton = new FRadioButton();
        final FRadioButton includedRadioButton = new FRadioButton();
        final FRadioButton excludedRadioButton = new FRadioButton();

        /**
         * The group keeps at most one radio button selected. getScanningType reads that choice
         * back.
         */
        final FButtonGroup typeGroup = new FButtonGroup();
        
        /**
         * Each table is paired with its own model and scroll pane. The model's flag links it to
         * this table for the Edit button's editing check.
         */
        final FTable includedFoldersTable = new FTable();
        final FoldersTableModel includedTableModel = new FoldersTableModel( true );
        final FScrollPane includedScrollPanel = new FScrollPane( includedFoldersTable );

        final FTable excludedFoldersTable = new FTable();
        final FoldersTableModel excludedTableModel = new FoldersTableModel( false );
        final FScrollPane excludedScrollPanel = new FScrollPane( excludedFoldersTable );

        /**
         * The single border is shared by both tables and retitled whenever the visible table
         * changes.
         */
        final FTitledBorder tableTitle = new FTitledBorder(
                ResourceUtils.getResourceString( "includedTableLabel" ), FTitledBorder.Renderers.STYLISH_RENDERER );
        /**
         * Holds both scroll panes and the four buttons, and is hidden for the nothing and all
         * types.
         */
        final FPanel tablePanel = new FPanel();
        final FButton addButton = new FButton( ResourceUtils.getResourceString( "addButtonLabel" ) );
        final FButton editButton = new FButton( ResourceUtils.getResourceString( "editButtonLabel" ) );
        final FButton removeButton = new FButton( ResourceUtils.getResourceString( "removeButtonLabel" ) );
        final FButton removeAllButton = new FButton( ResourceUtils.getResourceString( "removeAllButtonLabel" ) );

        ////////////// constructors //////////

        PublicFoldersPanel()
        {
            super( true );

            ////////////// action selector panel //////////

            // group the radio buttons
            typeGroup.add( nothingRadioButton );
            typeGroup.add( allRadioButton );
            typeGroup.add( includedRadioButton );
            typeGroup.add( excludedRadioButton );

            // included folders
            // create and add model
            includedFoldersTable.setModel( includedTableModel );

            // compute and set columns width
            FontMetrics fm = includedFoldersTable.getFontMetrics( includedFoldersTable.getFont() );
            // Each column's width is its header text measured in the table's font, plus three "w"
            // characters as padding. For example, a header 80 pixels wide with 10-pixel w's gets
            // 110 pixels.
            TableColumn col;
            String colName;
            int colNum = includedTableModel.getColumnCount();
            TableColumnModel columnModel = new DefaultTableColumnModel();
            for( int i = 0; i < colNum; i++ )
            {
                colName = includedTableModel.getColumnName( i );
                // The first argument binds the view column to the same model column index, so view
                // and model columns stay in the same order.
                col = new TableColumn( i, fm.stringWidth( colName + "www" ) );
                col.setHeaderValue( colName );
                columnModel.addColumn( col );
            }
            // set column model to the table
            includedFoldersTable.setColumnModel( columnModel );
            includedFoldersTable.setPropertiesStore( schedulingWizard.getPropertiesStore() );


            // excluded folders
            // create and add model
            excludedFoldersTable.setModel( excludedTableModel );

            // compute and set columns width
            fm = excludedFoldersTable.getFontMetrics( excludedFoldersTable.getFont() );
            colNum = excludedTableModel.getColumnCount();
            columnModel = new DefaultTableColumnModel();
            for( int i = 0; i < colNum; i++ )
            {
                colName = excludedTableModel.getColumnName( i );
                col = new TableColumn( i, fm.stringWidth( colName + "www" ) );
                col.setHeaderValue( colName );
                columnModel.addColumn( col );
            }
            // set column model to the table
            excludedFoldersTable.setColumnModel( columnModel );
            excludedFoldersTable.setPropertiesStore( schedulingWizard.getPropertiesStore() );


            //////// control panel ////////
            
            FPanel mailPanel = new FPanel();

            mailPanel.setLayout( new FGridBagLayout() );
            mailPanel.setBorder( new FTitledBorder(
                ResourceUtils.getResourceString( "ExaminePublicFolders" ),
                0 ) );
            // The framed radio group sits in the first row of the inherited control panel and
            // stretches only horizontally.
            controlPanel.add( mailPanel, FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0 ) );

            nothingRadioButton.setText( ResourceUtils.getResourceString( "nothing" ) );
            nothingRadioButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "nothingMnemonic" ) );
            allRadioButton.setText( ResourceUtils.getResourceString( "all" ) );
            allRadioButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "allMnemonic" ) );
            includedRadioButton.setText( ResourceUtils.getResourceString( "included" ) );
            includedRadioButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "includedMnemonic" ) );
            excludedRadioButton.setText( ResourceUtils.getResourceString( "excluded" ) );
            excludedRadioButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "excludedMnemonic" ) );
                
            // The four radio buttons stack in grid rows 0 to 3 in type order. The first one gets a
            // larger top inset than the rest.
            mailPanel.add( nothingRadioButton, FGridBagLayout.getSharedConstraints( 0, 0, 1, 1, 1.0,  0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 20, 0, 10 ) );
            mailPanel.add( allRadioButton, FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 1.0,  0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10 ) );
            mailPanel.add( includedRadioButton, FGridBagLayout.getSharedConstraints( 0, 2, 1, 1, 1.0,  0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10 ) );
            mailPanel.add( excludedRadioButton, FGridBagLayout.getSharedConstraints( 0, 3, 1, 1, 1.0,  0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10 ) );

            ////////////// grid panel //////////

            tablePanel.setLayout( new FGridBagLayout() );
            tablePanel.setBorder( tableTitle );
            // Hidden until the included or excluded type is chosen, either by a radio listener or
            // by setScanningType.
            tablePanel.setVisible( false );

            // Both height settings are nine table rows. Width 0 leaves the width to the grid bag's
            // fill.
            includedScrollPanel.setPreferredSize( new Dimension( 0, 9 * includedFoldersTable.getRowHeight() ) );
            includedScrollPanel.setMinimumSize( new Dimension( 0, 9 * includedFoldersTable.getRowHeight() ) );

            // Both scroll panes occupy the same grid cell, spanning the four button rows. Only one
            // is ever made visible, so they never overlap on screen.
            tablePanel.add( includedScrollPanel,
                FGridBagLayout.getSharedConstraints( 0, 0, 1, 4, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0 ) );

            excludedScrollPanel.setPreferredSize( new Dimension( 0, 9 * excludedFoldersTable.getRowHeight() ) );
            excludedScrollPanel.setMinimumSize( new Dimension( 0, 9 * excludedFoldersTable.getRowHeight() ) );

            tablePanel.add( excludedScrollPanel,
                FGridBagLayout.getSharedConstraints( 0, 0, 1, 4, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0 ) );
            // Both start hidden; the type-switching code shows exactly one at a time.
            excludedScrollPanel.setVisible( false );
            includedScrollPanel.setVisible( false );

            addButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "addButtonMnemonic" ) );
            editButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "editButtonMnemonic" ) );
            removeButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "removeButtonMnemonic" ) );
            removeAllButton.setMnemonic( UiResourceUtils.getMnemonicFromResources( "removeAllButtonMnemonic" ) );

            // The buttons fill column 1 beside the table, one per row, anchored to the top right.
            tablePanel.add( addButton, 
                FGridBagLayout.getSharedConstraints( 1, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 0, 10, 0, 0 ) );
            tablePanel.add( editButton, 
                FGridBagLayout.getSharedConstraints( 1, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 5, 10, 0, 0 ) );
            tablePanel.add( removeButton, 
                FGridBagLayout.getSharedConstraints( 1, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 5, 10, 0, 0 ) );
            tablePanel.add( removeAllButton, 
                FGridBagLayout.getSharedConstraints( 1, 3, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 5, 10, 0, 0 ) );
            controlPanel.add( tablePanel, 
                FGridBagLayout.getSharedConstraints( 0, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 10, 10, 5, 10 ) );
            
            ////////////// item listeners //////////
            
            nothingRadioButton.addItemListener( new ItemListener()
            {
                public void itemStateChanged( ItemEvent e )
                {
                    // Leaving for nothing or all requires both lists to be valid. The excluded
                    // list is checked first, and if it fails the included list is not checked. A
                    // failing check reselects the offending type and shows the error, so the table
                    // panel stays visible.
                    if( e.getStateChange() == ItemEvent.SELECTED &&
                        canLeaveExcludedCheckBox() && canLeaveIncludedCheckBox() )
                    {
                        tablePanel.setVisible( false );
                    }
                }
            } );

            allRadioButton.addItemListener( new ItemListener()
            {
                public void itemStateChanged( ItemEvent e )
                {
                    if( e.getStateChange() == ItemEvent.SELECTED &&
                        canLeaveExcludedCheckBox() && canLeaveIncludedCheckBox() )
                    {
                        tablePanel.setVisible( false );
                    }
                }
            } );

            includedRadioButton.addItemListener( new ItemListener()
            {
                public void itemStateChanged( ItemEvent e )
                {
                    // Switching to the included table requires only the excluded list to be valid.
                    // The included list may still be incomplete while the user works in it.
                    if( e.getStateChange() == ItemEvent.SELECTED &&
                        canLeaveExcludedCheckBox() )
                    {
                        tableTitle.setTitle( ResourceUtils.getResourceString( "includedTableLabel" ) );
                        excludedScrollPanel.setVisible( false );
                        includedScrollPanel.setVisible( true );
                        tablePanel.setVisible( true );
                        // Lays out the panel again after the visible scroll pane has been swapped.
                        tablePanel.validate();
                        updateButtonsState();
                    }
                }
            } );

            excludedRadioButton.addItemListener( new ItemListener()
            {
                public void itemStateChanged( ItemEvent e )
                {
                    if( e.getStateChange() == ItemEvent.SELECTED &&
                        canLeaveIncludedCheckBox() )
                    {
                        tableTitle.setTitle( ResourceUtils.getResourceString( "excludedTableLabel" ) );
                        excludedScrollPanel.setVisible( true );
                        includedScrollPanel.setVisible( false );
                        tablePanel.setVisible( true );
                        tablePanel.validate();
                        updateButtonsState();
                    }
                }
            } );

            ////////////// action listeneres //////////////

            addButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Any type other than included acts on the excluded table. The buttons are
                    // visible only for those two types.
                    if( getScanningType() == INCLUDED_TYPE )
                    {
                        // The column selected before the add is carried over to the new last row,
                        // with the name column used when none was selected.
                        int selectedColumn = includedFoldersTable.getSelectedColumn();
                        includedTableModel.addRow();
                        int size = includedTableModel.getRowCount();
                        if( 0 < size )
                        {
                            includedFoldersTable.setRowSelectionInterval( size - 1, size - 1 );
                            if( 0 <= selectedColumn )
                                includedFoldersTable.setColumnSelectionInterval( selectedColumn, selectedColumn );
                            else
                                includedFoldersTable.setColumnSelectionInterval( 0, 0 );
                        }
                        updateButtonsState();
                        // start editing if name is selected
                        if( 0 == includedFoldersTable.getSelectedColumn() )
                        {
                            includedFoldersTable.editCellAt( includedFoldersTable.getSelectedRow(), includedFoldersTable.getSelectedColumn() );
                            editButton.setEnabled( false );
                        }
                    }
                    else
                    {
                        int selectedColumn = excludedFoldersTable.getSelectedColumn();
                        excludedTableModel.addRow();
                        int size = excludedTableModel.getRowCount();
                        if( 0 < size )
                        {
                            excludedFoldersTable.setRowSelectionInterval( size - 1, size - 1 );
                            if( 0 <= selectedColumn )
                                excludedFoldersTable.setColumnSelectionInterval( selectedColumn, selectedColumn );
                            else
                                excludedFoldersTable.setColumnSelectionInterval( 0, 0 );
                        }
                        updateButtonsState();
                        // start editing if name is selected
                        if( 0 == excludedFoldersTable.getSelectedColumn() )
                        {
                            excludedFoldersTable.editCellAt( excludedFoldersTable.getSelectedRow(), excludedFoldersTable.getSelectedColumn() );
                            editButton.setEnabled( false );
                        }
                    }
                }
            } );

            editButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    if( getScanningType() == INCLUDED_TYPE )
                    {
                        // With the check box column selected, Edit flips the flag directly;
                        // otherwise it opens the name editor. updateButtonsState enables Edit only
                        // when exactly one column and at least one row are selected.
                        if( includedFoldersTable.getSelectedColumn() == RECURSIVE_COLUMN )
                        {
                            includedTableModel.toggleValueAt( includedFoldersTable.getSelectedRow() );
                            includedFoldersTable.requestFocus();
                        }
                        else
                        {
                            includedFoldersTable.editCellAt( includedFoldersTable.getSelectedRow(), includedFoldersTable.getSelectedColumn() );
                            editButton.setEnabled( false );
                        }
                    }
                    else
                    {
                        if( excludedFoldersTable.getSelectedColumn() == RECURSIVE_COLUMN )
                        {
                            excludedTableModel.toggleValueAt( excludedFoldersTable.getSelectedRow() );
                            excludedFoldersTable.requestFocus();
                        }
                        else
                        {
                            excludedFoldersTable.editCellAt( excludedFoldersTable.getSelectedRow(), excludedFoldersTable.getSelectedColumn() );
                            editButton.setEnabled( false );
                        }
                    }
                }
            } );
            
            removeButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    if( getScanningType() == INCLUDED_TYPE )
                    {
                        // getSelectedRow gives the first selected row. For example, with rows 3
                        // and 4 of five removed, three rows remain and 3 is at least 3, so row 2
                        // becomes selected.
                        int selectedIndex = includedFoldersTable.getSelectedRow();
                        int selectedColumn = includedFoldersTable.getSelectedColumn();
                        includedTableModel.removeRows( includedFoldersTable.getSelectedRows() );
                        int size = includedTableModel.getRowCount();
                        if( 0 < size )
                        {
                            if( selectedIndex < size )
                                includedFoldersTable.setRowSelectionInterval( selectedIndex, selectedIndex );
                            else
                                includedFoldersTable.setRowSelectionInterval( size - 1, size - 1 );
                            if( 0 <= selectedColumn )
                                includedFoldersTable.setColumnSelectionInterval( selectedColumn, selectedColumn );
                            else
                                includedFoldersTable.setColumnSelectionInterval( 0, 0 );
                        }
                    }
                    else
                    {
                        // Same reselection rule for the excluded table: the same index is kept if
                        // it still exists, otherwise the last row is selected.
                        int selectedIndex = excludedFoldersTable.getSelectedRow();
                        int selectedColumn = excludedFoldersTable.getSelectedColumn();
                        excludedTableModel.removeRows( excludedFoldersTable.getSelectedRows() );
                        int size = excludedTableModel.getRowCount();
                        if( 0 < size )
                        {
                            if( selectedIndex < size )
                                excludedFoldersTable.setRowSelectionInterval( selectedIndex, selectedIndex );
                            else
                                excludedFoldersTable.setRowSelectionInterval( size - 1, size - 1 );
                            if( 0 <= selectedColumn )
                                excludedFoldersTable.setColumnSelectionInterval( selectedColumn, selectedColumn );
                            else
                                excludedFoldersTable.setColumnSelectionInterval( 0, 0 );
                        }
                    }
                    // Refreshes the buttons after removal, which may have emptied the table or
                    // changed the selection.
                    updateButtonsState();
                }
            } );
            
            removeAllButton.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Clears only the table for the current type; the other list is left
                    // untouched.
                    if( getScanningType() == INCLUDED_TYPE )
                        includedTableModel.removeAllRows();
                    else
                        excludedTableModel.removeAllRows();
                    updateButtonsState();
                }
            } );
            
            ////////////// list listeners //////////

            ListSelectionListener selectionButtonsUpdater = new ListSelectionListener()
            {
                public void valueChanged( ListSelectionEvent e )
                {
                    // Ignores intermediate events while a selection is still being dragged, so the
                    // buttons update once per completed change.
                    if( !e.getValueIsAdjusting() )
                    {
                        updateButtonsState();
                    }
                }
            };
            includedFoldersTable.getSelectionModel().addListSelectionListener( selectionButtonsUpdater );
            excludedFoldersTable.getSelectionModel().addListSelectionListener( selectionButtonsUpdater );

            // JTable fires "tableCellEditor" when editing starts and when it stops, so Edit is
            // disabled during in-place edits and re-enabled afterward.
            PropertyChangeListener inPlaceEditingButtonsUpdater = new PropertyChangeListener()
            {
                public void propertyChange( PropertyChangeEvent event )
                {
                    updateButtonsState();
                }
            };

            includedFoldersTable.addPropertyChangeListener( "tableCellEditor", inPlaceEditingButtonsUpdater );
            excludedFoldersTable.addPropertyChangeListener( "tableCellEditor", inPlaceEditingButtonsUpdater );
        }

        /**
         * Any type other than INCLUDED_TYPE refreshes the buttons from the excluded table.
         */
        public void updateButtonsState()
        {
            if( getScanningType() == INCLUDED_TYPE )
            {
                updateButtonsState( includedFoldersTable );
            }
            else
            {
                updateButtonsState( excludedFoldersTable );
            }
        }

        private void updateButtonsState( FTable foldersTable )
        {
            // Edit needs a non-empty table, at least one selected row, exactly one selected column
            // and no open editor. Remove needs only selected rows, and Remove all only a non-empty
            // table. For example, three rows with two rows and both columns selected enables
            // Remove but not Edit.
            boolean editing = foldersTable.isEditing();
            int selectedCount = foldersTable.getSelectedRowCount();
            boolean isEmpty = foldersTable.getRowCount() <= 0;
            editButton.setEnabled( !isEmpty && 0 < selectedCount && 1 == foldersTable.getSelectedColumnCount() && !editing );
            removeButton.setEnabled( !isEmpty && 0 < selectedCount );
            removeAllButton.setEnabled( !isEmpty );
        }

        public void setScanningType( int type )
        {
            // Selects the radio button and shows the matching table directly, instead of relying
            // on the item listeners' validation.
            switch( type )
            {
                case NOTHING_TYPE:
                    typeGroup.setSelected( nothingRadioButton.getModel(), true );
                    tablePanel.setVisible( false );
                    break;
                case ALL_TYPE:
                    typeGroup.setSelected( allRadioButton.getModel(), true );
                    tablePanel.setVisible( false );
                    break;
                case INCLUDED_TYPE:
                    typeGroup.setSelected( includedRadioButton.getModel(), true );
                    tableTitle.setTitle( ResourceUtils.getResourceString( "includedTableLabel" ) );
                    excludedScrollPanel.setVisible( false );
                    includedScrollPanel.setVisible( true );
                    tablePanel.setVisible( true );
                    break;
                case EXCLUDED_TYPE:
                    typeGroup.setSelected( excludedRadioButton.getModel(), true );
                    tableTitle.setTitle( ResourceUtils.getResourceString( "excludedTableLabel" ) );
                    excludedScrollPanel.setVisible( true );
                    includedScrollPanel.setVisible( false );
                    tablePanel.setVisible( true );
                    break;
                // An unknown value, such as 4 from stored data, ends here with an exception.
                default:
                    throw new RuntimeException( "unknown type: " + type );
            }
        }

        /**
         * When no radio button is selected, the result falls through to EXCLUDED_TYPE.
         */
        public int getScanningType()
        {
            if( nothingRadioButton.isSelected() )
                return NOTHING_TYPE;
            if( allRadioButton.isSelected() )
                return ALL_TYPE;
            if( includedRadioButton.isSelected() )
                return INCLUDED_TYPE;
            return EXCLUDED_TYPE;
        }

    }
    ////////////// Page methods //////////

    public boolean isHelp()
    {
        // This page always offers help, so the wizard can show its help action.
        return true;
    }

    public void help()
    {
        // The dialog is shared by the wizard; it is given this page's title and leaf IDs before it
        // is shown.
        HelpDialog dlg = schedulingWizard.getHelpDialog();
        dlg.setHelp( ResourceUtils.getResourceString( SchedulingWizard.class, "publicFoldersTitle" ), helpArray );
        dlg.show();
    }

    ////////////// validation //////////

    /**
     *  Returns an error message if an excluded folder name is empty or repeated, otherwise null.
     */
    private String checkPublicFoldersExcluded()
    {
        List<PublicFolder> folderList = panel.excludedTableModel.foldersList;

        // Names are compared with equals, so case and surrounding spaces make names distinct.
        // Positions in the messages are 1-based; for example, names A, B, A report positions 1 and
        // 3.
        List<String> folderNames = new ArrayList<String>();
        for( int i = 0; i < folderList.size(); i++ )
        {
            PublicFolder folder = folderList.get( i );
            String name = folder.getName();
            // A name made only of whitespace counts as empty, and so does a missing name.
            if( null == name || 0 == name.trim().length() ) // empty
            {
                return ResourceUtils.getResourceString( "publicFolderNameIsEmpty", new Object[]{ Integer.valueOf( i + 1 ) } );
            }

            // is in the list?
            int index = folderNames.indexOf( name );
            if( 0 <= index ) // yes,
            {
                return ResourceUtils.getResourceString( "publicFolderNameIsNotUnique", new Object[]{ Integer.valueOf( index + 1 ), Integer.valueOf( i + 1 ) } );
            }

            // no, add name to the list
            folderNames.add( name );
        }

        return null;
    }


    /**
     * Applies the same empty and duplicate checks as checkPublicFoldersExcluded to the included
     * list. It returns the first error message found, or null if the list is valid.
     */
    private String checkPublicFoldersIncluded()
    {
        List< PublicFolder > folders = panel.includedTableModel.foldersList;

        List< String > folderNames = new ArrayList< String >();
        for( int i = 0; i < folders.size(); i++ )
        {
            PublicFolder folder = folders.get( i );
            String name = folder.getName();
            if( null == name || 0 == name.trim().length() ) // empty
            {
                return ResourceUtils.getResourceString( "publicFolderNameIsEmpty", new Object[]{ Integer.valueOf( i + 1 ) } );
            }

            // is in the list?
            int index = folderNames.indexOf( name );
            if( 0 <= index ) // yes,
            {
                return ResourceUtils.getResourceString( "publicFolderNameIsNotUnique", new Object[]{ Integer.valueOf( index + 1 ), Integer.valueOf( i + 1 ) } );
            }

            // no, add name to the list
            folderNames.add( name );
        }

        return null;
    }

    /**
     * When the included list is invalid, this forces the included type back on, shows the message
     * and refuses the switch.
     */
    boolean canLeaveIncludedCheckBox()
    {
        String errorMessage = checkPublicFoldersIncluded();
        if( null != errorMessage )
        {
            panel.setScanningType( INCLUDED_TYPE );
            schedulingWizard.getGUIManager().showErrorMessage( errorMessage );
            return false;
        }
        return true;
    }

    /**
     * The excluded-list counterpart: on an invalid list it reselects the excluded type and shows
     * the error before refusing.
     */
    boolean canLeaveExcludedCheckBox()
    {
        String errorMessage = checkPublicFoldersExcluded();
        if( null != errorMessage )
        {
            panel.setScanningType( EXCLUDED_TYPE );
            schedulingWizard.getGUIManager().showErrorMessage( errorMessage );
            return false;
        }
        return true;
    }

    /**
     * Both lists are checked whatever scanning type is selected, and no message is shown here.
     */
    public boolean canNextWithoutWarning()
    {
        return null == checkPublicFoldersExcluded() &&
                null == checkPublicFoldersIncluded();
    }

    /**
     * The excluded list is checked first, so at most one message appears, and an excluded-list
     * error takes precedence.
     */
    public boolean next()
    {
        String errorMessage = checkPublicFoldersExcluded();
        if( null != errorMessage )
        {
            schedulingWizard.getGUIManager().showErrorMessage( errorMessage );
            return false;
        }
        
        errorMessage = checkPublicFoldersIncluded();
        if( null != errorMessage )
        {
            schedulingWizard.getGUIManager().showErrorMessage( errorMessage );
            return false;
        }

        return true;
    }

}
