/*
 * Shows the security levels as a policy table whose rows are added and changed only through
 * SecurityLevelWizard, never by in-cell editing. Adding proposes an id derived from the last row
 * and passes all current ids and names for duplicate checks. Editing passes the same lists without
 * the edited row. A left double click opens the edit wizard unless the session is read-only. The
 * default security level is read from the product MIB and handed to the wizard, and clearing the
 * table also clears that setting.
 */
package com.telteno.fsavns.securitylevel.editor;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.InternetShieldContext;
import com.telteno.fsavns.securitylevel.wizard.SecurityLevelWizard;
import com.telteno.fspm.policy.PolicyTableRow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SecurityLevelsEditor extends TableEditor {

    /**
     * Created once through the overridable factory below. It supplies the product OID and the
     * default security level OID that clearTable and getDefaultSecurityLevelNode use.
     */
    private final FirewallProductContext productContext = createFirewallProductContext();

    @Override
    public void init() {
        super.init();

        addMouseListener();

        getTableComponent().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    }

    @Override
    protected void showRestrictionEditor() {
        // There are no editable cells in this table.
    }

    protected FirewallProductContext createFirewallProductContext() {
        return new InternetShieldContext(fspmc);
    }

    @Override
    protected PolicyTableModel createTableModel() {
        return new SecurityLevelsPolicyTableModel(fspmc, this);
    }

    @Override
    protected void addRowActionPerformed() {
        // This id is only a proposal: for a new level the wizard leaves the id field editable and
        // checks the final value against the existing ids.
        String id = createNewId();

        SecurityLevelWizard wizard = createWizard();

        // A null excludeRow keeps every row in the duplicate lists, where index 0 gives ids and
        // index 1 gives names. A null rowToEdit tells the wizard this is a new level.
        wizard.start(getExistingSecurityLevelsFieldValues(null, 0), getExistingSecurityLevelsFieldValues(null, 1), this.getDefaultSecurityLevel(), null, id, getTableMibNode(), getMibVersion());
        if (wizard.isFinished()) {
            // fillRow writes columns 0 to 7 into the getRowDefaults() array, so any further
            // columns keep their defaults.
            addRow(new PolicyTableRow(wizard.fillRow(this.getRowDefaults())));
        }
    }

    /**
     * Walks the last row's id (column 0) from the left. At each position it takes the next
     * character and stops if that is a letter or digit; otherwise it copies the original character
     * and moves on. If the whole id gets copied, '0' is appended. So "a1" gives "b", "z9" gives
     * "z90", and an empty table gives "0".
     */
    private String createNewId() {
        StringBuilder idBuilder = new StringBuilder();

        List<PolicyTableRow> rows = getPolicyTable().getRows();
        if (!rows.isEmpty()) {
            /* Construct a new id that is different from the last row. */
            String lastId = (String) rows.get(rows.size() - 1).getValues().get(0);
            while (idBuilder.length() == 0 ||
                    (idBuilder.length() <= lastId.length() && idBuilder.toString().equals(lastId.substring(0, idBuilder.length()))))
            {
                // This string is a prefix of last id. Let's create a different one.
                if (idBuilder.length() < lastId.length()) {
                    // Append next best character and stop the cycle.
                    char c = lastId.charAt(idBuilder.length());
                    ++c;
                    // For example, 'z' becomes '{' and '9' becomes ':', which fail this test, so
                    // the original character is copied and the next position is tried.
                    if (Character.isLetterOrDigit(c)) {
                        idBuilder.append(c);
                    } else {
                        // Use same character we use for the last id.
                        idBuilder.append(lastId.charAt(idBuilder.length()));
                    }
                } else {
                    // Append instead the '0' character.
                    idBuilder.append('0');
                }
            }
        } else {
            idBuilder.append('0');
        }
        return idBuilder.toString();
    }

    @Override
    protected void editCellActionPerformed() {
        PolicyTableRow oldRow = getSelectedRow();
        String id = (String) oldRow.getValues().get(0);
        SecurityLevelWizard securityLevelWizard = createWizard();
        // The edited row is excluded by reference, so it can keep its own id and name without a
        // duplicate error.
        securityLevelWizard.start(getExistingSecurityLevelsFieldValues(oldRow, 0), getExistingSecurityLevelsFieldValues(oldRow, 1), this.getDefaultSecurityLevel(), oldRow, id, getTableMibNode(), getMibVersion());
        if (securityLevelWizard.isFinished()) {
            // fillRow takes columns 3, 4 and 6 from the row defaults rather than from the old row.
            replaceRow(oldRow, new PolicyTableRow(securityLevelWizard.fillRow(oldRow.valuesToArray())));
        }
    }

    private SecurityLevelWizard createWizard() {
        return new SecurityLevelWizard(fspmc.getGuiManager(), getEditingSession(), isAvMode(), getRowDefaults());
    }

    private boolean isAvMode() {
        // In AV mode the wizard leaves out the filtering mode page.
        return !fspmc.getGuiManager().isAdvancedGuiMode();
    }

    /**
     * Returns null when the product has no such leaf at the current MIB version. The wizard
     * compares this value with the entered id.
     */
    String getDefaultSecurityLevel() {
        MIBLeaf defaultSecurityLevelNode = getDefaultSecurityLevelNode();
        if (defaultSecurityLevelNode == null) {
            return null;
        }
        return getEditingSession().getPolicies().getLeafSetting(defaultSecurityLevelNode);
    }

    /**
     * Returns null, not an empty list, when the table has no rows. The description page turns null
     * into an empty set.
     */
    private List<String> getExistingSecurityLevelsFieldValues(PolicyTableRow excludeRow, int fieldIndex) {
        List<String> result = null;
        List<PolicyTableRow> rows = getPolicyTable().getRows();
        if (rows.size() > 0) {
            result = new ArrayList<>();
            for (PolicyTableRow row : rows) {
                if (row != excludeRow) {
                    result.add(row.getValues().get(fieldIndex));
                }
            }
        }
        return result;
    }

    private void addMouseListener() {
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            final JTable table = getTableComponent();
            final PolicyTableModel policyTableModel = (PolicyTableModel)table.getModel();
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    if (getDomain() != null) {
                        Point point = event.getPoint();
                        int row = table.rowAtPoint(point);
                        int column = table.columnAtPoint(point);
                        // Leaf index 7 is the column SecurityLevelsPolicyTableModel renders as a
                        // toggle, and the wizard stores the enabled value there.
                        int leafIndexForColumn = policyTableModel.getLeafIndexForColumn(column);
                        Rectangle cellRect = table.getCellRect(row, column, true);
                        if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2) {
                            // A double click on the enabled toggle itself does not open the wizard.
                            if (leafIndexForColumn != 7 || !isInRendererComponent(point, cellRect, row, column)) {
                                editCellActionPerformed();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Treats the renderer as centred in the cell at its preferred size and tests whether the point
     * lies in that box, edges included. Example: a cell at x=100 with width 60 has centerX 130, so
     * a preferred width of 20 accepts x from 120 to 140.
     */
    private boolean isInRendererComponent(Point point, Rectangle cellRect, int row, int column) {
        int x = cellRect.x;
        int y = cellRect.y;
        int w = cellRect.width;
        int h = cellRect.height;
        JTable table = getTableComponent();
        TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
        Component component = table.prepareRenderer(cellRenderer, row, column);
        Dimension prefSize = component.getPreferredSize();
        int centerX = x + w / 2;
        int centerY = y + h / 2;
        int halfPrefWidth = prefSize.width / 2;
        int halfPrefHeight = prefSize.height / 2;
        int pointX = point.x;
        int pointY = point.y;
        return pointX >= (centerX - halfPrefWidth)
                && pointX <= (centerX + halfPrefWidth)
                && pointY >= (centerY - halfPrefHeight)
                && pointY <= (centerY + halfPrefHeight);
    }

    // This one will be empty because custom cell editor shows up on cell's editing start.
    @Override
    protected TableCellEditor getCellEditor(int column) {
        return null;
    }

    @Override
    protected void clearTable() {
        super.clearTable();
        // The default security level is not part of the table rows, so it is cleared separately
        // for this domain, but only when the product defines its OID.
        if (productContext.getDefaultSecurityLevelOid() != null) {
            getPolicies().clear(getDomainId(), productContext.getDefaultSecurityLevelOid());
        }
    }

    /**
     * Returns null when the product MIB is not available, the product has no default OID, or the
     * node at the session's MIB version is not a leaf.
     */
    private MIBLeaf getDefaultSecurityLevelNode() {
        MIB mib = fspmc.getMibManager().getMib(productContext.getProductOid());
        if (mib != null) {
            if (productContext.getDefaultSecurityLevelOid() != null) {
                int mibVersion = getEditingSession().getMibVersion();
                MIBNode node = mib.getNode(productContext.getDefaultSecurityLevelOid(), mibVersion);
                if (node instanceof MIBLeaf) {
                    return (MIBLeaf) node;
                }
            }
        }
        return null;
    }
}
