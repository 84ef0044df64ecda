package com.telteno.fspmc.ui.hostmessage;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.item.AbstractBooleanItemProperty;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemPropertiesTableModel;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.CommonHostsTableOperations;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;
import com.telteno.fspmc.ui.common.preferences.PreferencesDialog;
import com.telteno.fspmc.ui.hostmessage.alert.AlertRenderingCustomizer;
import com.telteno.fspmc.ui.hostmessage.avreport.ScanningReportRenderingCustomizer;
import com.telteno.fspms.api.domain.DomainTreeUtils;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.hostmessage.HostMessage;
import com.telteno.fspms.api.hostmessage.HostMessages;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.springframework.remoting.RemoteAccessException;
import org.w3c.dom.Element;

/**
 * <p>The abstract base class for host message "report" views. It displays
 * host messages in a table together with a viewer for the selected message.
 * Subclasses specify how messages of a certain type are loaded,
 * acknowledged, deleted and rendered.</p>
 *
 * @param <T> the {@link com.telteno.fspms.api.hostmessage.HostMessage}
 *            subclass for reports handled by this <code>HostMessageView</code>
 */
public abstract class HostMessageView<T extends HostMessage> extends SinglePageView {

	/**
	 * The prefix used for saving the UI state of the report table in session manager.
	 */
	private static final String REPORT_TABLE_PROPERTY_PREFIX = "fsa.ui.";


	/**
	 * Localized text for refreshing table content.
	 */
	private static final String COMMON_REFRESH = ResourceUtils.getResourceString("refresh");
	/**
	 * Localized text for selecting all rows in a table.
	 */
	private static final String COMMON_SELECT_ALL = ResourceUtils.getResourceString("selectAll");

	/**
	 * The reports table where the report contents are rendered.
	 */
	private ItemsTable<T> table;

    /**
     * Suffix for persisting Table's user interface. 
     */
	protected final String tablePropertySuffix;

	/**
	 * The type of host messages displayed by the view. This is for internal identification
	 * of the type of report handled by an instance of a <code>HostMessageView</code>.
	 */
	protected final HostMessageType hostMessageType;

    /**
     * "Reports from last n days" filter.
     */
	private final FLabel messagesForLastNDaysLabel = new FLabel();


	/**
	 * The {@link JSplitPane} that divides the view into a list (table) of reports
	 * and an "inspector" element displaying a more detailed view of a selected
	 * report.
	 */
	private FSplitPane splitPane;

	/**
	 * A scroll pane into which the table is placed.
	 */
	FScrollPane tableScrollPane;
	/**
	 * A button for refreshing reports from the server regardless of automatic
	 * refresh.
	 */
	FButton refreshButton;
	/**
	 * A button for selecting all reports in the report table.
	 */
	FButton selectAllButton;
	/**
	 * A button for acknowledging the selected reports.
	 */
	FButton ackButton;
	/**
	 * A button for un-acknowledging the selected reports.
	 */
	FButton unackButton;
	/**
	 * A button for deleting the selected reports.
	 */
	FButton deleteButton;
	/**
	 * A label for statistics for shown and selected reports.
	 */
	FLabel statsLabel;

	/**
	 * The panel that contains the GUI controls for the view except the "inspector" pane
	 * for selected reports.
	 */
	private final FPanel mainPanel = new FPanel(new FGridBagLayout());

	/**
	 * Additional links specific to report type. 
	 */
	protected FPanel linksPanel;

	/**
	 * An action listener for the refresh button.
	 */
	private ActionListener refreshActionListener;
	/**
	 * An action listener for the acknowledge button and the corresponding context
	 * menu item.
	 */
	private ActionListener ackActionListener;
	/**
	 * An action listener for the un-acknowledge button and the corresponding
	 * context menu item.
	 */
	private ActionListener unackActionListener;
	/**
	 * An action listener for the delete button and the corresponding context menu
	 * item.
	 */
	private ActionListener deleteActionListener;

	/**
	 * A listener that observes changes to the visible table model.
	 */
	private TableModelListener reportModelListener;
	/**
	 * A listener that observes changes to properties that define which
	 * host messages are displayed in this view.
	 */
	private PropertyChangeListener filterPropertiesWatcher;

