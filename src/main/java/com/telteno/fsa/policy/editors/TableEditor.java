/*
 * Shows and edits the policy rows of one MIB table for the current domain in a Swing table, backed
 * by a PolicyTableModel, one shared cell editor and per-column renderers. init must run first to
 * build the component, model, editor, renderer and restriction editor. start then binds to the
 * session's MIB node and version, reloads the PolicyTable, rebuilds columns only when the table
 * node changes, and restores the remembered row and column selection. Button, key and selection
 * listeners send row adds, edits, clears, forces and CSV imports to the injected Policies service,
 * keyed by domain id and table OID. stop commits or cancels an open cell edit and stores column
 * widths on the MIB column nodes.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.TableObjectRenderingCustomizer;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.csv.AbstractCsvExportController;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.csv.CsvWriter;
import com.telteno.common.util.csv.TableExporter;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.RowAlreadyExistsException;
import com.telteno.policy.editors.restrictions.TableFinalRestriction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.io.IOUtils;

public class TableEditor extends AbstractEditor
{

	/**
	 * Key under which each column's MIB node keeps its last width as a decimal string; stop writes
	 * it and setupColumnModel reads it back.
	 */
	private static final String COLUMN_WIDTH_PROPERTY_NAME = "TableColumnWidthProperty";

	/**
	 * Rows of the edited table, reloaded from the session's effective policies on every start; row
	 * operations read from it but write through Policies.
	 */
	protected PolicyTable currentTable = null;

	/**
	 * Table node the column model was last built for; columnModelUpdateNeeded compares it by
	 * identity with tableMibNode.
	 */
	private MIBTable previousTableMibNode = null;
	/**
	 * MIB version last shown; when it differs, start resets the node and the remembered selection.
	 */
	private int shownMibVersion;
	/**
	 * Installed on the first start only, so repeated starts don't stack duplicate column-selection
	 * listeners.
	 */
	private ListSelectionListener columnHelpTextListener = null;
	protected MIBTable tableMibNode = null;
	private PolicyTableModel tableModel = null;
	private FTable tableComponent = null;
	private PolicyTableCellEditor tableCellEditor = null;
	private PolicyTableCellRenderer tableCellRenderer = null;
	/**
	 * One renderer instance shared by every toggle column.
	 */
	private final TableCellRenderer toggleColumnCellRenderer = new ToggleColumnCellRenderer(this);

	protected PolicyEditorComponent component = null;

	/**
	 * True from a start that found a domain until the next stop; it gates help-text updates,
	 * selection saving, width saving and confirmed clear actions.
	 */
	private boolean isEditorStarted = false;
	
	protected boolean setValueFailed = false;

	/**
	 * Rows to reselect later, kept as row objects rather than view indexes so setSelectedRows can
	 * find them again by index values after rows move or change.
	 */
	private List<PolicyTableRow> previouslySelectedRows;
	/**
	 * View column indexes to reselect; reset to column 0 when the MIB node or version changes.
	 */
	private int[] previouslySelectedColumns;

	private TableFinalRestriction tableRestrictionEditor;
	
	/**
	 * Injected service through which row, clear, force and final changes are written, each
	 * addressed by domain id and table OID.
	 */
	private Policies policies;

	/**
	 * Set while selection is restored in code, so the selection listeners don't overwrite the
	 * remembered selection with intermediate states.
	 */
	protected boolean saveSelectionDisabled = false;

	
	@Inject
	public void setPolicies(Policies policies) {
		this.policies = policies;
	}
	
	public Policies getPolicies() {
		return policies;
	}

	/**
	 * Runs once after injection. The component must exist before initComponent looks up the table
	 * by id, and the model, editor and renderer must exist before start builds columns from them.
	 */
	@PostConstruct
	public void init() {
		component = createComponent();
		this.initComponent();

		tableModel = createTableModel();
		this.initTableModel();

		setupCellEditor();
		setupCellRenderer();
		setupFinalRestriction();

		tableComponent.addFocusListener(new FocusListener() {
			@Override
			public void focusGained( FocusEvent e ) {
				// Temporary focus changes are ignored so the help text doesn't switch back and
				// forth.
				if ( !e.isTemporary() ) {
					updateHelpText();
				}
			}

			@Override
			public void focusLost( FocusEvent e ) {
				if ( !e.isTemporary() ) {
					//It's important to do this safely because it might happen that focus
					//is about to go to editing button and then 'focusLost' event will be thrown. 
					EventQueue.invokeLater( new Runnable() {
						@Override
						public void run() {
							JComponent editButton = component.getComponentById( 4, JComponent.class );
							// Help text is refreshed unless focus landed on the component with id
							// 4, which keeps the column-specific help shown while editing is
							// started from it.
							if ( editButton == null || !editButton.hasFocus() ) {
								updateHelpText();
							}							}
					} );
				}
			}

		} );
		tableComponent.setTableObjectRenderingCustomizer( createRenderingCustomizer() );
		tableComponent.setModel( tableModel );
	}

	public PolicyTable getPolicyTable() {
		return currentTable;
	}

	public Domain getDomain() {
		return getEditingSession().getDomain();
	}

	public long getDomainId() {
		return getDomain().getId();
	}

	public MIBTable getTableMibNode() {
		return tableMibNode;
	}

	public String getTableOid() {
		return getTableMibNode().getOid();
	}

	public int getMibVersion() {
		return getEditingSession().getMibVersion();
	}

	public int[] getTableIndexColumns() {
		return getTableMibNode().getIndexColumns(getMibVersion());
	}

	@Override
	public void start( EditingSession editingSession ) {
		super.start( editingSession);
		final MIBNode currentMibNode = getEditingSession().getMibNode();
		final int currentMibVersion = getEditingSession().getMibVersion();

		// Node identity or version change decides the reset; re-entering the same table at the
		// same version keeps the user's previous selection.
		boolean mibNodeChanged = shownMibVersion != currentMibVersion || tableMibNode != currentMibNode;
		if ( mibNodeChanged ) {
			setCurrentMibNode( currentMibNode );
			shownMibVersion = currentMibVersion;
			// An empty row list makes setSelectedRows select row 0, so a new table starts at its
			// first cell.
			previouslySelectedColumns = new int[] { 0 };
			previouslySelectedRows = Collections.emptyList();
		}

		// Reloaded on every start so the model sees changes made since the editor was last shown.
		currentTable = getEditingSession().getPolicies().getTable( tableMibNode, getMibVersion() );

		EffectivePolicies policies = getEditingSession().getPolicies();
		tableRestrictionEditor.setDisallowUserChanges( policies.isFinal( tableMibNode ) );
		tableRestrictionEditor.setInheritedState( policies.isFinalInherited( tableMibNode ) );

		showRestrictionEditor();

		// The model is set up before the column check so setupColumnModel reads names and leaf
		// indexes of the new table.
		tableModel.setup();

		// columnModelUpdateNeeded records the current node as a side effect, so it must be called
		// only once per start.
		if ( this.columnModelUpdateNeeded() ) {
			this.setupColumnModel();
		}

		tableModel.fireTableDataChanged();

		if ( columnHelpTextListener == null ) {
			columnHelpTextListener = new ListSelectionListener() {
				@Override
				public void valueChanged( ListSelectionEvent e ) {
					if ( !e.getValueIsAdjusting() ) {
						updateHelpText();
					}
				}
			};
			tableComponent.getColumnModel().getSelectionModel().addListSelectionListener( columnHelpTextListener );
		}

		// Done after the data-changed event, so the reselection applies to the reloaded rows.
		restoreRowAndColumnSelection();

		Domain currentDomain = getDomain();
		if ( currentDomain != null ) {
			// Without a domain everything is disabled and isEditorStarted stays false, so a later
			// stop saves no widths.
			setEnabled( !isReadOnly() );
			setEditable( !isReadOnly() );

			updateEditRemoveState();

			// Only composite domains enable the force actions wired to ids 11 and 12; id 11
			// additionally needs at least one selected row.
			boolean domainSelected = currentDomain instanceof CompositeDomain; 
			component.setComponentEnabled( 11, domainSelected && tableComponent.getRowCount() > 0 && tableComponent.getSelectedRowCount() > 0 );
			component.setComponentEnabled( 12, domainSelected );
			component.revalidateAndRepaint();

			isEditorStarted = true;
		} else {
			setEnabled( false );
		}

	}

	public boolean isReadOnly() {
		return fspmc.getSessionManager().isReadOnlyMode();
	}

	protected void showRestrictionEditor() {
		if ( hasFinalizableSettings() ) {
			component.setRestrictionEditor( tableRestrictionEditor );
		} else {
			component.removeRestrictionEditor();
		}
	}

	/**
	 * Nothing is restored on an empty table; the finally block re-enables selection saving even if
	 * restoring throws.
	 */
	private void restoreRowAndColumnSelection() {
		int rowCount = getModel().getRowCount();
		if ( rowCount > 0 ) {
			try {
				saveSelectionDisabled = true;
				setSelectedRows( previouslySelectedRows );
				setSelectedColumns( previouslySelectedColumns );
			} finally {
				saveSelectionDisabled = false;
			}
		}
	}

	/**
	 * Clears the selection, then selects each given row that the model finds by its index values,
	 * skipping rows no longer present; an empty list selects row 0 when rows exist. The union of
	 * the selected rows' first cells is scrolled into view, e.g. rows 2 and 5 give one rectangle
	 * spanning both.
	 */
	public void setSelectedRows( List<PolicyTableRow> selectedRows ) {
		getTableComponent().clearSelection();

		Rectangle rect = null;
		if ( selectedRows.isEmpty() ) {
			if ( getModel().getRowCount() > 0 ) {
				rect = selectRow( 0, rect );
			}
		} else {
			for ( PolicyTableRow row : selectedRows ) {
				int index = getModel().searchRowByIndexValues( row );
				if ( index != -1 ) {
					rect = selectRow( index, rect );
				}
			}
		}

		if ( rect != null ) {
			getTableComponent().scrollRectToVisible( rect );
		}
	}

	/**
	 * Adds the row to the selection and grows rect to cover its first-column cell, starting from
	 * that cell when rect is null.
	 */
	private Rectangle selectRow( int index, Rectangle rect ) {
		getTableComponent().getSelectionModel().addSelectionInterval( index, index );
		Rectangle cellRect = getTableComponent().getCellRect( index, 0, true );
		if ( rect == null ) {
			rect = cellRect;
		} else {
			rect = rect.union( cellRect );
		}
		return rect;
	}

	/**
	 * Indexes at or past the current column count are skipped, so a selection remembered from a
	 * wider table doesn't reach missing columns.
	 */
	private void setSelectedColumns( int[] selectedColumns ) {
		int columnCount = getModel().getColumnCount();
		tableComponent.getColumnModel().getSelectionModel().clearSelection();
		for ( int selectedColumn : selectedColumns ) {
			if ( selectedColumn < columnCount ) {
				tableComponent.addColumnSelectionInterval( selectedColumn, selectedColumn );
			}
		}
	}

	/**
	 * Returns true once per node change: after it records the current node, a second call returns
	 * false until tableMibNode changes again.
	 */
	protected boolean columnModelUpdateNeeded() {
		boolean mibTableNodeChanged = tableMibNode != previousTableMibNode;
		previousTableMibNode = tableMibNode;
		return mibTableNodeChanged;
	}

	/**
	 * Removes every existing column, last index first, then adds one TableColumn per model column
	 * in model order. Default width is the header text width plus three 'w' characters of padding;
	 * a stored width property replaces it when it parses as an integer.
	 */
	protected void setupColumnModel() {
		final FontMetrics metrics = tableComponent.getFontMetrics( tableComponent.getFont() );
		final int columnCount = tableModel.getColumnCount();

		final TableColumnModel model = tableComponent.getColumnModel();
		int i = model.getColumnCount();
		while ( --i >= 0 ) {
			model.removeColumn( model.getColumn( i ) );
		}

		for ( i = 0; i < columnCount; i++ ) {
			final String colName = tableModel.getColumnName( i );
			final TableColumn col = new TableColumn( i, metrics.stringWidth( colName + "www" ) );
			col.setHeaderValue( colName );

			final MIBNode colLeaf = getColumnMibNode( i );
			if ( colLeaf != null && colLeaf.getProperty( COLUMN_WIDTH_PROPERTY_NAME ) != null ) {
				try {
					col.setWidth( IntegerUtils.parseInt( colLeaf.getProperty( COLUMN_WIDTH_PROPERTY_NAME ).toString() ) );
				} catch ( FNumberFormatException ignored ) {
					// Invalid stored width : keep the default
				}
			}

			col.setCellEditor( getCellEditor( i ) );
			// The renderer is looked up by the column's leaf index, while the editor is looked up
			// by column index.
			col.setCellRenderer( getCellRenderer( tableModel.getLeafIndexForColumn( i ) ) );

			model.addColumn( col );
		}
	}

	/**
	 * Maps a model column to its MIB column node through the model's leaf index under the entry
	 * for the current MIB version; the result may be null.
	 */
	protected MIBNode getColumnMibNode( int columnIndex ) {
		return tableMibNode.getEntry( getMibVersion() ).getChildAt( tableModel.getLeafIndexForColumn( columnIndex ), getMibVersion() );
	}

	@Override
	public void stop( EditingSession newEditingSession ) {
		// Only a fully started editor does this work; super.stop still runs either way.
		if ( isEditorStarted ) {
			isEditorStarted = false;

			if ( tableMibNode.getChildrenNumber( getMibVersion() ) > 0 ) {
				// When the table has children, an open edit is committed rather than dropped
				// before widths are read.
				stopEditingIfAny();
				final MIBTableEntry tableEntry = tableMibNode.getEntry( getMibVersion() );
				if ( tableEntry != null ) {
					final int currentLeafCount = tableEntry.getChildrenNumber( getMibVersion() );
					int i = tableComponent.getColumnModel().getColumnCount();
					// Walks view columns from last to first and ends at the first one, from the
					// end, whose leaf index is not below the entry's child count.
					while ( --i >= 0 && tableModel.getLeafIndexForColumn( i ) < currentLeafCount ) {
						final MIBNode colLeaf = tableEntry.getChildAt( tableModel.getLeafIndexForColumn( i ), getMibVersion() );
						if ( colLeaf != null ) {
							colLeaf.setProperty( COLUMN_WIDTH_PROPERTY_NAME, Integer.toString( tableComponent.getColumnModel().getColumn( i ).getWidth() ) );
						}
					}
				}
			} else if ( tableComponent.isEditing() ) {
				// With no children there is nothing to commit into, so an open edit is cancelled.
				getCellEditor().cancelCellEditing();
			}
		}

		super.stop( newEditingSession );
	}

	private void stopEditingIfAny() {
		if ( tableComponent.isEditing() ) {
			getCellEditor().stopCellEditing();
		}
	}

	private void saveSelection() {
		// Skipped before start completes and while selection is restored in code.
		if ( isEditorStarted && !saveSelectionDisabled ) {
			previouslySelectedRows = getSelectedRows();
			previouslySelectedColumns = tableComponent.getSelectedColumns();
		}
	}

	final void updateHelpText() {
		if ( isEditorStarted ) {
			fireHelpTextChanged();
		}
	}

	/**
	 * Committing an open cell edit is all that saving needs here; row adds, clears and forces are
	 * written to Policies as they happen.
	 */
	@Override
	public void savePolicyBeingEdited() {
		stopEditingIfAny();
	}

	@Override
	public String getHelpText() {
		// Defaults to the table node's help; while the table has focus or is editing, the selected
		// column's node help replaces it.
		String helpText = tableMibNode.getHelpText();
		if ( tableComponent.hasFocus() || tableComponent.isEditing() ) {
			// The view column is converted to a model index so reordered columns map to the right
			// node; a negative index means no column is selected and keeps the table help.
			final int columnIndex = tableComponent.convertColumnIndexToModel( tableComponent.getSelectedColumn() );
			if ( columnIndex >= 0 ) {
				final MIBNode colLeaf = getColumnMibNode( columnIndex );
				if ( colLeaf != null ) {
					helpText = colLeaf.getHelpText();
				}
			}
		}

		return helpText;
	}

	protected PolicyEditorComponent createComponent() {
		return new TableEditorComponent( fspmc.getSessionManager() );
	}

	protected TableObjectRenderingCustomizer createRenderingCustomizer() {
		return new PolicyTableRenderingCustomizer( this );
	}

	@Override
	public JComponent getComponent() {
		return (JComponent)component;
	}

	protected void initComponent() {
		component.init( isReadOnly() );

		// All later lookups of the table go through this field, so initComponent must run before
		// model setup and column building.
		tableComponent = component.getComponentById( 7, FTable.class );

		// In read-only mode only the handler for id 17, which runs exportActionPerformed, is wired
		// below, so read-only users can still export.
		if ( !isReadOnly() ) {
			component.addActionListener( 3, new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					addRowActionPerformed();
				}
			} );

			component.addActionListener( 4, new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					editCellActionPerformed();
				}
			} );

			component.addActionListener( 5, new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					clearRowsActionPerformed();
				}
			} );

			component.addActionListener( 6, new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					clearTableActionPerformed();
				}
			} );

			component.addActionListener( 11, new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					forceRowsActionPerformed();
				}
			} );

			component.addActionListener( 12, new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					forceTableActionPerformed();
				}
			} );

			component.addActionListener( 16, new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					importActionPerformed();
				}
			} );

			tableComponent.addKeyListener( new KeyAdapter() {
				@Override
				public void keyPressed( KeyEvent event ) {
					// Insert adds a row; the event is consumed so the table doesn't also handle
					// the key.
					if ( event.getKeyCode() == KeyEvent.VK_INSERT ) {
						addRowActionPerformed();
						event.consume();
					}
				}
			} );

			// A row selection change refreshes button states and help text, then remembers the new
			// selection.
			tableComponent.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
				@Override
				public void valueChanged( ListSelectionEvent event ) {
					updateEditRemoveState();
					updateHelpText();
					saveSelection();
				}
			} );

			tableComponent.getColumnModel().getSelectionModel().addListSelectionListener( new ListSelectionListener() {
				@Override
				public void valueChanged( ListSelectionEvent event ) {
					saveSelection();
				}
			} );
		}

		component.addActionListener( 17, new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				exportActionPerformed();
			}
		} );
	}

	protected void setCurrentMibNode( final MIBNode node ) {
		// Any node that is not a MIBTable, including null, is rejected here.
		if ( !( node instanceof MIBTable ) ) {
			throw new IllegalArgumentException( "TableEditor can be used for MIBTable nodes only" );
		}
		this.tableMibNode = (MIBTable)node;
		if ( node != null ) {
			fireHelpTextChanged();
			updateImportExportVisibility();
		}
	}

	/**
	 * Shows the import (16) and export (17) components only when the node's file-type property for
	 * each lists csv.
	 */
	private void updateImportExportVisibility() {
		Set<String> importFileTypes = parseFileTypes( "User.import.file.types" );
		component.setComponentVisible( 16, importFileTypes.contains( "csv" ) );

		Set<String> exportFileTypes = parseFileTypes( "User.export.file.types" );
		component.setComponentVisible( 17, exportFileTypes.contains( "csv" ) );
	}

	/**
	 * Splits the property on commas, semicolons and spaces and lowercases each token, e.g. "CSV;
	 * xml" gives {csv, xml}. A missing or non-String property gives an empty set, which hides the
	 * button.
	 */
	private Set<String> parseFileTypes( String propName ) {
		if ( tableMibNode != null ) {
			Object fileTypeProp = tableMibNode.getProperty( propName );
			if ( fileTypeProp instanceof String ) {
				String fileTypesPropStr = (String)fileTypeProp;
				Set<String> fileTypes = new HashSet<String>();
				StringTokenizer tokenizer = new StringTokenizer( fileTypesPropStr, ",; " );
				while ( tokenizer.hasMoreTokens() ) {
					fileTypes.add( StringUtils.toLowerCase( tokenizer.nextToken() ) );
				}
				return fileTypes;
			}
		}
		return Collections.emptySet();
	}

	@Override
	public void clearAll() {
		clearTable();
	}

	@Override
	public boolean hasFinalizableSettings() {
		return getTableMibNode().getShowRestrictionEditor();
	}

	private void setFinal( boolean value ) {
		getPolicies().setFinal( getDomainId(), getTableOid(), value );
	}

	// ACTION LISTENERS
	protected void addRowActionPerformed() {
		// Commits any open edit first so its value is kept, then adds a row filled with the MIB
		// defaults.
		stopEditingIfAny();
		addRow( new PolicyTableRow( getRowDefaults() ) );
	}

	public String[] getRowDefaults() {
		// Defaults are requested for the next row number, the row count plus one; with 3 rows the
		// defaults for row 4 are used.
		return getTableMibNode().getRowDefaults( getMibVersion(), getModel().getRowCount() + 1 );
	}

	/**
	 * Splits the row into index-column values, used as the key, and the remaining values, then
	 * sends a one-entry map. On success the new row becomes the remembered selection; a
	 * RowAlreadyExistsException only shows an error.
	 */
	public void addRow( PolicyTableRow row ) {
		try {
			final int[] indexColumns = getTableIndexColumns();
			getPolicies().addTableRows( getDomainId(), getTableOid(), 
					FCollections.asMap( FCollections.entry( row.getIndexValues( indexColumns ), row.getNonIndexValues( indexColumns ) ) ) );
			previouslySelectedRows = Arrays.asList( row );
		} catch ( RowAlreadyExistsException e ) {
			fspmc.getGuiManager().showErrorMessage( ResourceUtils.getResourceString( "cannotAddRowMessage" ) );
		}
	}

	/**
	 * Collects all rows into one map sent in a single addTableRows call; rows with equal index
	 * values collapse to the last one's values because the map key repeats. A clash with the table
	 * shows one error for the whole batch.
	 */
	public void addRows(final List<PolicyTableRow> rows) {
		Map<List<String>, List<String>> indexToNonIndexMap = new HashMap<List<String>, List<String>>();
		for ( PolicyTableRow row : rows ) {
			indexToNonIndexMap.put( row.getIndexValues( getTableIndexColumns() ), row.getNonIndexValues( getTableIndexColumns() ) );
		}
		try {
			policies.addTableRows( getDomainId(), getTableOid(), indexToNonIndexMap );
		} catch ( RowAlreadyExistsException e ) {
			fspmc.getGuiManager().showErrorMessage( ResourceUtils.getResourceString( "cannotAddRowMessage" ) );
		}
	}

	protected void editCellActionPerformed() {
		final int selectedRow = tableComponent.getSelectedRow();
		final int selectedColumn = tableComponent.getSelectedColumn();
		// Nothing happens unless both a row and a column are selected.
		if ( selectedRow >= 0 && selectedColumn >= 0 ) {
			tableComponent.requestFocus();
			tableComponent.editCellAt(selectedRow, selectedColumn);
		}
	}

	protected void clearRowsActionPerformed() {
		int selectedRowCount = tableComponent.getSelectedRowCount();
		if ( selectedRowCount > 0 ) {
			// The confirmation text depends on whether one or several rows are selected.
			int selection = fspmc.getGuiManager().askConfirmation( ResourceUtils.getResourceString( ( selectedRowCount == 1 ) ? "question1" : "question2" ) );
			// isEditorStarted is checked again after the modal question, because the editor may
			// have been stopped while the dialog was open.
			if ( selection == JOptionPane.OK_OPTION && isEditorStarted ) {

				if ( tableComponent.isEditing() ) {
					// The edit is cancelled rather than committed, since the row it belongs to may
					// be cleared.
					getCellEditor().cancelCellEditing();
				}

				List<PolicyTableRow> selectedRows = getSelectedRows();
				//inherited rows can't be cleared
				for ( Iterator<PolicyTableRow> i = selectedRows.iterator(); i.hasNext(); ) {
					PolicyTableRow row = i.next();
					if ( row.isInherited() ) {
						i.remove();
					}
				}

				clearRows( selectedRows );
			}
		}
	}

	public void clearRows( Collection<PolicyTableRow> rowsToClear ) {
		// Rows are identified only by their index values; duplicates collapse in the set.
		getPolicies().clearTableRows( getDomainId(), getTableOid(), getIndexValuesSet( rowsToClear ) );
	}

	protected void clearTableActionPerformed() {
		int selection = fspmc.getGuiManager().askConfirmation( ResourceUtils.getResourceString( "clearAllConfirmation" ) );
		if ( selection == JOptionPane.OK_OPTION && isEditorStarted ) {
			clearTable();
		}
	}

	/**
	 * Cancels any open edit, then clears this table's settings for the domain in Policies.
	 */
	protected void clearTable() {
		if ( tableComponent.isEditing() ) {
			getCellEditor().cancelCellEditing();
		}
		getPolicies().clear( getDomainId(), getTableOid() );
	}

	protected void forceRowsActionPerformed() {
		int selectedRowCount = tableComponent.getSelectedRowCount();

		// Forcing needs a started editor and at least one selected row; the confirmation text is
		// singular or plural accordingly.
		if ( isEditorStarted && selectedRowCount > 0 ) {
			final String confirmation = ResourceUtils.getResourceString( ( selectedRowCount == 1 ) ? "forceOneRowConfirmation" : "forceRowsConfirmation" );
			if ( fspmc.getGuiManager().userConfirmed( confirmation, JOptionPane.INFORMATION_MESSAGE ) ) {
				forceRows( getSelectedRows() );
			}
		}
	}

	public void forceRows( List<PolicyTableRow> rows ) {
		getPolicies().forceTableRows( getDomainId(), getTableOid(), getIndexValuesSet( rows ) );
	}

	private Set<List<String>> getIndexValuesSet( Collection<PolicyTableRow> rows ) {
		int[] indexColumns = getTableIndexColumns();
		// Initial capacity of 1.5 times the row count, e.g. 10 rows give 15, keeps the set under
		// the default 0.75 load factor without resizing.
		Set<List<String>> rowIndexValues = new HashSet<List<String>>( rows.size() + rows.size() / 2 );
		for ( PolicyTableRow row : rows ) {
			rowIndexValues.add( row.getIndexValues( indexColumns ) );
		}
		return rowIndexValues;
	}

	protected void forceTableActionPerformed() {
		if ( fspmc.getGuiManager().userConfirmed( ResourceUtils.getResourceString( "forceAllConfirmation" ), JOptionPane.INFORMATION_MESSAGE ) ) {
			forceTable();
		}
	}

	protected void forceTable() {
		getPolicies().force( getDomainId(), getTableOid() );
	}

	///////////////////////////////////////////
	//   IMPORT/EXPORT TABLE DATA
	///////////////////////////////////////////

	protected void exportActionPerformed() {
		// Export uses the controller's default dialog setup.
		new CsvImportExportController().showDialog();
	}

	protected void importActionPerformed() {
		// The anonymous subclass turns the export controller into an import dialog with
		// import-specific button text, mnemonic, tooltip and title.
		new CsvImportExportController() {
			{
				// open dialog
				setDialogType( 0 );

				setApproveButtonText( ResourceUtils.getResourceString( "importExport.fileDialog.importButton" ) );
				setApproveButtonMnemonic( UiResourceUtils.getMnemonicFromResources( "importExport.fileDialog.importButton.mnemonic" ) );
				setApproveButtonToolTipText( ResourceUtils.getResourceString( "importExport.fileDialog.importButton.tooltip" ) );

				getChooserDialog().setTitle( ResourceUtils.getResourceString( "importExport.fileDialog.importTitle" ) );
			}

			@Override
			protected File accepted( File selectedFile ) {
				// A file that doesn't exist is rejected by returning null after the error is
				// shown.
				if ( !selectedFile.exists() ) {
					getMessengerWhileAccepting().showErrorMessage( ResourceUtils.getResourceString( "importExport.fileDialog.fileDoesNotExist", selectedFile ) );
					return null;
				}

				return selectedFile;
			}

			@Override
			protected void performAndShowMessage( File selectedFile ) {
				Reader reader = null;
				try {
					reader = new InputStreamReader( new BufferedInputStream( new FileInputStream( selectedFile ) ) );

					CsvPolicyTableImporter importer = new CsvPolicyTableImporter( getCsvDelimiter(), getPolicyTable(), getTableMibNode(), getMibVersion(), getEditingSession().getPolicies() );
					final List<String[]> nonUniqueRows = new ArrayList<String[]>();
					Map<List<String>, List<String>> newRows = importer.importData( reader, new ImportErrorHandler() {
						// Holds a choice made with apply-to-all, so later conflicts return it
						// without asking again.
						private ConflictResolveAction applyToAll = null;

						@Override
						public void rowConflictsInImportSource( String[] fields ) {
							nonUniqueRows.add( fields );
						}

						@Override
						public ConflictResolveAction rowConflictsWithTable( PolicyTableRow rowBeingImported, PolicyTableRow rowInTable ) {
							if ( applyToAll != null ) {
								return applyToAll;
							}

							MultiLineLabel message = new MultiLineLabel( ResourceUtils.getResourceString( "importExport.conflict.replaceSkipCancel?", getRowVisualRepresentation( rowBeingImported ), getRowVisualRepresentation( rowInTable ) ) );
							FCheckBox applyToAllCheckBox = new FCheckBox( ResourceUtils.getResourceString( "importExport.conflict.applyToAll" ) );
							applyToAllCheckBox.setSelected( false );

							FPanel messagePanel = new FPanel( new BorderLayout( 10, 0 ) );
							messagePanel.add( message, BorderLayout.CENTER );
							messagePanel.add( applyToAllCheckBox, BorderLayout.SOUTH );

							// The three custom buttons take the YES, NO and CANCEL answer
							// positions in order: replace, skip, cancel; replace is preselected.
							int answer = getMessengerWhilePerforming().showOptionDialog( messagePanel, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] { ResourceUtils.getResourceString( "importExport.conflict.replace" ), ResourceUtils.getResourceString( "importExport.conflict.skip" ), ResourceUtils.getResourceString( "importExport.conflict.cancel" ) }, ResourceUtils.getResourceString( "importExport.conflict.replace" ) );

							ConflictResolveAction action;
							switch ( answer ) {
							case JOptionPane.YES_OPTION:
								action = ConflictResolveAction.REPLACE;
								break;
							case JOptionPane.NO_OPTION:
								action = ConflictResolveAction.SKIP;
								break;
							// Any other answer, including closing the dialog, cancels the import.
							default:
							case JOptionPane.CANCEL_OPTION:
							case JOptionPane.CLOSED_OPTION:
								action = ConflictResolveAction.CANCEL_IMPORT;
							}

							if ( applyToAllCheckBox.isSelected() ) {
								applyToAll = action;
							}

							return action;
						}
					} );

					// The imported index values double as the set of rows to replace, so a table
					// row sharing an imported key is replaced by the imported values.
					getPolicies().replaceTableRows( getDomainId(), getTableOid(), newRows.keySet(), newRows );
					// The imported rows become the remembered selection for the next restore.
					previouslySelectedRows = createPolicyTableRows( newRows );

					if ( nonUniqueRows.isEmpty() ) {
						getMessengerWhilePerforming().showInfoMessage( ResourceUtils.getResourceString( "importExport.importSuccess", selectedFile ) );
					} else {
						// Each row duplicated within the file is logged as an error in the message
						// manager, rendered back as one CSV line, and a partial-success warning
						// follows.
						for ( String[] nonUniqueRow : nonUniqueRows ) {
							String nonUniqueRowInCsv = toCsv( getCsvDelimiter(), nonUniqueRow );
							fspmc.getMessageManager().addMessage( new MessageGroup( ResourceUtils.getResourceString( "importExport.messageGroup" ), ResourceUtils.getDefaultResourceString( "importExport.messageGroup" ), "Table_import" ), new Message( Message.Severity.ERROR, ResourceUtils.getResourceString( "importExport.uniquenessConflict", nonUniqueRowInCsv ), ResourceUtils.getDefaultResourceString( "importExport.uniquenessConflict", nonUniqueRowInCsv ) ) );
						}

						getMessengerWhilePerforming().showWarningMessage( ResourceUtils.getResourceString( "importExport.importSuccess.notAll", selectedFile ) );
					}
				} catch ( RowAlreadyExistsException e ) {
					getMessengerWhilePerforming().showErrorMessage( ResourceUtils.getResourceString( "cannotReplaceExistingRow" ) );
				} catch ( IOException ex )
				{
					getMessengerWhilePerforming().showErrorMessage( ResourceUtils.getResourceString( "importExport.cannotImport", ex ) );
				} catch ( InterruptedException e )
				{
					// An interruption from the importer is reported as a canceled import rather
					// than as an error.
					getMessengerWhilePerforming().showWarningMessage( ResourceUtils.getResourceString( "importExport.importCanceled" ) );
				} finally
				{
					// The reader is closed quietly, also when it is null because opening the file
					// failed.
					IOUtils.closeQuietly( reader );
				}
			}
		}.showDialog();
	}

	/**
	 * Rebuilds row objects from the imported map so setSelectedRows can find them by index values.
	 */
	private List<PolicyTableRow> createPolicyTableRows( Map<List<String>, List<String>> indexToNonIndexValuesMap ) {
		List<PolicyTableRow> rows = new ArrayList<PolicyTableRow>( indexToNonIndexValuesMap.size() );
		for ( Map.Entry<List<String>, List<String>> entry : indexToNonIndexValuesMap.entrySet() ) {
			List<String> indexValues = entry.getKey();
			List<String> nonIndexValues = entry.getValue();
			rows.add( PolicyUtils.createPolicyTableRow( false, indexValues, nonIndexValues, getTableMibNode(), getMibVersion() ) );
		}
		return rows;
	}

	private String getRowVisualRepresentation( PolicyTableRow row ) {
		return row.toString();
	}

	/**
	 * Renders one field array as a CSV line with the given delimiter, for use in an error message.
	 */
	private String toCsv( char delimiter, String[] fields ) throws IOException {
		StringWriter writer = new StringWriter();
		CsvWriter csvWriter = new CsvWriter( writer, delimiter );
		csvWriter.writeFields( fields );
		return writer.toString();
	}

	// END OF ACTION LISTENERS

	// GETTERS & SETTERS
	protected FTable getTableComponent() {
		return tableComponent;
	}

	protected PolicyTableModel getModel() {
		return tableModel;
	}

	protected PolicyTableModel createTableModel() {
		return new PolicyTableModel( fspmc, this );
	}

	protected void initTableModel() {
	}

	protected TableCellEditor getCellEditor() {
		// Uses the column being edited; in this class the column argument is ignored and the one
		// shared editor is returned.
		return getCellEditor( tableComponent.getEditingColumn() );
	}

	protected TableCellEditor getCellEditor( int column ) {
		return tableCellEditor;
	}

	protected void setCellEditor( PolicyTableCellEditor cellValueEditor ) {
		this.tableCellEditor = cellValueEditor;
	}

	protected void setupCellEditor() {
		setCellEditor( new PolicyTableCellEditor( this ) );
	}

	/**
	 * Takes a leaf index, not a column index, and maps it back to a model column. Toggle columns
	 * get the shared toggle renderer; other columns, and a leaf with no column (-1), get the
	 * policy renderer.
	 */
	protected TableCellRenderer getCellRenderer( int columnNodeIndex ) {
		int columnIndex = getModel().getColumnIndexForLeaf( columnNodeIndex );
		if ( columnIndex != -1 && getModel().isToggleColumn( columnIndex ) ) {
			return toggleColumnCellRenderer;
		}
		return tableCellRenderer;
	}

	protected void setCellRenderer( PolicyTableCellRenderer ritCellRenderer ) {
		this.tableCellRenderer = ritCellRenderer;
	}

	protected void setupCellRenderer() {
		setCellRenderer( new PolicyTableCellRenderer( this ) );
	}

	protected void setupFinalRestriction() {
		// Built read-only when the session is; its actions go to
		// disallowUserChangesActionPerformed.
		tableRestrictionEditor = new TableFinalRestriction( isReadOnly() );
		tableRestrictionEditor.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				disallowUserChangesActionPerformed( e );
			}
		} );

	}

	private void disallowUserChangesActionPerformed( ActionEvent e ) {
		// 1: "disallow user changes" check box, 2: reset final button
		final Component checkBoxComponent = tableRestrictionEditor.getComponentById( 1 );
		// The check box sets or unsets final for the table, while the other component clears the
		// final flag.
		if ( e.getSource() == checkBoxComponent ) {
			final FCheckBox checkBox = (FCheckBox)checkBoxComponent;
			setFinal( checkBox.isSelected() );
		} else if ( e.getSource() == tableRestrictionEditor.getComponentById( 2 ) ) {
			getPolicies().clearFinal( getDomainId(), getTableOid() );
		}
	}

	// END OF GETTERS & SETTERS

	protected String getMibColumnName( int leafIndex ) {
		// Returns an empty string when the entry has no child at leafIndex.
		String value = "";
		final MIBNode colLeaf = tableMibNode.getEntry( getMibVersion() ).getChildAt( leafIndex, getMibVersion() );
		if ( colLeaf != null ) {
			value = colLeaf.getName();
		}
		return value;
	}

	/**
	 * Change value of the cell.
	 * */
	protected boolean setValueAt( String value, int ritableRowIndex, int ritableFieldIndex ) {
		// ritableRowIndex indexes currentTable's rows directly, not the view. The row returned by
		// changeValue replaces the old one, keyed by the old row's index values, so editing an
		// index column moves the row to a new key.
		final PolicyTableRow oldRow = currentTable.getRows().get( ritableRowIndex );
		final PolicyTableRow newRow = oldRow.changeValue( ritableFieldIndex, value );
		return replaceRow( oldRow, newRow );
	}

	/**
	 * @param oldRow Row to be replaced.
	 * @param newRow Row to replace oldRow with.
	 * @return true if replace was successful, otherwise false.
	 */
	public boolean replaceRow( PolicyTableRow oldRow, PolicyTableRow newRow ) {
		// Removes the old row's index values and writes the new row in one replaceTableRows call;
		// on success the new row becomes the remembered selection, while a
		// RowAlreadyExistsException shows an error and returns false.
		final int[] indexColumns = getTableIndexColumns();
		try {
			getPolicies().replaceTableRows( getDomainId(), getTableOid(), 
					FCollections.asSet( oldRow.getIndexValues( indexColumns ) ), 
					FCollections.asMap( FCollections.entry( newRow.getIndexValues( indexColumns ), newRow.getNonIndexValues( indexColumns ) ) ) );
			previouslySelectedRows = Arrays.asList( newRow );
			return true;
		} catch ( RowAlreadyExistsException ex ) {
			fspmc.getGuiManager().showErrorMessage( ResourceUtils.getResourceString( "cannotReplaceExistingRow" ) );
			return false;
		}
	}

	protected void updateEditRemoveState() {
		Domain currentDomain = getDomain();
		if ( currentDomain != null ) {
			if ( !isReadOnly() ) {
				updateClearButtonState();

				int selectedRowCount = tableComponent.getSelectedRowCount();
				// Id 11 needs a composite domain and a selection, id 4 exactly one selected row,
				// and id 6 either overridden rows or a final flag that isn't inherited.
				component.setComponentEnabled( 11, currentDomain instanceof CompositeDomain && tableComponent.getRowCount() > 0 && selectedRowCount > 0 );
				component.setComponentEnabled( 4, tableComponent.getRowCount() > 0 && selectedRowCount == 1 );
				component.setComponentEnabled( 6, !currentTable.getOverriddenRows().isEmpty() || !getEditingSession().getPolicies().isFinalInherited( tableMibNode ) );
			}

			// Export (17) is updated even in read-only mode and needs at least one row.
			component.setComponentEnabled( 17, currentTable.getRows().size() > 0 );
		}
	}

	private void updateClearButtonState() {
		boolean canClear = false;
		int[] selectedRowIndices = tableComponent.getSelectedRows();
		for ( int selectedRowIndex : selectedRowIndices ) {
			// View indexes are mapped to currentTable indexes through the model before the
			// inherited flag is checked.
			int realRowIndex = getModel().getRealRowIndex( selectedRowIndex );
			if ( !currentTable.getRows().get( realRowIndex ).isInherited() ) {
				// One non-inherited selected row is enough, matching clearRowsActionPerformed,
				// which drops inherited rows before clearing.
				canClear = true;
				break;
			}
		}
		component.setComponentEnabled( 5, canClear );
	}

	protected void setEditable( final boolean editable ) {
		component.setEditable( editable );
	}

	protected void setEnabled( final boolean enabled ) {
		// The restriction editor is enabled and disabled together with the main component.
		component.setAllComponentsEnabled( enabled );
		tableRestrictionEditor.setAllComponentsEnabled( enabled );
	}

	public void sortTable() {
		// Keeps the selection across a re-sort by saving rows before the data change and finding
		// them again by index values afterwards.
		List<PolicyTableRow> selectedRows = getSelectedRows();
		getModel().fireTableDataChanged();
		setSelectedRows( selectedRows );
	}

	public List<PolicyTableRow> getSelectedRows() {
		int[] selectedRowIndexes = getTableComponent().getSelectedRows();
		List<PolicyTableRow> selectedRows = new ArrayList<PolicyTableRow>( selectedRowIndexes.length );
		PolicyTableModel model = getModel();
		for ( int index : selectedRowIndexes ) {
			// Each selected view index is turned into a row through the model, in selection order.
			selectedRows.add( model.getRow( index ) );
		}
		return selectedRows;
	}

	public PolicyTableRow getSelectedRow() {
		return getModel().getRow( getTableComponent().getSelectedRow() );
	}

	/**
	 * Base for both CSV dialogs: parented on the main window, given the session manager and a
	 * delimiter setting key, and exporting currentTable through PolicyTableExporter.
	 */
	private class CsvImportExportController extends AbstractCsvExportController {

		protected CsvImportExportController() {
			super( TableEditor.this.fspmc.getGuiManager().getMainWindow(), TableEditor.this.fspmc.getSessionManager(), "fsa.reporting.renderer.csv.delimiter" );
		}

		@Override
		protected TableExporter createTableExporter( Writer writer, char delimiter ) {
			return new PolicyTableExporter( new CsvWriter( writer, delimiter ), currentTable, tableMibNode, getMibVersion() );
		}

	}

}
