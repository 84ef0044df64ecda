/*
 * Tool window that lists domains next to their value and lock state for one OID, which it takes
 * from the window URI. The constructor builds the table and scroll pane, and the injected setters
 * then supply the managers. After that, init() restores the saved filter, sets the heading, wires
 * the model and renderers and registers listeners, and show() fits the columns to their data.
 * Domain tree, host connection and policy change events refresh the model and refit columns until
 * dispose() unregisters them. A click on a row either selects its domain or locates the OID for
 * it.
 */
package com.telteno.fspmc.ui.domainvalues;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.awt.EmptyListSelectionModel;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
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
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.toolwindows.AbstractToolWindow;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class DomainPolicyValuesDialog extends AbstractToolWindow {

    /**
     * The OID becomes the scheme-specific part of the URI, which the constructor reads back into
     * the oid field. A URISyntaxException is rethrown unchecked so callers need not handle it.
     */
    public static URI createUri(final String oid) {
        try {
            return new URI("domain-policy-values", oid, null);
        }
        catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * OID whose per-domain values are shown. It is used for the heading and passed to locateOid
     * when a value or lock cell is clicked.
     */
    private final String oid;

    /**
     * Mirrors the checkbox and the stored property fsa.ui.domainValues.showOverriddenOnly. It is
     * pushed to the table model on every change.
     */
    private boolean showOverriddenOnly;

    private final DomainPolicyValuesTableModel tableModel;

    private final FTable table;
    private final FScrollPane scrollPane;
    private final FCheckBox showOverriddenOnlyCheckBox =
            new FCheckBox(ResourceUtils.getResourceString("showOverriddenOnly"));

    /**
     * The listeners are kept in fields so that dispose() can remove the same instances that
     * createEventBindings() registered.
     */
    private final DomainTreeWatcher domainStructureWatcher = new DomainTreeWatcher();
    private final HostConnectionStatusWatcher hostConnectionStatusWatcher =
            new HostConnectionStatusWatcher();
    private final PolicyChangeListener policyChangeListener =
            new LeafValueChangeWatcher();

    /**
     * Filled by the injected setters after construction. init() and the listeners use these
     * fields, so every setter must have run before init().
     */
    private PropertiesStore propertiesStore;
    private MibManager mibManager;
    private GUIManagerPrv guiManager;
    private DomainManager domainManager;
    private PolicyChangeNotifier policyChangeNotifier;
    private DomainRenderingCustomizer domainRenderingCustomizer;

    @Inject
    public DomainPolicyValuesDialog(final Component owner,
                                    final URI uri,
                                    final DomainPolicyValuesTableModel tableModel)
    {
        super("domainValuesDialog", owner,
               ResourceUtils.getResourceString("caption"), uri);
        this.oid = uri.getSchemeSpecificPart();
        this.tableModel = tableModel;

        this.table = new FTable();
        // The table is also given an empty selection model in initTable(). Together these make it
        // a click target only, never a focus or selection holder.
        this.table.setFocusable(false);

        this.scrollPane = new FScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        // The filter checkbox joins the window's buttons, and the borderless scroll pane becomes
        // the window content.
        insertAdditionalButton(showOverriddenOnlyCheckBox, true);
        insertContent(null, scrollPane);
    }

    @Inject
    public void setPropertiesStore(PropertiesStore propertiesStore) {
        this.propertiesStore = propertiesStore;
        table.setPropertiesStore(propertiesStore);
    }

    @Inject
    public void setMibManager(MibManager mibManager) {
        this.mibManager = mibManager;
    }

    @Inject
    public void setGuiManager(final GUIManagerPrv guiManager) {
        this.guiManager = guiManager;
    }

    @Inject
    public void setDomainManager(final DomainManager domainManager) {
        this.domainManager = domainManager;
    }

    @Inject
    public void setPolicyChangeNotifier(final PolicyChangeNotifier policyChangeNotifier) {
        this.policyChangeNotifier = policyChangeNotifier;
    }

    @Inject
    public void setDomainRenderingCustomizer(final DomainRenderingCustomizer domainRenderingCustomizer) {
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
        // The superclass is initialised before this window's own setup.
        super.init();

        // The filter is set on the model before the table is attached. The first build of rows in
        // setShowOverriddenOnly therefore already applies the saved choice.
        showOverriddenOnly = propertiesStore.getBooleanProperty("fsa.ui.domainValues.showOverriddenOnly");
        showOverriddenOnlyCheckBox.setSelected(showOverriddenOnly);
        tableModel.setShowOverriddenOnly(showOverriddenOnly);

        initHeading();
        initTable();
        // Listeners are registered last, once the model and renderers are in place, so any change
        // event updates a fully configured table.
        createEventBindings();
    }

    /**
     * Takes the heading from the MIB node name at the last version in which the OID exists. If
     * there is no MIB, or the OID never existed (version -1), the heading stays unchanged.
     */
    private void initHeading() {
        final MIB mib = mibManager.getMib(oid);
        if (mib == null) {
            return;
        }
        final int mibVersion = mib.getLastVersionOfExistence(oid);
        if (mibVersion == -1) {
            return;
        }
        final MIBNode node = mib.getNode(oid, mibVersion);
        setHeading(node.getName());
    }

    private void initTable() {
        table.setModel(tableModel);
        // Row height is made to fit the tallest domain tree icon, because column 0 renders domains
        // through the rendering customizer.
        table.setRowHeightToFitIcon(DomainRenderingCustomizer.getDomainTreeMaxIconHeight());
        table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        table.setShowGrid(false);
        // No header is shown; the model's column names are all empty.
        table.setTableHeader(null);
        table.setSelectionModel(EmptyListSelectionModel.emptyListSelectionModel());
        table.setRequestFocusEnabled(false);
        table.setTableObjectRenderingCustomizer(domainRenderingCustomizer);

        // One renderer serves columns 0 and 1. The lock icon column 2 keeps the table's default
        // renderer.
        final DomainPolicyValueCellRenderer renderer = new DomainPolicyValueCellRenderer(tableModel);

        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(0).setCellRenderer(renderer);
        columnModel.getColumn(1).setCellRenderer(renderer);
    }

    private void createEventBindings() {
        showOverriddenOnlyCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                showOverriddenOnly = showOverriddenOnlyCheckBox.isSelected();
                tableModel.setShowOverriddenOnly(showOverriddenOnly);
                propertiesStore.setBooleanProperty("fsa.ui.domainValues.showOverriddenOnly", showOverriddenOnly);
                updateColumnWidths();
            }
        });

        // Clicks are handled here, since rows cannot be selected. A point outside any row gives -1
        // and is ignored. Column 0 selects that domain in the main GUI, and any other column asks
        // the GUI to locate this OID for the clicked domain.
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(final MouseEvent event) {
                final int rowIndex = table.rowAtPoint(event.getPoint());
                if (rowIndex >= 0) {
                    final Domain domain = tableModel.getDomain(rowIndex);
                    final int columnIndex = table.columnAtPoint(event.getPoint());
                    if (columnIndex == 0) {
                        guiManager.setSelectedDomains(Collections.singleton(domain));
                    }
                    else {
                        guiManager.locateOid(domain, oid, -1, false);
                    }
                }
            }
        });

        domainManager.addDomainTreeListener(domainStructureWatcher);
        domainManager.addHostConnectionStatusListener(hostConnectionStatusWatcher);
        policyChangeNotifier.addPolicyChangeListener(policyChangeListener);
    }

    @Override
    public void show() {
        // Auto-resize is off while each column is fitted to its data, before the window is shown.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int i = 0; i < table.getModel().getColumnCount(); ++i) {
            initColumnWidth(i);
        }
        super.show();
    }

    /**
     * Columns 0 and 1 may range from 80 to 400 pixels, and the lock column and any later column
     * from 40 to 80.
     */
    private int getMinColumnWidth(final int columnIndex) {
        return (columnIndex >= 2) ? 40 : 80;
    }

    private int getMaxColumnWidth(final int columnIndex) {
        return (columnIndex >= 2) ? 80 : 400;
    }

    /**
     * The width is the widest cell plus twice the intercell spacing. Only widths above 200 are
     * capped and set as both width and maximum; narrower results only set the maximum. Example:
     * column 0 with data 500 wide and spacing 1 gives 502, which is capped to 400. Column 2 at 30
     * gives 32, which becomes its maximum.
     */
    private void initColumnWidth(final int columnIndex) {
        final TableColumn column = table.getColumnModel().getColumn(columnIndex);
        int width = table.getMaxDataWidth(columnIndex) +
                    table.getIntercellSpacing().width * 2;
        column.setMinWidth(getMinColumnWidth(columnIndex));
        if (width > 200) {
            final int maxWidth = getMaxColumnWidth(columnIndex);
            if (width > maxWidth) {
                width = maxWidth;
            }
            column.setWidth(width);
            column.setMaxWidth(width);
        }
        else {
            column.setMaxWidth(width);
        }
        table.sizeColumnsToFit(columnIndex);
    }

    /**
     * Auto-resize is off while every column is refitted, and then set to all-columns so the table
     * redistributes leftover space. This runs after filter toggles, tree changes and policy
     * changes.
     */
    private void updateColumnWidths() {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int i = 0; i < table.getModel().getColumnCount(); ++i) {
            updateColumnWidth(i);
        }
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Refits only the domain column, because host status updates repaint only column 0 of the
     * affected rows.
     */
    private void updateFirstColumnWidth() {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        updateColumnWidth(0);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Applies the same width rule as initColumnWidth, for use after rows or values have changed.
     */
    private void updateColumnWidth(final int columnIndex) {
        final TableColumn column = table.getColumnModel().getColumn(columnIndex);
        int width = table.getMaxDataWidth(columnIndex) +
                    table.getIntercellSpacing().width * 2;
        column.setMinWidth(getMinColumnWidth(columnIndex));
        if (width > 200) {
            final int maxWidth = getMaxColumnWidth(columnIndex);
            if (width > maxWidth) {
                width = maxWidth;
            }
            column.setWidth(width);
            column.setMaxWidth(width);
        }
        else {
            column.setMaxWidth(width);
        }
        table.sizeColumnsToFit(columnIndex);
    }

    /**
     * Removing the listeners stops the managers from calling into the closed window. The model
     * then empties its row list.
     */
    public void dispose() {
        super.dispose();
        domainManager.removeDomainTreeListener(domainStructureWatcher);
        domainManager.removeHostConnectionStatusListener(hostConnectionStatusWatcher);
        policyChangeNotifier.removePolicyChangeListener(policyChangeListener);
        tableModel.dispose();
    }

    /**
     * A changed domain tree rebuilds all rows from the root and refits every column.
     */
    private final class DomainTreeWatcher extends DomainTreeAdapter {

        public void domainTreeChanged() {
            tableModel.update();
            updateColumnWidths();
        }

    }

    private final class HostConnectionStatusWatcher implements HostConnectionStatusListener {

        /**
         * An event with no hosts does nothing. Otherwise the affected rows are refreshed on the
         * event dispatch thread, and only the domain column is refitted. Hosts are passed directly
         * as domains, so the model looks up their rows by identity with the listed domains.
         */
        public void hostConnectionStatusChanged(final HostConnectionStatusEvent event) {
            final Collection<Host> hosts = event.getHosts();
            if (hosts.isEmpty()) {
                return;
            }
            EventQueueUtilities.invokeInEdt(new Runnable() {
                public void run() {
                    tableModel.updateDomains(hosts);
                    updateFirstColumnWidth();
                }
            });
        }

    }

    private final class LeafValueChangeWatcher extends PolicyChangeAdapter {

        /**
         * Any policy change is queued onto the event dispatch thread. There it rebuilds the rows,
         * which also drops the cached overrides, and refits the columns.
         */
        public void policyChanged() {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    tableModel.update();
                    updateColumnWidths();
                }
            });
        }

    }

}