	/**
	 * An {@link com.telteno.fspmc.ui.hostmessage.HostMessageViewer} implementation
	 * that can display a host message in more detail. An instance
	 * of the implementation is picked by subclasses of this class.
	 */
	protected HostMessageViewer<T> viewer;

	private HostMessagesTableOperations tableOperations;

	/**
	 * Initializes a <code>HostMessageView</code> and the GUI of the
	 * view.
	 *
	 * @param fspmc the {@link com.telteno.fspmc.FspmcApi FSPMC API}
	 *              via which the view interacts with the host-specific and other
	 *              external or third party services
	 * @param ui    the {@link com.telteno.fspmc.ui.GuiMode} in which
	 *              the host is started
	 * @param tabNode the DOM node from the product GUI definition
	 *                that defines the view
	 * @param tablePropertySuffix the suffix for persisting the table's UI state
	 * @param hostMessageType the type of host messages displayed by the view
	 */
	protected HostMessageView(FspmcApi fspmc, GuiMode ui, Element tabNode, String tablePropertySuffix, HostMessageType hostMessageType) {
		super(fspmc, ui, tabNode);
        this.tablePropertySuffix = tablePropertySuffix;
        this.hostMessageType = hostMessageType;
		// The two final fields are assigned before createUi() because it reads hostMessageType for
		// the stats and filter keys. createUi() also calls the abstract getId(),
		// getRenderingCustomizer(), createDescriptionItemProperty() and createViewer(), so
		// subclass versions run before the subclass's own field initializers and must not depend
		// on them.
		createUi();
	}

	public abstract String getId();
	protected abstract HostMessageType getHostMessageType();
	protected abstract MessageGroup getMessageGroup();

	protected abstract ItemProperty<T> createDescriptionItemProperty(String title, String id);
	protected abstract HostMessageRenderingCustomizer getRenderingCustomizer();

	/**
	 * Creates a new {@link com.telteno.fspmc.ui.hostmessage.HostMessageViewer}
	 * instance for use in the <code>HostMessageView</code>.
	 *
	 * @return the viewer displaying the selected host message in detail
	 */
	protected abstract HostMessageViewer<T> createViewer();

	/**
	 * newerThan is an epoch-millisecond cut-off, or -1 when filtering is off. domainIds come from
	 * the selected tree domains without their descendants.
	 */
	protected abstract List<T> getHostMessages(long newerThan, long[] domainIds);
	protected abstract void ackHostMessages(boolean ack, long[] messageIds);
	protected abstract void deleteHostMessages(long[] messageIds);

	@Override
	public void initUi(Element tabNode) {
		super.initUi(tabNode);

		initTable();
		initRenderers();
		addReportSelectionListener();
		addReportModelListener();
		addButtonStateListeners();
	}

