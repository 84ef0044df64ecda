/*
 * Shows the hosts under the currently selected domains in a sortable table, with a label above it
 * for the total and selected host counts and help text below it. The constructor reads the page's
 * id attribute and its host-property child elements from the XML node to build the columns, then
 * restores saved table state under a key built from that id, and saveUiState writes back under the
 * same key. update gathers the descendant hosts of every selected domain, fills the table and
 * marks the page current. clear shrinks the table to its selected rows and marks it stale, so the
 * next updateIfNeeded refills it. The row selection model comes from the caller, and each change
 * to it refreshes the count label.
 */
package com.telteno.fspmc.ui.av.status;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.TableObjectRenderingCustomizer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.item.ItemItselfItemProperty;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.CommonHostsTableOperations;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.PageHeading;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactory;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Status page showing the hosts of the selected domains
 *
 * Layout:
 * +--------------------------------------------------+
 * | Page Heading                                     |
 * +--------------------------------------------------+
 * | Host count                                       |
 * +--------------------------------------------------+
 * | Hosts table                                      |
 * | ...                                              |
 * +--------------------------------------------------+
 * | Help text                                        |
 * +--------------------------------------------------+
 */
final class StatusPage extends FPanel {

    private final FspmcApi fspmc;
    private final PageHeading pageHeading;

    private final FLabel hostCountLabel                         = new FLabel();
    private final ItemsTable<Host> table;
    /**
     * Column definitions, in order: the host object itself, then one column per host-property
     * element. The same list is handed to the table and returned by getHostProperties.
     */
    private final List<ItemProperty<Host>> hostProperties;

    /**
     * Stays null when the page node has no id attribute, and the state key then ends in "null".
     */
    private String pageId                       = null;
    /**
     * False until the first update and set back to false by clear; only updateIfNeeded reads it.
     */
    private boolean upToDate                    = false;

