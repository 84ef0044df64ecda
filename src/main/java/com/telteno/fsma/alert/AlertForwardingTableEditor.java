/*
 * Builds the Swing grid editor for alert forwarding rules. Each row is a severity, column 0 shows
 * it, and each further column is an agent whose cell is off (null) or on with an optional
 * parameter string. Mouse clicks on a cell's checkbox or icon part, SPACE, Enter and F2 go through
 * toggleState and showParamDialog. Both convert the view column to a model index and write through
 * the model. Renderers and the address dialog are created lazily and reused, and isInRenderer
 * needs the agent renderer that getCellRenderer handed out.
 */
package com.telteno.fsma.alert;

import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsa.policy.editors.TableEditorComponent;
import com.telteno.fspmc.ui.hostmessage.alert.AlertRenderingCustomizer;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class AlertForwardingTableEditor extends TableEditor {
    private SeverityTableCellRenderer severityCellRenderer = null;
    /**
     * One renderer shared by all agent columns; isInRenderer lays it out per cell to hit-test
     * clicks, so it must be the same instance getCellRenderer returns.
     */
    private AlertForwardingTableCellRenderer alertForwardingTableCellRenderer = null;
    /**
     * Created on first need and reused for later edits; its read-only flag is read from the
     * session only at creation time.
     */
    private AddressDialog addressDialog = null;

    /**
     * Column count seen at the last columnModelUpdateNeeded call; -1 means no call yet and forces
     * the first rebuild.
     */
    private int previousColumnCount = -1;

    protected PolicyTableModel createTableModel() {
        return new AlertForwardingTableModel(fspmc, this);
    }

    protected void setupColumnModel() {
        super.setupColumnModel();

        JTable table = getTableComponent();
        AlertForwardingTableModel model = getAFTModel();
        TableColumnModel columnModel = table.getColumnModel();

        // Widens the severity column to fit its labels: a label wider than the current width sets
        // it to that label plus 23 pixels, so later labels compare against the padded value; from
        // 60 with labels of 80 and 95, 80 gives 103 and 95 leaves 103.
        TableColumn column = columnModel.getColumn(0);
        FontMetrics fm = table.getFontMetrics(table.getFont());
        int preferredWidth = column.getPreferredWidth();
        for (int i = model.getRowCount(); --i >= 0;) {
            int stringWidth = fm.stringWidth(model.getValueAt(i, 0).toString());
            if (stringWidth > preferredWidth) {
                preferredWidth = stringWidth + 23;
            }
        }
        column.setPreferredWidth(preferredWidth);

        // Hide the "1.1" and "2.4" agent columns from the view
        hideColumn(model, columnModel, "1.1");
        hideColumn(model, columnModel, "2.4");
    }

    /**
     * Removes the column from the view's column model only, so the table model still reports it;
     * the column looked up is the sub-OID's list position plus one for severity, and an absent
     * sub-OID is ignored.
     */
    private void hideColumn(AlertForwardingTableModel model, TableColumnModel columnModel, String subOid) {
        int columnIndex = model.getAgentSubOids().indexOf(subOid);
        if (columnIndex != -1) {
            TableColumn column = columnModel.getColumn(columnIndex + 1);
            columnModel.removeColumn(column);
        }
    }

    protected boolean columnModelUpdateNeeded() {
        // Also rebuild the column model when the number of columns changes.
        int columnCount = getModel().getColumnCount();
        // With six agents plus severity the first call returns true (7 against -1); a later setup
        // that finds five visible agents gives 6 against 7 and forces another rebuild.
        boolean columnCountChanged = previousColumnCount == -1 || columnCount != previousColumnCount;
        previousColumnCount = columnCount;

        return super.columnModelUpdateNeeded() || columnCountChanged;
    }

    protected void initComponent() {
        super.initComponent();

        final JTable table = getTableComponent();

        // Use following mouse listener to change default mouse event processing.
        table.addMouseListener(new MouseAdapter() {
            // Only left clicks on a view column above 0 while a domain is set are handled;
            // renderer part 0 toggles the cell unless the session is read-only, and any click not
            // taken by that test opens the dialog if it hits part 1.
            public void mousePressed(MouseEvent event) {
                if (getDomain() != null && event.getButton() == MouseEvent.BUTTON1) {
                    JTable table = getTableComponent();
                    Point point = event.getPoint();
                    int column = table.columnAtPoint(point);
                    if (column > 0) {
                        // Otherwise it may be a click at severity.
                        int row = table.rowAtPoint(point);
                        if (!fspmc.getSessionManager().isReadOnlyMode() && isInRenderer(point, row, column, 0)) {
                            toggleState(row, column);
                        } else if (isInRenderer(point, row, column, 1)) {
                            // Click over address dialogue icon
                            showParamDialog(row, column);
                        }
                    }
                }
            }
        });

        // The row height of the table must be big enough to show all icons.

        // Detect maximal icon height
        int maxRowHeight = Math.max(AlertRenderingCustomizer.alertRenderingCustomizer().getMaxIconHeight(), FTableCellRenderer.getSharedInstance().getTableCellRendererComponent(table, "text",
                false, false, 0, 0).getPreferredSize().height);
        // and set row height with additional vertical gaps
        table.setRowHeight(maxRowHeight + table.getRowMargin() + 2);

        ((TableEditorComponent) component).makeTableFitEditor(5);

        // "SPACE" toggles the state of the selected cell.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            // Registered only outside read-only mode; the row is the selection's anchor index and
            // toggleState maps the selected view column to the model column.
            table.registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JTable table = getTableComponent();
                    int column = table.getSelectedColumn();
                    if (column > 0) {
                        toggleState(table.getSelectionModel().getAnchorSelectionIndex(), column);
                    }
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), JComponent.WHEN_FOCUSED);
        }
        // "Enter" and "F2" open the parameter dialog of the selected cell.
        // If the target column of the table does not have settings (no dialog)
        // nothing will happen.

        ActionListener editAction = new ActionListener() {
            // Acts only on an enabled (non-null) cell of an agent column that has parameters;
            // these checks use the selected column as it stands in the view.
            public void actionPerformed(ActionEvent e) {
                JTable table = getTableComponent();
                int column = table.getSelectedColumn();
                int row = table.getSelectedRow();
                AlertForwardingTableModel model = getAFTModel();
                if (column > 0 && model.getValueAt(row, column) != null && model.isDialogNeededForColumn(column)) {
                    showParamDialog(row, column);
                }
            }
        };

        table.registerKeyboardAction(editAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(editAction, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), JComponent.WHEN_FOCUSED);

        component.setComponentVisible(3, false);
        component.setComponentVisible(4, false);
    }

    // Checks if the point is within the renderer area.

    private boolean isInRenderer(Point point, int row, int column, int rendererPart) {
        // Prepares the renderer for this cell, sizes it to the cell rectangle and lays it out so
        // its part bounds are current; those bounds are relative to the renderer, so they are
        // shifted by the cell origin before testing the table-coordinate point.
        JTable table = getTableComponent();
        Rectangle cellRect = table.getCellRect(row, column, false);
        JComponent component = (JComponent) table.prepareRenderer(alertForwardingTableCellRenderer, row, column);
        component.setSize(cellRect.width, cellRect.height);
        component.doLayout();
        Rectangle checkBoxBounds = alertForwardingTableCellRenderer.getComponentBounds(rendererPart);
        checkBoxBounds.translate(cellRect.x, cellRect.y);
        return checkBoxBounds.contains(point);
    }

    // Toggle enabled state and sets default parameters for the new rule.

    private void toggleState(int row, int column) {
        // Converting the view column keeps hidden columns from shifting which rule is changed.
        column = getTableComponent().getColumnModel().getColumn(column).getModelIndex();
        AlertForwardingTableModel model = getAFTModel();
        // Null means the agent is off for this row; enabling stores "" (on, no parameter) or the
        // dialog's text, and a declined confirmation leaves the value unchanged.
        if (model.getValueAt(row, column) == null) {
            // Enable state.
            if (!model.needConfirmation(row, column) || fspmc.getGuiManager().userConfirmed(model.getConfirmation(row, column))) {
                // Default parameter settings for the new rule:
                String agentParams = "";
                if (model.isDialogNeededForColumn(column)) {
                    if (addressDialog == null) {
                        addressDialog = new AddressDialog(fspmc, fspmc.getSessionManager().isReadOnlyMode());
                    }
                    // Cancelling the dialog returns before setValueAt and updateEditRemoveState,
                    // so the cell stays off.
                    if (!addressDialog.editParams(agentParams, model.isEmail(column))) {
                        return;
                    }
                    agentParams = addressDialog.getParams();
                }
                model.setValueAt(agentParams, row, column);
            }
        } else {
            model.setValueAt(null, row, column); // Turn off state.
        }
        updateEditRemoveState();
    }

    // Clicked on the param icon, call a dialog to set params.

    private void showParamDialog(int row, int column) {
        column = getTableComponent().getColumnModel().getColumn(column).getModelIndex();
        AlertForwardingTableModel model = getAFTModel();
        // Columns without parameters and disabled cells do nothing; the dialog starts from the
        // stored parameter and a cancel leaves the model untouched.
        if (model.isDialogNeededForColumn(column)) {
            String agentParams = (String) model.getValueAt(row, column);
            if (agentParams != null) { // Only for enabled column.
                if (addressDialog == null) {
                    addressDialog = new AddressDialog(fspmc, fspmc.getSessionManager().isReadOnlyMode());
                }
                if (addressDialog.editParams(agentParams, model.isEmail(column))) {
                    model.setValueAt(addressDialog.getParams(), row, column);
                    updateEditRemoveState();
                }
            }
        }
    }

    protected TableCellRenderer getCellRenderer(int columnNodeIndex) {
        // Column node 0 gets the severity renderer; every other column gets the one shared agent
        // renderer.
        if (columnNodeIndex == 0) {
            if (severityCellRenderer == null) {
                severityCellRenderer = new SeverityTableCellRenderer(this);
            }
            return severityCellRenderer;
        }

        if (alertForwardingTableCellRenderer == null) {
            alertForwardingTableCellRenderer = new AlertForwardingTableCellRenderer(this);
        }
        return alertForwardingTableCellRenderer;
    }

    protected TableCellEditor getCellEditor(int column) {
        // Returns null for every column, so this class supplies no cell editor; here values change
        // through toggleState and showParamDialog.
        return null;
    }

    AlertForwardingTableModel getAFTModel() {
        // The cast holds because createTableModel builds an AlertForwardingTableModel.
        return (AlertForwardingTableModel) getModel();
    }
}
