/*
 * Shows a tool window for one installation operation, listing each host under the operation's
 * start domain with that host's result. The operation id is the scheme-specific part of the
 * window's URI. update fetches the status, sets the heading from an OperationNameBuilder and
 * refills the table, and it disposes the window when the operation or its start domain is gone.
 * init must run after all the injected setters; it registers domain-tree, host-connection and
 * policy listeners, and each listener reruns update on the event dispatch thread. dispose removes
 * those listeners. Pressing a host cell selects that host in the GUI manager.
 */
package com.telteno.fspmc.ui.installation.status;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemItselfItemProperty;
import com.telteno.common.awt.table.item.ItemPropertiesTableModel;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainTreeAdapter;
import com.telteno.fsa.domain.HostConnectionStatusEvent;
import com.telteno.fsa.domain.HostConnectionStatusListener;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.installation.OperationNameBuilder;
import com.telteno.fspmc.ui.toolwindows.AbstractToolWindow;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.installation.HostOperationStatus;
import com.telteno.fspms.api.installation.OperationNotFoundException;
import com.telteno.fspms.api.installation.OperationStatus;
import com.telteno.fspms.api.installation.PolicyBasedInstallations;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import javax.inject.Inject;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OperationStatusDialog extends AbstractToolWindow {

    private final ItemsTable<Host> table;
    private final FScrollPane scrollPane;

    /**
     * The listener objects are held in fields so that dispose can remove the same instances that
     * init registered.
     */
    private final DomainTreeWatcher domainStructureWatcher = new DomainTreeWatcher();
    private final HostConnectionStatusWatcher hostConnectionStatusWatcher = new HostConnectionStatusWatcher();
    private final PolicyChangeListener policyChangeListener = new LeafValueChangeWatcher();

    /**
     * The collaborators below are set through the injected setters after construction and are
     * first used in init.
     */
    private PropertiesStore propertiesStore;
    private PolicyBasedInstallations installations;
    private DomainManager domainManager;
    private MibManager mibManager;
    private FspmcGUIManager guiManager;
    private PolicyChangeNotifier policyChangeNotifier;
    private DomainRenderingCustomizer domainRenderingCustomizer;

    /**
     * The latest status fetched by update; the status column reads it for every row, so table
     * cells always reflect the most recent refresh.
     */
    private OperationStatus operationStatus;

    public OperationStatusDialog(Component owner, URI uri) {
        super("operationStatusDialog", owner, ResourceUtils.getResourceString("title"), uri);

        table = new OperationStatusTable();
        // Rows are made tall enough for the largest host icon drawn in the host column.
        table.setRowHeightToFitIcon(DomainRenderingCustomizer.getMaxHostIconHeight());
        table.setSortingEnabled(true);

        scrollPane = new FScrollPane(table);
        insertContent(null, scrollPane);

        table.setDefaultRenderer(Object.class, new FTableCellRenderer() {
            protected boolean isValueValid() {
                // The renderer's column is a view index, but the property list follows model
                // order. For example, if the user drags the status column to view index 0, its
                // model index is still 1, so the status property is used.
                int modelColumnIndex = table.convertColumnIndexToModel(column);
                ItemPropertiesTableModel<Host> model = (ItemPropertiesTableModel<Host>) OperationStatusDialog.this.table.getModel();
                return model.getProperties().get(modelColumnIndex).isValueValid(value);
            }
        });
    }

    @Inject
    public void setPropertiesStore(PropertiesStore propertiesStore) {
        this.propertiesStore = propertiesStore;
        // The table needs the store too, because init restores the saved column state from it.
        table.setPropertiesStore(propertiesStore);
    }

    @Inject
    public void setInstallations(PolicyBasedInstallations installations) {
        this.installations = installations;
    }

    @Inject
    public void setDomainManager(DomainManager domainManager) {
        this.domainManager = domainManager;
    }

    @Inject
    public void setMibManager(MibManager mibManager) {
        this.mibManager = mibManager;
    }

    @Inject
    public void setGuiManager(FspmcGUIManager guiManager) {
        this.guiManager = guiManager;
    }

    @Inject
    public void setPolicyChangeNotifier(PolicyChangeNotifier policyChangeNotifier) {
        this.policyChangeNotifier = policyChangeNotifier;
    }

    @Inject
    public void setDomainRenderingCustomizer(DomainRenderingCustomizer domainRenderingCustomizer) {
        this.domainRenderingCustomizer = domainRenderingCustomizer;
    }

    @Override
    protected FTable getTable() {
        return table;
    }

    @Override
    protected FScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public void init() {
        super.init();

        // Saved column layout and sorting are restored under a fixed key, so all operation status
        // windows share one layout.
        table.restoreUiState(propertiesStore, "fsa.ui.installation.status.hostsTable");

        table.setTableObjectRenderingCustomizer(domainRenderingCustomizer);
        HostAsLinkMouseListener hostAsLinkMouseListener = new HostAsLinkMouseListener();
        table.addMouseListener(hostAsLinkMouseListener);
        table.addMouseMotionListener(hostAsLinkMouseListener);

        domainManager.addDomainTreeListener(domainStructureWatcher);
        domainManager.addHostConnectionStatusListener(hostConnectionStatusWatcher);
        policyChangeNotifier.addPolicyChangeListener(policyChangeListener);

        update();
    }

    @Override
    public void dispose() {
        super.dispose();

        // Removing the three listeners stops further refreshes from reaching a disposed window.
        domainManager.removeDomainTreeListener(domainStructureWatcher);
        domainManager.removeHostConnectionStatusListener(hostConnectionStatusWatcher);
        policyChangeNotifier.removePolicyChangeListener(policyChangeListener);
    }

    private void update() {
        try {
            // The operation id comes from the URI; a URI whose scheme-specific part is "42" asks
            // for operation 42. A non-numeric part raises NumberFormatException, which is not
            // caught here.
            operationStatus = installations.getOperationStatusOnHosts(Long.parseLong(getUri().getSchemeSpecificPart()));
            // The builder turns the operation info into a readable name and resolves the start
            // domain through domainManager; both are used below.
            OperationNameBuilder name = OperationNameBuilder.operation(domainManager, mibManager)
                    .appliedToProduct(operationStatus.getOperationStatusInfo().getTargetProductVersion())
                    .ofType(operationStatus.getOperationStatusInfo().getOperationType())
                    .startedOn(operationStatus.getOperationStatusInfo().getStartDomainId())
                    .forProduct(operationStatus.getOperationStatusInfo().getProductOid(),
                            operationStatus.getOperationStatusInfo().getProductNameDefault(),
                            operationStatus.getOperationStatusInfo().getProductVersion())
                    .withInstallationPackage(operationStatus.getOperationStatusInfo().getPackageName());
            // Without a start domain there are no hosts to list, so the window closes instead of
            // showing an empty table.
            if (name.getStartDomain() != null) {
                setHeading(name.getName());
                // After filling, each row's status is looked up from operationStatus, which was
                // replaced just above.
                table.fill(name.getStartDomain().getDescendantHosts(null));
            } else {
                dispose();
            }
        } catch (OperationNotFoundException e) {
            // An operation that can no longer be found also closes the window.
            dispose();
        }
    }

    private void updateInEdt() {
        // Listener callbacks go through this so that the heading and table are changed on the
        // event dispatch thread.
        EventQueueUtilities.invokeInEdt(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    private final class DomainTreeWatcher extends DomainTreeAdapter {
        @Override
        public void domainTreeChanged() {
            updateInEdt();
        }
    }

    private final class HostConnectionStatusWatcher implements HostConnectionStatusListener {
        @Override
        public void hostConnectionStatusChanged(HostConnectionStatusEvent event) {
            // An event that names no hosts is ignored, which avoids fetching the status again when
            // no host changed.
            if (!event.getHosts().isEmpty()) {
                updateInEdt();
            }
        }
    }

    private final class LeafValueChangeWatcher extends PolicyChangeAdapter {
        @Override
        public void policyChanged() {
            updateInEdt();
        }
    }

    /**
     * Two columns, both keyed by Host: the host itself and its operation result for the current
     * operationStatus.
     */
    private final class OperationStatusTable extends ItemsTable<Host> {

        private static final String HOST_PROPERTY_ID = "host";
        private static final String STATUS_PROPERTY_ID = "status";

        private OperationStatusTable() {
            super("hostsTable", Arrays.<AbstractItemProperty<Host>>asList(new ItemItselfItemProperty(ResourceUtils.getResourceString("host"), HOST_PROPERTY_ID),
                    new AbstractItemProperty<Host>(ResourceUtils.getResourceString("status"), STATUS_PROPERTY_ID) {

                        @Override
                        public HostOperationStatus getValue(Host host) {
                            // The result is looked up by host id in the current operationStatus;
                            // it is null when the operation has no entry for this host yet.
                            return operationStatus.getHostOperationStatus(LongUtils.asLong(host.getId()));
                        }

                        @Override
                        public boolean isValueValid(Object value) {
                            if (value == null) {
                                return true;
                            } else if (value instanceof HostOperationStatus) {
                                final HostOperationStatus status = (HostOperationStatus) value;
                                return status.isSuccessful() || !status.isApplicable();
                            } else {
                                return false;
                            }
                        }

                        @Override
                        public String getVisualValueRepresentation(Host host) {
                            HostOperationStatus hostOperationStatus = getValue(host);
                            // An operation that is not yet distributed and has no result for the
                            // host shows the "to be started" text. Otherwise the message is chosen
                            // from the result, even when it is null.
                            if (!operationStatus.getOperationStatusInfo().isDistributed() && hostOperationStatus == null) {
                                return OperationStatusMessages.getUndistributedOperationStatusMessage();
                            } else {
                                return OperationStatusMessages.getStartedOperationStatusMessage(host, hostOperationStatus, mibManager);
                            }
                        }
                    }));
        }

        @Override
        public int getMaxDataWidth(int columnIndex) {
            TableColumn currentColumn = getColumnModel().getColumn(columnIndex);
            if (STATUS_PROPERTY_ID.equals(currentColumn.getIdentifier())) {
                return getMaxDataWidthForStatusColumn(currentColumn);
            } else {
                return super.getMaxDataWidth(columnIndex);
            }
        }

        private int getMaxDataWidthForStatusColumn(TableColumn statusColumn) {
            // The column's own renderer is used if it has one; otherwise the table's default for
            // the column class, which is the validity-aware renderer set in the constructor.
            TableCellRenderer cellRenderer = statusColumn.getCellRenderer();
            if (cellRenderer == null) {
                cellRenderer = getDefaultRenderer(getColumnClass(statusColumn.getModelIndex()));
            }
            int maxColumnWidth = 0;
            // Renderers and getValueAt take view column indexes.
            int statusViewColumn = convertColumnIndexToView(statusColumn.getModelIndex());
            // Status text is derived from the host, so each row's host is read from the host
            // column. getColumnIndex throws IllegalArgumentException if no column has that
            // identifier.
            int hostViewColumn = getColumnModel().getColumnIndex(HOST_PROPERTY_ID);
            // The header's preferred width is the starting maximum, so the column is never
            // narrower than its header.
            TableCellRenderer columnRenderer = statusColumn.getHeaderRenderer();
            if (columnRenderer == null && tableHeader != null) {
                columnRenderer = tableHeader.getDefaultRenderer();
            }
            if (columnRenderer != null) {
                Component columnRendererComponent =
                        columnRenderer.getTableCellRendererComponent(this, statusColumn.getHeaderValue(), false, false, 0, statusViewColumn);
                maxColumnWidth = columnRendererComponent.getPreferredSize().width;
            }

            // Each host's message is rendered and the widest one wins. For example, a header of 60
            // pixels with messages of 80 and 120 pixels gives 120.
            ItemProperty<Host> statusProperty = getStatusTableProperty();
            int rowCount = getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Object value = getValueAt(i, hostViewColumn);
                // Rows whose host cell is null are skipped.
                if (value != null) {
                    Component component = cellRenderer.getTableCellRendererComponent(this, statusProperty.getVisualValueRepresentation((Host) value), false, false, i, statusViewColumn);
                    int prefWidth = component.getPreferredSize().width;

                    if (maxColumnWidth < prefWidth) {
                        maxColumnWidth = prefWidth;
                    }
                }
            }
            return maxColumnWidth;
        }

        private ItemProperty<Host> getStatusTableProperty() {
            for (ItemProperty<Host> property : getModel().getProperties()) {
                if (STATUS_PROPERTY_ID.equals(property.getId())) {
                    return property;
                }
            }
            // Null is returned when no property has the status id.
            return null;
        }
    }

    private final class HostAsLinkMouseListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent event) {
            int rowIndex = table.rowAtPoint(event.getPoint());
            if (rowIndex >= 0) {
                Host host = table.getModel().getItem(rowIndex);
                int columnIndex = table.columnAtPoint(event.getPoint());
                // Only presses in view column 0 select the host, and the host is then shown as
                // selected in the GUI manager.
                if (columnIndex == 0) {
                    guiManager.setSelectedDomains(Collections.singleton(host));
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            updateCursor(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving the table is the only place the cursor goes back to the default;
            // updateCursor only ever switches to the hand cursor.
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            updateCursor(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            updateCursor(e);
        }

        private void updateCursor(MouseEvent event) {
            int rowIndex = table.rowAtPoint(event.getPoint());
            if (rowIndex >= 0) {
                int columnIndex = table.columnAtPoint(event.getPoint());
                if (columnIndex == 0) {
                    table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }
        }
    }
}