	/**
	 * Creates the view with the report table, the inspector
	 * pane and the buttons.
	 */
	private void createUi() {
		// Column order fixes the model indexes: 0 is "ack" and 1 is "sevr". initRenderers() relies
		// on index 0 for the acknowledgement renderer, and resortBySeverity() relies on index 1
		// for severity, so reordering this list breaks both.
		table = new ItemsTable<T>(getId() + "Table", Arrays.asList(
				new AbstractBooleanItemProperty<T>(ResourceUtils.getResourceString("ackColumn"), "ack") {
					 public Boolean getValue(T message) {
							 return message.isAck();
					 }

					 public String getVisualValueRepresentation(T message) {
							 return message.isAck() ? HostMessageAckRenderer.ACKNOWLEDGED : HostMessageAckRenderer.NOT_ACKNOWLEDGED;
					 }

					 public boolean isEditable(T message) {
						 return true;
					 }

					 public void setValue(T message, Boolean value) {
						 // Editing the checkbox cell goes through the same path as the buttons,
						 // acting on this single message.
						 setAck(Arrays.asList(message), value);
					 }
				 },
				new AbstractItemProperty<T>(ResourceUtils.getResourceString("severityColumn"), "sevr") {
					public Object getValue(T message) {
						return message.getSeverity();
					}
				},
				new AbstractItemProperty<T>(ResourceUtils.getResourceString("timeColumn"), "time") {
					public Object getValue(T message) {
						// The raw time is exposed as a Long so that sorting is numeric. The short
						// string is used only for display.
						return LongUtils.asLong(message.getTime());
					}

					public String getVisualValueRepresentation(T message) {
						return HostMessageUtils.getShortTimeString(message);
					}
				},
				createDescriptionItemProperty(ResourceUtils.getResourceString("descColumn"), "desc"),
				new AbstractItemProperty<T>(ResourceUtils.getResourceString("srcColumn"), "src") {
					public Object getValue(T message) {
						return HostMessageUtils.getSource(fspmc, message);
					}
				},
				new AbstractItemProperty<T>(ResourceUtils.getResourceString("productColumn"), "prod") {
					public Object getValue(T message) {
						return HostMessageUtils.getProductName(fspmc, message);
					}
				}));
		table.setTableObjectRenderingCustomizer(getRenderingCustomizer());
        tableScrollPane = new FScrollPane(table);

		FPanel filterPanel = new FPanel(new FGridBagLayout());
		filterPanel.setOpaque(false);

		FPanel buttonsPanel = new FPanel(new FGridBagLayout());
		buttonsPanel.setOpaque(false);

		 linksPanel = new FPanel(new FGridBagLayout());
		linksPanel.setOpaque(false);

		refreshButton = new FButton(COMMON_REFRESH, UiResourceUtils.getMnemonicFromResources("refreshMnemonic"));
		// The stats text takes two arguments: the selected count, then the total row count.
		statsLabel = new FLabel(ResourceUtils.getResourceString("stats." + hostMessageType, new Object[] { "0", "0" }));

		mainPanel.setOpaque(false);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 16, 16, 16));
		mainPanel.add(filterPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
		mainPanel.add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
		mainPanel.add(statsLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
		mainPanel.add(buttonsPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

		final FPanel viewPanel=new FPanel(new BorderLayout());
		viewPanel.setOpaque(false);
		viewPanel.add(getPageHeading(), BorderLayout.NORTH);
		viewPanel.add(mainPanel, BorderLayout.CENTER);

		viewer = createViewer();
		splitPane = new FSplitPane(JSplitPane.VERTICAL_SPLIT, true, viewPanel, viewer.getComponent());
		// Extra height is shared equally between the report list and the viewer.
		splitPane.setResizeWeight(0.5);
		splitPane.setOpaque(false);

		buttonsPanel.add(refreshButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 8, 8));
		buttonsPanel.add(linksPanel, FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));

		refreshButton.addActionListener(refreshActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Goes through update(), so a view that is not shown reduces its table to the
				// selection instead of reloading.
				update();
			}
		});

		filterPanel.add(messagesForLastNDaysLabel,  FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 8, 16));
		updateMessagesForLastNDaysLabel();

		filterPropertiesWatcher = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// The label is refreshed before reloading, so it matches the new filter used by
				// doRefresh().
				updateMessagesForLastNDaysLabel();
				update();
			}
		};
		// The property keys and the listener instance must match the removals in dispose(), or the
		// session manager keeps a reference to this view.
		fspmc.getSessionManager().addPropertyChangeListener(hostMessageType.getFilterPropertyPrefix() + ".on", filterPropertiesWatcher);
		fspmc.getSessionManager().addPropertyChangeListener(hostMessageType.getFilterPropertyPrefix() + ".maxAge", filterPropertiesWatcher);

		AbstractButton confFilteringButton = new Link(ResourceUtils.getResourceString("confFiltering"));
		filterPanel.add(confFilteringButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 8, 8));
        confFilteringButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configureFiltering();
			}
		});

        // In read-only mode the four buttons and their listener fields stay null. Every later use
        // repeats this check, so isReadOnlyMode() must give the same answer for the whole life of
        // the view.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            selectAllButton = new FButton(COMMON_SELECT_ALL, UiResourceUtils.getMnemonicFromResources("selectAllMnemonic"));
            ackButton = new FButton(ResourceUtils.getResourceString("ackButton"), UiResourceUtils.getMnemonicFromResources("ackMnemonic"));
            unackButton = new FButton(ResourceUtils.getResourceString("unackButton"), UiResourceUtils.getMnemonicFromResources("unackMnemonic"));
            deleteButton = new FButton(ResourceUtils.getResourceString("deleteButton"), UiResourceUtils.getMnemonicFromResources("deleteMnemonic"));
            // These stay disabled until the selection or the row count enables them through the
            // listeners added in initUi().
            selectAllButton.setEnabled(false); // Disabled by default
            ackButton.setEnabled(false); // Disabled by default
            unackButton.setEnabled(false); // Disabled by default
            deleteButton.setEnabled(false); // Disabled by default

            buttonsPanel.add(selectAllButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 8, 8));
            buttonsPanel.add(ackButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 8));
            buttonsPanel.add(unackButton, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 8));
            buttonsPanel.add(deleteButton, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 8));

            selectAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    selectAll();
                }
            });

			// The listeners are kept in fields because the context menu items reuse these same
			// instances, and removal in removeEventBindings() needs the identical object.
			ackButton.addActionListener(ackActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					setAck(HostMessageView.this.table.getSelectedItems(), true);
				}
			});
			unackButton.addActionListener(unackActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					setAck(HostMessageView.this.table.getSelectedItems(), false);
				}
			});
			deleteButton.addActionListener(deleteActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					delete(HostMessageView.this.table.getSelectedItems());
				}
			});

        }
	}

	private void removeEventBindings() {
		this.refreshButton.removeActionListener(this.refreshActionListener);
		// Same guard as in createUi(), because the three listener fields are null in read-only
		// mode.
		if (!fspmc.getSessionManager().isReadOnlyMode()) {
			this.ackButton.removeActionListener(this.ackActionListener);
			this.unackButton.removeActionListener(this.unackActionListener);
			this.deleteButton.removeActionListener(this.deleteActionListener);
		}
	}

	/**
	 * Returns the host message object representing the selected report in the
	 * view's table.
	 *
	 * @return a <code>HostMessage</code> object of type <i>T</i> corresponding
	 *  to the currently selected row in the view table or <code>null</code>
	 *  if no row is selected
	 */
	public T getSelectedHostMessage() {
		return table.getSelectedItem();
	}

	/**
	 * Initializes the table representing the reports of this particular type
	 * displayed by the view. This initialization implements configuration
	 * for the view that is common to all subclasses.
	 */
	private void initTable() {
		table.setPropertiesStore(fspmc.getSessionManager());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(true);
		table.setSortingEnabled(true);

		// Uses the same key as saveUiState() in dispose(): "fsa.ui." followed by the suffix.
		table.restoreUiState(fspmc.getSessionManager(), REPORT_TABLE_PROPERTY_PREFIX + tablePropertySuffix);

		// The row height is the tallest of the alert icons, the scanning report icons and one line
		// of rendered text, plus the row margin and 2 pixels. For example, icons of 16 and text of
		// 15 with a margin of 1 give 16 + 1 + 2 = 19.
		int maxRowHeight = Math.max(Math.max(AlertRenderingCustomizer.alertRenderingCustomizer().getMaxIconHeight(), ScanningReportRenderingCustomizer.scanningReportRenderingCustomizer().getMaxIconHeight()),
		                            FTableCellRenderer.getSharedInstance().getTableCellRendererComponent(table, "text", false, false, 0, 0).getPreferredSize().height);
		table.setRowHeight(maxRowHeight + table.getRowMargin() + 2);

		tableOperations = new HostMessagesTableOperations();
		// The context menu built by these operations attaches the action listener fields.
		// createUi() has already assigned them, because the constructor runs before initUi().
		table.setTableOperations(tableOperations);
	}

	/**
	 * Initializes the table column renderers involved in the rendering
	 * of the view table in this default implementation.
	 */
	private void initRenderers() {
		FTableColumnModel columnModel = (FTableColumnModel)table.getColumnModel();
		List<TableColumn> allColumns = columnModel.getAllColumns();

		int columnCount = allColumns.size();
		HostMessageOtherRenderer otherRenderer = new HostMessageOtherRenderer();

		for (int i = 0; i < columnCount; ++i) {
			TableColumn column = allColumns.get(i);
			int columnModelIndex = column.getModelIndex();

			// Model column 0 is the acknowledgement column
			if (columnModelIndex == 0) {
				// The ack renderer is told about read-only mode. All other columns share a single
				// renderer instance.
				column.setCellRenderer(new HostMessageAckRenderer(fspmc.getSessionManager().isReadOnlyMode()));
			} else {
				column.setCellRenderer(otherRenderer);
			}
		}
	}

	/**
	 * Attaches the <code>ListSelectionListener</code> instances listening
	 * to table selection changes to the selection management of the table
	 * implementation.
	 * <p>A special selection listener that has a slight delay in reacting to
	 * the selection change is used for displaying the view details of
	 * selected reports. This is done to make the interaction with the view
	 * smooth as the viewer implementation of a subclass may require
	 * time-consuming calculation.
	 * See {@link #viewer viewer}. If the simple viewer
	 * panel would be immediately updated, scrolling the view with the keyboard
	 * would first display detailed view of every report over which the
	 * selection passes until the final selection is reached.</p>
	 */
	private void addReportSelectionListener() {
		// A single-shot 100 ms timer that every selection change restarts. If the keyboard moves
		// the selection every 50 ms across ten rows, the viewer and stats label update once, 100
		// ms after the last move.
		final Timer viewUpdateTimer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The viewer is refreshed only while this view is shown. The stats label is
				// updated either way.
				if (isCurrentView()) {
					viewer.update(getSelectedHostMessage());
				}
				statsLabel.setText(ResourceUtils.getResourceString("stats." + hostMessageType, new Object[] { IntegerUtils.asInteger(table.getSelectedRowCount()), IntegerUtils.asInteger(table.getRowCount()) }));
			}
		});
		viewUpdateTimer.setRepeats(false);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				viewUpdateTimer.restart();
			}
		});
	}

	private void addReportModelListener() {
		reportModelListener = new TableModelListener() {
			public void tableChanged(TableModelEvent event) {
				int rowCount = table.getRowCount();

				statsLabel.setText(ResourceUtils.getResourceString("stats." + hostMessageType, new Object[] { IntegerUtils.asInteger(table.getSelectedRowCount()), IntegerUtils.asInteger(rowCount) }));

				// Only events that can change the row count recompute the select-all state.
				// setAck() fires an UPDATE event, which leaves it alone.
				if (event.getType() != TableModelEvent.UPDATE) {
					if (!fspmc.getSessionManager().isReadOnlyMode()) {
						boolean reportViewIsNotEmpty = rowCount > 0;

						selectAllButton.setEnabled(reportViewIsNotEmpty);
					}
				}
			}
		};

		table.getModel().addTableModelListener(reportModelListener);
	}

	/**
	 * Handles modification of domain selection in the left pane of the product GUI.
	 * In this default implementation the handling delegates to
	 * {@link #update()} which in turn will attempt
	 * to re-populate the view table with the reports from the new domain and
	 * thus implements a common behavior where any domain selection change
	 * triggers an attempt at view table update.
	 */
	@Override
	protected void domainSelectionChanged() {
		super.domainSelectionChanged();
		update();
	}

	private void addButtonStateListeners() {
		if (!fspmc.getSessionManager().isReadOnlyMode()) {
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(final ListSelectionEvent event) {
					// Deferred so the selection is read after the current event has finished, not
					// in the middle of a change.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							int[] selectedRows = table.getSelectedRows();
							boolean selectionIsNotEmpty = selectedRows.length > 0;

							ackButton.setEnabled(selectionIsNotEmpty);
							unackButton.setEnabled(selectionIsNotEmpty);
							deleteButton.setEnabled(selectionIsNotEmpty);
						}
					});
				}
			});
		}
	}

	/**
	 * Handles the activation of the view. In this default implementation the
	 * handling delegates to {@link #update()} which in turn will attempt
	 * to re-populate the view table with the reports from the currently selected
	 * domain and thus implements a common behavior where view activation
	 * triggers an attempt at view table update.
	 *
	 * @see com.telteno.fspmc.ui.av.SinglePageView#viewChanged()
	 */
	@Override
	protected void viewChanged() {
		super.viewChanged();
		update();
	}

	final void selectAll() {
		int rowCount = this.table.getRowCount();

		if (rowCount > 0) {
			ListSelectionModel selectionModel = this.table.getSelectionModel();

			// The row-count guard prevents the invalid interval 0..-1 on an empty table.
			selectionModel.setSelectionInterval(0, rowCount - 1);
		}
	}

	/**
	 * Returns the <code>JComponent</code> managed by this view.
	 */
	public final JComponent getComponent() {
		return this.splitPane;
	}

	/**
	 * Sets the sorting order of the reports within the view table, so that
	 * they appear in descending order by severity. Re-sorting the reports is
	 * implemented by artificially clicking the "severity" column on the view
	 * table heading. Only if the required sorting order has not already been
	 * set previously is the event generation triggered.
	 */
	public void resortBySeverity() {
		FTableColumnModel columnModel = (FTableColumnModel)this.table.getColumnModel();
		// The column is made visible first, because a hidden column has no header area to receive
		// the click.
		int columnIndex = columnModel.getVirtualColumnIndex("sevr");

		columnModel.setColumnVisible(columnIndex, true);

		// Check sorting order before potentially generating the event; model column 1 is severity
		IntList sortingOrder = this.table.getSortingOrder();
		List sortingDirections = this.table.getSortingDirections();

		// Clicks only when the first sort key is not model column 1 (severity) in descending
		// order, or when nothing is sorted yet. The empty check comes first so that getInt(0) is
		// never read from an empty list.
		if (sortingOrder.size() == 0 || sortingOrder.getInt(0) != 1 || sortingDirections.get(0) != SortOrder.DESCENDING) {
			clickColumn("sevr");
		}
	}

	/**
	 * Generates a mouse event by simulating a mouse click on the view table
	 * heading so that the click appears on a column defined with the parameter
	 * <code>columnID</code> specifying a column in the view table header. 
	 * 
	 * @param columnID a stable resource name (identifier) for the column (header)
	 * 	 on which the mouse event of clicking is to be generated
	 */
	private void clickColumn(String columnID) {
		TableColumnModel columnModel = this.table.getColumnModel();
		int columnIndex = columnModel.getColumnIndex(columnID);
		// The click lands 5 pixels inside the target column. The widths of the columns before it,
		// in view order, are added to that. For example, preceding widths of 40 and 60 give x =
		// 105.
		int x = 5;

		for (int i = 0; i < columnIndex; ++i) {
			x += columnModel.getColumn(i).getWidth();
		}

		JTableHeader header = this.table.getTableHeader();
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0L, MouseEvent.BUTTON1_MASK, x, 5, 1, false));
	}

    private void configureFiltering() {
        new PreferencesDialog(fspmc, fspmc.getGuiManager().getMainWindow()).openCommunicationPage();
	}

    private void updateMessagesForLastNDaysLabel() {
        messagesForLastNDaysLabel.setVisible(HostMessageUtils.isFilteringOn(fspmc, hostMessageType));
        if (HostMessageUtils.isFilteringOn(fspmc, hostMessageType)) {
            // The text is set only while filtering is on. When filtering is off, the label is
            // hidden and keeps its old text.
            messagesForLastNDaysLabel.setText(ResourceUtils.getResourceString("messagesForLastNDays." + hostMessageType, new Object[] { LongUtils.asLong(convertMillisecToDays(HostMessageUtils.getFilteringTimePeriod(fspmc, hostMessageType))) }));
        }
    }

	private long convertMillisecToDays(long millisec) {
		// Integer division truncates. 36 hours gives 1 day, and anything under 24 hours gives 0.
		return millisec / 1000 / 60 / 60 / 24;
	}

    private void delete(List<T> messages) {
        // With an empty list, neither the server nor the table is touched.
        if (messages.isEmpty()) {
            return;
        }
        long[] messageIds = getMessageIds(messages);

        try {
            deleteHostMessages(messageIds);
        } catch (RemoteAccessException ex) {
            // The error is recorded both in the localized text and in the default-resource text,
            // with the exception as the argument.
            fspmc.getMessageManager().addMessage(getMessageGroup(),
                new Message(Message.Severity.ERROR,
                    ResourceUtils.getResourceString("cannotDelete." + getHostMessageType(), new Object[] {ex}),
                    ResourceUtils.getDefaultResourceString("cannotDelete." + getHostMessageType(), new Object[] {ex})));
        }

        // Runs even after a failed delete, so the table shows whatever the server now holds.
        update();
    }

	private void setAck(List<T> messages, boolean newValue) {
		List<T> updatedMessages = new ArrayList<T>();

		for (T message : messages) {
            // Only messages whose flag actually changes are collected. If none change, no event is
            // fired and no server call is made.
            if (message.isAck() != newValue) {
                message.setAck(newValue);
                updatedMessages.add(message);
            }
        }
        if (updatedMessages.size() > 0) {
			ItemPropertiesTableModel<T> tableModel = table.getModel();
			// The event covers every row but only model column 0, so just the acknowledgement
			// cells repaint. Its UPDATE type leaves the select-all state unchanged.
			tableModel.fireTableChanged(new TableModelEvent(tableModel, 0, tableModel.getRowCount() - 1, 0, TableModelEvent.UPDATE));

			try {
                long[] messageIds = getMessageIds(updatedMessages);
                ackHostMessages(newValue, messageIds);
			} catch (RemoteAccessException ex) {
				for (T message : updatedMessages) {
					message.setAck(!newValue);
				}
				tableModel.fireTableChanged(new TableModelEvent(tableModel, 0, tableModel.getRowCount() - 1, 0, TableModelEvent.UPDATE));
				fspmc.getMessageManager().addMessage(getMessageGroup(),
						new Message(Message.Severity.ERROR,
						        ResourceUtils.getResourceString("cannotSetAck." + getHostMessageType(), new Object[] {ex}),
								ResourceUtils.getDefaultResourceString("cannotSetAck." + getHostMessageType(), new Object[] {ex})));
			}
		}
	}

	/**
	 * The ids keep the order of the given list.
	 */
	private long[] getMessageIds(List<T> hostMessages) {
		long[] ids = new long[hostMessages.size()];

		for (int i = 0; i < hostMessages.size(); ++i) {
			ids[i] = hostMessages.get(i).getId();
		}
		return ids;
	}

	@Override
	public void dispose() {
		// The UI state is saved before the listeners are detached and the view is disposed.
		table.saveUiState(fspmc.getSessionManager(), REPORT_TABLE_PROPERTY_PREFIX + tablePropertySuffix);

		table.getModel().removeTableModelListener(reportModelListener);
        fspmc.getSessionManager().removePropertyChangeListener(hostMessageType.getFilterPropertyPrefix() + ".on", filterPropertiesWatcher);
		fspmc.getSessionManager().removePropertyChangeListener(hostMessageType.getFilterPropertyPrefix() + ".maxAge", filterPropertiesWatcher);

		removeEventBindings();
		// tableOperations is created in initTable(), so dispose() assumes initUi() has run.
		this.tableOperations.removeEventBindings();

		super.dispose();
	}

	/**
	 * Updates the contents of the view table. When the view is current, the
	 * host messages of the selected domains are loaded; otherwise the table
	 * is reduced to the selected items.
	 */
	public void update() {
		// A view that is not shown does not query the server. Its table is cut down to the rows
		// still selected.
		if (isCurrentView()) {
			doRefresh();
		} else {
			clear();
		}
	}

	private void doRefresh() {
		HostMessageType type = getHostMessageType();
		try {
			// -1 means no age limit. Otherwise the value is a cut-off in epoch milliseconds. For
			// example, a 7-day period removes 604800000 ms from the current time.
			long newerThan = HostMessageUtils.isFilteringOn(fspmc, hostMessageType) ? System.currentTimeMillis() - HostMessageUtils.getFilteringTimePeriod(fspmc,hostMessageType) : -1L;
			// Only the domains selected in the tree are passed; their descendants are not added.
			long[] domainIds = DomainTreeUtils.getDomainIdArray(fspmc.getGuiManager().getSelectedDomainsWithoutDescendants());
			List<T> hostMessages = getHostMessages(newerThan, domainIds);

			table.fill(hostMessages);
		} catch (RemoteAccessException ex) {
			fspmc.getMessageManager().addMessage(getMessageGroup(),
					new Message(Message.Severity.ERROR,
							ResourceUtils.getResourceString("ioError." + type, new Object[] {ex}),
							ResourceUtils.getDefaultResourceString("ioError." + type, new Object[] {ex})));
		}
	}

	private void clear() {
		// Refills the table with only the selected items. With an empty selection this leaves the
		// table empty.
		table.fill(table.getSelectedItems());
	}

	protected HostMessages getHostMessagesBean() {
		// The bean is looked up from the factory on every call.
		return fspmc.getBeanFactory().getBean(HostMessages.class);
	}

    private final class HostMessagesTableOperations extends CommonHostsTableOperations {

		private FMenuItem refreshMenuItem;
		private FMenuItem ackMenuItem;
		private FMenuItem unackMenuItem;
		private FMenuItem deleteMenuItem;

		HostMessagesTableOperations() {
			super(HostMessageView.this.fspmc, new HostMessagesTableHostsSource());
		}

		@Override
		protected void initContextMenu() {
			super.initContextMenu();
			this.contextMenu.addSeparator();

			this.refreshMenuItem = new FMenuItem(COMMON_REFRESH, null);
			this.refreshMenuItem.addActionListener(refreshActionListener);
			this.contextMenu.add(this.refreshMenuItem);
			if (!fspmc.getSessionManager().isReadOnlyMode()) {
				this.ackMenuItem = new FMenuItem(ResourceUtils.getResourceString("ackButton"), null);
				this.unackMenuItem = new FMenuItem(ResourceUtils.getResourceString("unackButton"), null);
				this.deleteMenuItem = new FMenuItem(ResourceUtils.getResourceString("deleteButton"), null);

				this.ackMenuItem.addActionListener(ackActionListener);
				this.unackMenuItem.addActionListener(unackActionListener);
				this.deleteMenuItem.addActionListener(deleteActionListener);

				contextMenu.add(this.ackMenuItem);
				contextMenu.add(this.unackMenuItem);
				contextMenu.add(this.deleteMenuItem);
			}
			}

		@Override
		protected void updateContextMenu() {
			super.updateContextMenu();

			// Menu items copy the enabled state of the matching buttons at the moment the menu is
			// updated, so the two always agree.
			this.refreshMenuItem.setEnabled(refreshButton.isEnabled());
			if (!fspmc.getSessionManager().isReadOnlyMode()) {
				this.ackMenuItem.setEnabled(HostMessageView.this.ackButton.isEnabled());
				this.unackMenuItem.setEnabled(HostMessageView.this.unackButton.isEnabled());
				this.deleteMenuItem.setEnabled(HostMessageView.this.deleteButton.isEnabled());
			}
		}

		private void removeEventBindings() {
			this.refreshMenuItem.removeActionListener(refreshActionListener);
			if (!fspmc.getSessionManager().isReadOnlyMode()) {
				this.ackMenuItem.removeActionListener(ackActionListener);
				this.unackMenuItem.removeActionListener(unackActionListener);
				this.deleteMenuItem.removeActionListener(deleteActionListener);
			}
		}
	}

	/**
	 * Supplies the hosts of the selected messages. Messages whose domain is not found are skipped,
	 * and the set keeps each host only once.
	 */
	private final class HostMessagesTableHostsSource implements CommonHostsTableOperations.HostsSource {

		public Collection<Host> getHosts() {
			Set<Host> hosts = new HashSet<Host>();
			List<T> selectedMessages = table.getSelectedItems();

			for (HostMessage message : selectedMessages) {
				Host host = (Host) fspmc.getDomainManager().findDomain(message.getDomainId());

				if (host != null) {
					hosts.add(host);
				}
			}
			return hosts;
		}

		public int getHostsCount() {
			// Rebuilds the whole host set on every call.
			return getHosts().size();
		}
	}
}