    StatusPage(final FspmcApi fspmc,
               GuiMode ui,
               FspmcView view,
               PropertiesStore propertiesStore,
               Node statusPageNode,
               ListSelectionModel selectionModel) {
        super(new FGridBagLayout());

        // The list must exist before createHostProperties fills it and before the table is built
        // on it.
        this.hostProperties                     = new ArrayList<ItemProperty<Host>>();
        this.fspmc                              = fspmc;

        setOpaque(false);

        pageHeading                             = new PageHeading(null);

        // Must run before the table is created, because the table takes hostProperties. It must
        // also run before restoreTableState, because it sets pageId.
        createHostProperties(statusPageNode,
                             new CommonGuiModeObjectsFactory(fspmc, ui, view),
                             new HostPropertyFactoryImpl(fspmc, ui.getGuiModeDefinition()));

        // The selection model comes from the caller and can hold indexes past this table's rows.
        // The overrides drop those indexes.
        table = new ItemsTable<Host>("statusTable", hostProperties) {

            // Walks the indexes from the end, so removing entry i does not shift the ones still to
            // be checked. For example, a selection of {1, 4, 7} on a 5-row table gives {1, 4}.
            public int[] getSelectedRows() {
                IntList selectedRows = new IntList(super.getSelectedRows());
                int rowCount = getRowCount();

                int i = selectedRows.size();
                while (--i >= 0) {
                    int row = selectedRows.getInt(i);

                    if (row >= rowCount) {
                        selectedRows.remove(i);
                    }
                }

                return selectedRows.toIntArray();
            }

            public int getSelectedRow() {
                int selectedRow = super.getSelectedRow();

                // An out-of-range lead row is reported as -1, which JTable also returns when
                // nothing is selected.
                if (selectedRow >= getRowCount()) {
                    return -1;
                }

                return selectedRow;
            }

            // Counts through the filtered getSelectedRows, so this count always matches the rows
            // that method returns.
            public int getSelectedRowCount() {
                return getSelectedRows().length;
            }

        };



        // The listener sits on the shared model, so it also fires for selection changes made
        // outside this table.
        selectionModel.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                updateHostCountLabel();
            }

        });

        table.setPropertiesStore(fspmc.getSessionManager());
        table.setSelectionModel(selectionModel);
        // Keeps JTable from rebuilding its columns when the model structure changes, so the
        // columns built from hostProperties and their restored layout survive each fill.
        table.setAutoCreateColumnsFromModel(false);
        table.setSortingEnabled(true);
        // With auto-resize off, columns keep their own widths and the scroll pane scrolls
        // sideways. clickColumn relies on these widths to find a header position.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(true);
        // Rows are made tall enough for the tallest host icon the renderer can draw.
        table.setRowHeightToFitIcon(DomainRenderingCustomizer.getMaxHostIconHeight());
        table.setTableObjectRenderingCustomizer((TableObjectRenderingCustomizer) fspmc.getBeanFactory().getBean(DomainRenderingCustomizer.class));
        table.setTableOperations(createTableOperations(fspmc));
        table.requestFocus();

        FScrollPane statusTableScrollPane = new FScrollPane(table);

        add(pageHeading, FGridBagLayout.getSharedConstraints(0,
                                                             0,
                                                             1,
                                                             1,
                                                             1.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                             FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                             0,
                                                             0,
                                                             0,
                                                             0));
        add(hostCountLabel, FGridBagLayout.getSharedConstraints(0,
                                                                1,
                                                                1,
                                                                1,
                                                                0.0,
                                                                0.0,
                                                                FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                10,
                                                                16,
                                                                8,
                                                                8));
        // Only the scroll pane has a vertical weight of 1.0, so it takes all extra height while
        // the heading, count label and help text keep their preferred heights.
        add(statusTableScrollPane, FGridBagLayout.getSharedConstraints(0,
                                                                       2,
                                                                       1,
                                                                       1,
                                                                       1.0,
                                                                       1.0,
                                                                       FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                       FGridBagConstraints.Fill.GB_BOTH,
                                                                       0,
                                                                       16,
                                                                       8,
                                                                       16));
        add(new HelpText(ResourceUtils.getResourceString("help")), FGridBagLayout.getSharedConstraints(0,
                                                                                                       3,
                                                                                                       1,
                                                                                                       1,
                                                                                                       1.0,
                                                                                                       0.0,
                                                                                                       FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                                                                       FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                                                       0,
                                                                                                       16,
                                                                                                       16,
                                                                                                       16));
        // pageId has already been set by createHostProperties here, so the restore uses the same
        // key that saveUiState writes.
        restoreTableState(propertiesStore);
    }

    /**
     * Adds the fixed Host column first, then one property per host-property child, in document
     * order, using the given factories.
     */
    private void createHostProperties(Node statusPageNode,
                                      CommonGuiModeObjectsFactory objectsFactory,
                                      HostPropertyFactory hostPropertyFactory) {
        Node idNode = statusPageNode.getAttributes().getNamedItem("id");
        if (idNode != null) {
            pageId = idNode.getNodeValue();
        }

        hostProperties.add(new ItemItselfItemProperty(ResourceUtils.getResourceString("host"), "Host"));

        for (Element hostPropertyElement : DomFacade.getChildrenByName(statusPageNode, "host-property")) {
            hostProperties.add(objectsFactory.createHostProperty(hostPropertyElement, hostPropertyFactory));
        }
    }

    /**
     * Table operations act on whatever rows are selected. The count comes from the overridden
     * getSelectedRowCount, so out-of-range selection indexes are not counted.
     */
    private CommonHostsTableOperations createTableOperations(final FspmcApi fspmc) {
        return new CommonHostsTableOperations(fspmc,
                                              new CommonHostsTableOperations.HostsSource() {

            public Collection<Host> getHosts() {
                return table.getSelectedItems();
            }

            public int getHostsCount() {
                return table.getSelectedRowCount();
            }

        });
    }

    List<ItemProperty<Host>> getHostProperties() {
        return hostProperties;
    }

    void updatePageHeading(String path, String title) {
        pageHeading.updateBreadcrumbs(fspmc.getGuiManager(), path, title);
    }

    void update() {
        // The hosts of each selected domain are appended into one shared list, which then fills
        // the table in a single call.
        List<Domain> domains = fspmc.getGuiManager().getSelectedDomainsWithoutDescendants();

        List<Host> hosts = new ArrayList<Host>();

        for (Domain domain : domains) {
            domain.getDescendantHosts(hosts);
        }

        table.fill(hosts);
        // Called explicitly because the total row count changes with the fill even when the
        // selection listener does not fire.
        updateHostCountLabel();
        upToDate = true;
    }

    void updateIfNeeded() {
        if (!upToDate) {
            update();
        }
    }

    /**
     * Refills the table with only the selected hosts, so they remain and the rest drop out.
     * Clearing upToDate makes the next updateIfNeeded rebuild the full list.
     */
    void clear() {
        table.fill(table.getSelectedItems());
        upToDate = false;
    }

    private void updateHostCountLabel() {
        int totalHostsCount = table.getRowCount();
        int selectedHostsCount = table.getSelectedRowCount();

        // The message takes two arguments in this order: the total row count, then the selected
        // count.
        hostCountLabel.setText(ResourceUtils.getResourceString("hostCountLabel", new Object[] { IntegerUtils.asInteger(totalHostsCount), IntegerUtils.asInteger(selectedHostsCount)}));
    }

    private void restoreTableState(PropertiesStore propertiesStore) {
        table.restoreUiState(propertiesStore, "fsa.ui.av.status." + pageId);
    }

    void saveUiState(PropertiesStore propertiesStore) {
        table.saveUiState(propertiesStore, "fsa.ui.av.status." + pageId);
    }

    /**
     * The virtual index is used for visibility and for the column's default direction, while the
     * column-model index is what the first entry of the sorting order is compared against. If the
     * column is already the primary sort key in its default direction, nothing happens. Otherwise
     * one header click is sent.
     */
    void sortBy(String columnId) {
        FTableColumnModel tableColumnModel = (FTableColumnModel) table.getColumnModel();
        int virtualColumnIndex = tableColumnModel.getVirtualColumnIndex(columnId);
        // Made visible first so the column has a header cell to click and an index in the column
        // model.
        tableColumnModel.setColumnVisible(virtualColumnIndex, true);

        IntList sortingOrder = table.getSortingOrder();
        List<SortOrder> sortingDirections = table.getSortingDirections();
        List<SortOrder> defaultSortingDirections = table.getDefaultSortingDirections();
        int columnIndex = tableColumnModel.getColumnIndex(columnId);

        boolean isAlreadySortedAsDesired =
                sortingOrder.size() > 0 &&
                sortingOrder.getInt(0) == columnIndex &&
                sortingDirections.get(0) == defaultSortingDirections.get(virtualColumnIndex);

        if (!isAlreadySortedAsDesired) {
            clickColumn(columnId);
        }
    }

    /**
     * Finds a point 5 pixels inside the target column's header by adding up the widths of the
     * columns to its left. For example, widths of 100 and 80 before column index 2 give x = 5 +
     * 100 + 80 = 185.
     */
    private void clickColumn(String columnId) {
        TableColumnModel colModel = table.getColumnModel();
        int x = 5;
        int columnIndex = colModel.getColumnIndex(columnId);

        for (int i=0; i<columnIndex; i++) {
            x += colModel.getColumn(i).getWidth();
        }

        JTableHeader th = table.getTableHeader();
        // A single left-button MOUSE_CLICKED event is dispatched straight to the header, so the
        // header's own mouse handling runs as it would for a user click at (x, 5).
        th.dispatchEvent(new MouseEvent(th, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_MASK, x, 5, 1, false));
    }

}
