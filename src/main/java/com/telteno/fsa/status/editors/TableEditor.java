/*
 * Shows a MIB table's status rows in a non-editable Swing table whose columns are the visible
 * leaves of the table entry. setComponent builds the table once and turns off automatic columns,
 * so that update can install its own column model. start, reached only after setCurrentMibNode has
 * accepted a MIBTable, stores the policies and status values and calls update. update parses the
 * table's status string into rows, rebuilds the model's column-to-leaf mapping, and creates fresh
 * columns whose widths come from the table node's properties. stop writes the current widths back
 * to those properties by column name so the next update restores them. Focus and selection changes
 * refresh the help text, which then describes the selected column's leaf.
 */
package com.telteno.fsa.status.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.FTable;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.status.StatusTableUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.ui.editor.EditingSession;

import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableEditor extends StatusEditor {
    private FTable      tableComponent   = null;

    /**
     * One String array per row, indexed by the leaf's child position in the entry rather than by
     * visible column.
     */
    private List<String[]>       tableValues = null;

    private StatusTableModel    tableModel   = null;

    private EffectivePolicies policies = null;

    private Map<String, String> statusValues = null;

    public TableEditor() {
        super();
    }

    @Override
    protected void setComponent() {
        TableEditorComponent tableEditor = new TableEditorComponent();
        tableEditor.setPropertiesStore( fspmc.getSessionManager() );

        initComponent(tableEditor);

        tableComponent = tableEditor.getTableComponent();
        // With auto-creation on, the fireTableStructureChanged call in setup would rebuild default
        // columns and discard the ones update builds.
        tableComponent.setAutoCreateColumnsFromModel( false );
        // Keeps each column at its set width instead of squeezing all columns into the viewport.
        tableComponent.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        tableComponent.setModel( getTableModel() );
        // getHelpText depends on whether the table has focus, so both focus changes trigger a
        // refresh.
        tableComponent.addFocusListener( new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                fireHelpTextChanged();
            }

            @Override
            public void focusLost(FocusEvent e) {
                fireHelpTextChanged();
            }
        });
    }

    @Override
    protected boolean setCurrentMibNode(MIBNode currentNode, final int mibVersion) {
        // Thanks to the short-circuit, a non-table node is never stored; the false result makes
        // StatusEditor.start throw.
        return( (currentNode instanceof MIBTable) && super.setCurrentMibNode( currentNode, mibVersion ) );
    }

    protected StatusTableModel getTableModel(){
        // Created lazily because setComponent needs the model before start has run.
        if( tableModel == null ){
            tableModel = new StatusTableModel();
        }
        return tableModel;
    }

    @Override
    public void start(EditingSession editingSession) {
        super.start(editingSession);

        policies = editingSession.getPolicies();

        statusValues = editingSession.getStatusValues();

        update();
    }

    @Override
    public void stop( EditingSession newEditingSession ){
        MIBTable tableNode = (MIBTable)node;

        TableColumn column;

        final int colNum = getTableModel().getColumnCount();
        int i;

        for( i = 0; i < colNum; i++ ){
            column = tableComponent.getColumnModel().getColumn( i );

            // Widths are saved as decimal strings under the column name; two columns with the same
            // name overwrite each other's entry.
            tableNode.setProperty( getTableModel().getColumnName( i ), Integer.toString( column.getWidth() ) );
        }

        // Widths are saved before the base stop runs, while node still refers to this editor's
        // table.
        super.stop( newEditingSession );
    }

    @Override
    protected void update() {
        // The table's raw status value is looked up by the table node's OID.
        tableValues = StatusTableUtils.getTable(fspmc.getStatusManager(),
                                   policies,
                                   (MIBTable) node,
                                   mibVersion,
                                   statusValues.get(node.getOid()));

        // setup must run first, because getColumnCount and getColumnName read the leafIndexes it
        // rebuilds.
        getTableModel().setup();

        FontMetrics fm = tableComponent.getFontMetrics(tableComponent.getFont());

        final int columnCount = getTableModel().getColumnCount();
        TableColumn col;
        TableColumnModel model = new DefaultTableColumnModel();
        MIBTable       mibTable = (MIBTable)node;

        for (int i = 0; i < columnCount; i++) {
            final String colName = getTableModel().getColumnName(i);
            // The default width is the header text plus three "w" characters in the table font;
            // model index i ties the column to model column i.
            col = new TableColumn(i, fm.stringWidth(colName + "www")); //NON-NLS-1

            col.setHeaderValue(colName);

            // A saved width replaces the preferred width; if it cannot be parsed, the default is
            // kept.
            if( mibTable.getProperty( colName ) != null ){
                try{
                    col.setPreferredWidth( IntegerUtils.parseInt(mibTable.getProperty( colName ).toString()) );
                }catch( FNumberFormatException e ){
                }
            }

            model.addColumn(col);
        }

        tableComponent.setColumnModel(model);

        // the new column model has a new selection model, so register the listener on it
        model.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
        	@Override
        	public void valueChanged( final ListSelectionEvent e ){
        		// Events fired while the user is still dragging the selection are skipped.
        		if( !e.getValueIsAdjusting() ){
        			fireHelpTextChanged();
        		}
        	}
        });
    }

    /**
     * Table model whose columns are the visible leaves of the table entry, in entry order, and
     * whose rows are tableValues.
     */
    final class StatusTableModel extends AbstractTableModel {

        /**
         * Maps a visible column index to the leaf's child index in the entry; it is null until
         * setup runs, and getColumnCount then reports 0.
         */
        private int []   leafIndexes = null;

        @Override
        public String getColumnName(int column) {
            final MIBTable table = (MIBTable)node;
            final MIBTableEntry entry = table.getEntry(mibVersion);
            if (table != null && entry != null) {
                MIBNode columnNode = entry.getChildAt(leafIndexes[column], mibVersion);
                if (columnNode != null) {
                    return(columnNode.getName());
                }
            }
            // Returns an empty name when the entry or the child for this version is missing.
            return("");
        }

        @Override
        public int getColumnCount() {
            if (leafIndexes != null) {
                return( leafIndexes.length );
            }
            return(0);
        }

        @Override
        public int getRowCount() {
            return(tableValues != null ? tableValues.size() : 0);
        }

        @Override
        public Object getValueAt(int rowIndex, int visualColumnIndex) {
            final String []   rowValues = tableValues.get(rowIndex);
            final int         columnIndex   = leafIndexes[visualColumnIndex];

            final MIBTable      mibTable     = (MIBTable)node;
            final MIBTableEntry tableEntry   = mibTable.getEntry(mibVersion);
            final MIBLeaf       mibColumn    = (MIBLeaf)tableEntry.getChildAt(columnIndex, mibVersion);

            // A row shorter than the leaf index yields null for the cell; for example, a row of 3
            // values read at leaf index 4 passes null to PolicyUtils.
            return( PolicyUtils.getValueVisualRepresentation(mibColumn,
                                                             columnIndex < rowValues.length ? rowValues[columnIndex] : null,
                                                             policies,
                                                             mibVersion) );
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return( false );
        }

        final void setup() {
            final MIBTable tableNode = (MIBTable)node;
            final MIBTableEntry tableEntry = tableNode.getEntry(mibVersion);

            int [] allIndexesArray = new int[tableEntry.getChildrenNumber(mibVersion)];
            int visibleLeafsCount = 0;
            // Walks the children from last to first, collecting visible indexes in descending
            // order; for children 0 to 3 with child 1 hidden, this gives 3, 2, 0.
            for(int i = allIndexesArray.length; --i>=0;) {
                if (tableEntry.getChildAt(i, mibVersion).isVisible()) {
                    allIndexesArray[visibleLeafsCount++] = i;
                }
            }
            leafIndexes = new int[visibleLeafsCount];
            int leafPos=0;
            // Reverses the collected indexes into ascending order, so the example becomes 0, 2, 3.
            for(int i = visibleLeafsCount; --i>=0;) {
                leafIndexes[leafPos++] = allIndexesArray[i];
            }
            fireTableStructureChanged();
        }

        final int getLeafIndexForColumn(int colIndex) {
            return(leafIndexes[colIndex]);
        }
    }

    @Override
    public String getHelpText() {
        // Column help is given only while the table has focus and a column is selected; otherwise
        // the base help text is used.
        if( tableComponent.hasFocus() ){
            int columnIndex = tableComponent.getSelectedColumn();
            if (columnIndex >= 0) {
                final MIBTableEntry tableEntry = ((MIBTable)node).getEntry(mibVersion);
                int leafIndex = tableModel.getLeafIndexForColumn(columnIndex);
                MIBNode columnNode = tableEntry.getChildAt(leafIndex, mibVersion);
                return( columnNode.getHelpText() );
            }
        }
        return( super.getHelpText() );
    }
}
