/*
 * Connects the quarantine editor panel to the policy table of quarantine actions. On start it
 * loads the current domain's quarantined objects from the injected Quarantine, lets the base
 * editor start, then fills the upper table with the objects that have no visible action row yet.
 * Clicking release or delete adds one policy row per selected object (file path, infection name,
 * action number) and refills the upper table. The inner model shows only action rows whose object
 * is still in the loaded content. It clears non-inherited rows for objects that are gone and posts
 * an info message for each. It adds two computed columns looked up from the loaded content.
 */
package com.telteno.fsav.quarantine;

import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.quarantine.Quarantine;
import com.telteno.fspms.api.quarantine.QuarantinedObject;
import com.telteno.fspms.api.quarantine.QuarantinedObjectsReader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class QuarantineActionsTableEditor extends TableEditor {
    /**
     * Positions of the values inside each PolicyTableRow, matching the array order built in
     * createActionRow.
     */
    private static final int FILE_PATH_ACTION_TABLE_LEAF_INDEX = 0;
    private static final int INFECTION_NAME_ACTION_TABLE_LEAF_INDEX = 1;
    private static final int ACTION_ACTION_TABLE_LEAF_INDEX = 2;

    static final String QUARANTINE_TABLE_OID = "1.3.6.1.4.1.2213.12.2.240.200.100";

    /**
     * Action that can be applied to quarantined file.
     */
    enum Action {
        RELEASE(1),
        DELETE(2);

        private final int value;
        private final String name;
        private final String actionResult;

        /**
         * Parses the stored decimal string and scans the constants, so "2" gives DELETE. A number
         * with no constant throws IllegalArgumentException, and a non-numeric string already fails
         * in Integer.parseInt with NumberFormatException.
         */
        public static Action getByValue(final String value) {
            int intValue = Integer.parseInt(value);
            for (Action action : Action.values()) {
                if (action.getValue() == intValue) {
                    return action;
                }
            }
            throw new IllegalArgumentException("Quarantine action for value " + Integer.toString(intValue)
                + " doesn't exist");
        }

        /**
         * Both texts are looked up by the constant's name, e.g. keys action.RELEASE and
         * actionResult.RELEASE; name() here is the enum's built-in name, not the localized field.
         */
        Action(int value) {
            this.value = value;
            this.name = ResourceUtils.getResourceString("action." + name());
            this.actionResult = ResourceUtils.getResourceString("actionResult." + name());
        }

        public int getValue() {
            return value;
        }

        public String getActionResult() {
            return actionResult;
        }

        /**
         * Returns the localized name, which is what the panel's buttons and action column display.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Message group for notifications.
     */
    private final MessageGroup QUARANTINE_MESSAGE_GROUP =
        new MessageGroup(
            ResourceUtils.getResourceString("messageGroup"),
            ResourceUtils.getDefaultResourceString("messageGroup"),
            "Quarantine");

    /**
     * Taken from the component in initComponent and used by the selection listener, createAction
     * and updateTables.
     */
    private ItemsTable<QuarantinedObject> quarantineContentTable;
    /**
     * Makes restoreUiStateOfComponent run only on the first column-model setup after each start;
     * stop clears it.
     */
    private boolean columnModelInited = false;
    /**
     * Last loaded quarantine content, replaced as a whole on each start; it becomes an immutable
     * empty list when there is no domain.
     */
    private List<QuarantinedObject> quarantineContent = new ArrayList<QuarantinedObject>();
    private Quarantine quarantine;

    /**
     * Set the Quarantine domain object to use.
     *
     * @param quarantine Quarantine object to use
     */
    @Inject
    public void setQuarantineView(final Quarantine quarantine) {
        this.quarantine = quarantine;
    }

    @Override
    protected PolicyTableModel createTableModel() {
        return new QuarantineActionsTableModel();
    }

    @Override
    protected QuarantineActionsTableModel getModel() {
        return (QuarantineActionsTableModel)super.getModel();
    }

    @Override
    protected void setupColumnModel() {
        super.setupColumnModel();

        // Restores the upper table's saved UI state once per session, so later column-model
        // rebuilds in the same session keep the user's current layout.
        if (!columnModelInited) {
            restoreUiStateOfComponent();
            columnModelInited = true;
        }
    }

    @Override
    protected PolicyEditorComponent createComponent() {
        // The session manager serves as the panel's PropertiesStore.
        return new QuarantineActionsEditorComponent(fspmc.getSessionManager());
    }

    @Override
    protected void initComponent() {
        super.initComponent();

        // Each click turns the current selection of the upper table into action rows.
        component.addActionListener(QuarantineActionsEditorComponent.RELEASE_QUARANTINE_ENTRIES_BUTTON_ID,
            new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    createAction(Action.RELEASE);
                }
            });
        component.addActionListener(QuarantineActionsEditorComponent.DELETE_QUARANTINE_ENTRIES_BUTTON_ID,
            new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    createAction(Action.DELETE);
                }
            });

        quarantineContentTable = getComponent().getQuarantineContentTable();

        // In read-only mode the panel has no release or delete buttons, so no listener is
        // attached. The direct call sets the buttons' state for the current selection right away.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            quarantineContentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event) {
                    updateQuarantineContentButtonsState();
                }
            });
            updateQuarantineContentButtonsState();
        }
    }

    @Override
    public QuarantineActionsEditorComponent getComponent() {
        return (QuarantineActionsEditorComponent)component;
    }

    private void updateQuarantineContentButtonsState() {
        // Both buttons are enabled exactly when at least one row of the upper table is selected.
        component.setComponentEnabled(
            QuarantineActionsEditorComponent.RELEASE_QUARANTINE_ENTRIES_BUTTON_ID,
            !quarantineContentTable.getSelectionModel().isSelectionEmpty());
        component.setComponentEnabled(
            QuarantineActionsEditorComponent.DELETE_QUARANTINE_ENTRIES_BUTTON_ID,
            !quarantineContentTable.getSelectionModel().isSelectionEmpty());
    }

    private void createAction(final Action action) {
        // Adds one row per selected object, then updateTables drops those objects from the upper
        // table.
        for (QuarantinedObject quarantinedItem : quarantineContentTable.getSelectedItems()) {
            createActionRow(quarantinedItem, action);
        }
        updateTables();
    }

    private void createActionRow(final QuarantinedObject quarantinedItem, final Action action) {
        // Row values follow the leaf index order: file path, infection name, then the action
        // number as a string, e.g. "1" for RELEASE.
        super.addRow(new PolicyTableRow(false, new String[] {quarantinedItem.getFilePath(),
                                                             quarantinedItem.getInfectionName(),
                                                             Integer.toString(action.getValue())}));
    }

    private void restoreUiStateOfComponent() {
        // saveUiStateOfComponent uses the same key, so the state saved on stop is what the next
        // session restores.
        quarantineContentTable.restoreUiState(
            fspmc.getSessionManager(),
            "fsav.quarantineActionsTableEditor.quarantinedFilesTable");
    }

    private void saveUiStateOfComponent() {
        quarantineContentTable.saveUiState(
            fspmc.getSessionManager(),
            "fsav.quarantineActionsTableEditor.quarantinedFilesTable");
    }

    @Override
    public void start(final EditingSession editingSession) {
        // Content is loaded before super.start because the model's validate compares every action
        // row against quarantineContent; updateTables runs last so it works from the model's
        // filtered rows.
        setEditingSession(editingSession);

        updateQuarantineContentFromServer();

        super.start(editingSession);

        updateTables();
    }

    @Override
    public void stop(final EditingSession newEditingSession) {
        // UI state is saved after the base editor stops, and columnModelInited is cleared so the
        // next start restores it again.
        super.stop(newEditingSession);

        saveUiStateOfComponent();

        columnModelInited = false;
    }

    private void updateQuarantineContentFromServer() {
        // With no domain the content list is empty, so validate treats every non-inherited action
        // row as gone and clears it.
        Domain domain = getDomain();
        if (domain != null) {
            quarantineContent = new QuarantinedObjectsReader(quarantine, domain.getId()).getObjects();
        } else {
            quarantineContent = Collections.emptyList();
        }
    }

    private void updateTables() {
        // Copies the content and removes each object that already has a visible action row,
        // walking model rows from last to first. Removal depends on QuarantinedObject.equals
        // matching the key built from file path and infection name. For example, content A, B, C
        // with an action row for B fills the upper table with A and C.
        List<QuarantinedObject> quarantinedObjectsToShow = new ArrayList<QuarantinedObject>(quarantineContent);

        QuarantineActionsTableModel tableModel = getModel();
        int i = tableModel.getRowCount();
        while (--i >= 0) {
            quarantinedObjectsToShow.remove(tableModel.getQuarantinedObjectKey(i));
        }

        quarantineContentTable.fill(quarantinedObjectsToShow);
    }

    /**
     * Turns a key built from row values into the loaded object, which supplies the malware type
     * and host count for the computed columns; null when no loaded object matches.
     */
    private QuarantinedObject findQuarantinedObject(final QuarantinedObject quarantinedObjectToFind) {
        for (QuarantinedObject quarantinedObject : quarantineContent) {
            if (quarantinedObject.equals(quarantinedObjectToFind)) {
                return quarantinedObject;
            }
        }

        return null;
    }

    /**
     * Filters the policy rows into a list of visible row indexes that is rebuilt lazily.
     * invalidate drops the list, and the next getValueAt, getRowCount, getRealRowIndex or getRow
     * call runs validate to rebuild it.
     */
    class QuarantineActionsTableModel extends PolicyTableModel {
        /**
         * View-model column 0 is the action leaf per createColumnIndexes; the panel's renderer
         * compares against this constant.
         */
        static final int ACTION_COLUMN = 0;
        /**
         * Leaf numbers of 100 and up have no value in the policy row; getValueAt computes them
         * from findQuarantinedObject instead.
         */
        private static final int MALWARE_TYPE_VIRTUAL_LEAF_INDEX = 100;
        private static final int AFFECTED_HOSTS_VIRTUAL_LEAF_INDEX = 101;
        private List<Integer> visibleRowsMapping = new ArrayList<Integer>();

        QuarantineActionsTableModel() {
            super(QuarantineActionsTableEditor.this.fspmc, QuarantineActionsTableEditor.this);
        }

        @Override
        public void setup() {
            // Invalidating after the base setup forces the visible-row list to be rebuilt against
            // the current rows.
            super.setup();
            invalidate();
        }

        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            // No cell is editable; rows change only through the buttons or the automatic removal
            // in validate.
            return false;
        }

        @Override
        protected int[] createColumnIndexes() {
            // Column order is action, malware type, infection name, file path, host count; the two
            // virtual leaves are computed, not stored.
            return new int[]{
                ACTION_ACTION_TABLE_LEAF_INDEX,
                MALWARE_TYPE_VIRTUAL_LEAF_INDEX,
                INFECTION_NAME_ACTION_TABLE_LEAF_INDEX,
                FILE_PATH_ACTION_TABLE_LEAF_INDEX,
                AFFECTED_HOSTS_VIRTUAL_LEAF_INDEX,
            };
        }

        @Override
        public String getColumnName(final int column) {
            final int leafIndex = getLeafIndexForColumn(column);
            // The two virtual columns get their headers from resources here; other columns use the
            // base class names.
            if (leafIndex == MALWARE_TYPE_VIRTUAL_LEAF_INDEX) {
                return ResourceUtils.getResourceString("actionsTable.malwareType");
            }
            if (leafIndex == AFFECTED_HOSTS_VIRTUAL_LEAF_INDEX) {
                return ResourceUtils.getResourceString("actionsTable.affectedHosts");
            }
            return super.getColumnName(column);
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // validate runs first so the row index refers to the current visible list.
            validate();

            final int leafIndex = getLeafIndexForColumn(columnIndex);
            final Object value;

            if (!isVirtualLeafIndex(leafIndex)) {
                value = super.getValueAt(rowIndex, columnIndex);
            } else {
                final QuarantinedObject quarantinedObject =
                    findQuarantinedObject(getQuarantinedObjectKey(rowIndex));

                if (quarantinedObject != null) {
                    if (leafIndex == MALWARE_TYPE_VIRTUAL_LEAF_INDEX) {
                        // Both computed values come from the loaded object, not from the row; the
                        // host count is first turned into a decimal string.
                        value = SnmpVar.createSnmpVar(6, quarantinedObject.getMalwareType());
                    } else if (leafIndex == AFFECTED_HOSTS_VIRTUAL_LEAF_INDEX) {
                        value = SnmpVar.createSnmpVar(0, String.valueOf(quarantinedObject.getReportingHostsCount()));
                    } else {
                        value = null;
                    }
                } else {
                    // Null when no loaded object matches the row's key.
                    value = null;
                }
            }

            return value;
        }

        void invalidate() {
            // Dropping the list and firing a data-changed event makes the table ask for the row
            // count again, which triggers the rebuild.
            visibleRowsMapping = null;
            fireTableDataChanged();
        }

        void validate() {
            if (visibleRowsMapping == null) {
                visibleRowsMapping = new ArrayList<Integer>();

                List<QuarantinedObject> objects = new ArrayList<QuarantinedObject>();
                List<Action> actions = new ArrayList<Action>();
                List<PolicyTableRow> rows = currentTable.getRows();
                List<PolicyTableRow> rowsToClear= new ArrayList<PolicyTableRow>();

                // Rows are scanned from last to first and each kept index is inserted at the
                // front, so the list ends up ascending. For example, with rows 0 to 3 where only
                // rows 0 and 2 are still quarantined, the list grows to [2], then [0, 2].
                for (int i = rows.size(); --i >= 0; ) {
                    PolicyTableRow row = rows.get(i);
                    QuarantinedObject objectKey = getQuarantinedObjectKey(row);

                    if (quarantineContent.contains(objectKey)) {
                        visibleRowsMapping.add(0, IntegerUtils.asInteger(i));
                    } else if (!row.isInherited()) {
                        objects.add(objectKey);
                        // A stored action value that matches no constant makes getByValue throw
                        // here.
                        actions.add(Action.getByValue((String)row.getValues().get(ACTION_ACTION_TABLE_LEAF_INDEX)));
                        rowsToClear.add(row);
                    }
                }

                // Own actions for objects no longer in quarantine are dropped
                if (!rowsToClear.isEmpty()) {
                    // The list was assigned before this call, so any validate reached from
                    // clearRows returns without rebuilding.
                    QuarantineActionsTableEditor.this.clearRows(rowsToClear);
                    // objects and actions are filled in the same order, so index i of each belongs
                    // to the same cleared row.
                    notifyAboutRemovedActions(objects, actions);
                }
            }
        }

        private void notifyAboutRemovedActions(final List<QuarantinedObject> objects, final List<Action> actions) {
            for(int i = 0; i < objects.size(); i++) {
                QuarantinedObject object = objects.get(i);
                Action action = actions.get(i);

                // The message names the object by file path, falling back to the infection name
                // when the path is null or empty.
                String objectId = object.getFilePath();
                if (StringUtils.isNullOrEmpty(objectId)) {
                    objectId = object.getInfectionName();
                }

                Domain domain = QuarantineActionsTableEditor.this.getDomain();
                // 0 when the current domain is a Host, 1 for any other domain including null; it
                // is passed to the message text with the domain.
                Integer domainType = domain instanceof Host ? IntegerUtils.asInteger(0) : IntegerUtils.asInteger(1);

                // The localized and default-language texts are built from the same arguments.
                fsa.getMessageManager().addMessage(QUARANTINE_MESSAGE_GROUP, new Message(Message.Severity.INFO,
                    ResourceUtils.getResourceString(
                        "automaticActionRemoval",
                        new Object[]{objectId, action.getActionResult(), domainType, domain}),
                    ResourceUtils.getDefaultResourceString(
                        "automaticActionRemoval",
                        new Object[]{objectId, action.getActionResult(), domainType, domain})));
            }
        }

        @Override
        public int getRowCount() {
            validate();
            // Counts visible rows only, not all policy rows.
            return visibleRowsMapping.size();
        }

        @Override
        public int getRealRowIndex(final int rowIndex) {
            validate();
            // Maps a view row to its index among the policy rows, e.g. view row 1 maps to 2 with
            // the list [0, 2].
            return visibleRowsMapping.get(rowIndex).intValue();
        }

        @Override
        public PolicyTableRow getRow(final int viewRowIndex) {
            validate();
            return super.getRow(viewRowIndex);
        }

        @Override
        public boolean isValueValidAt(final int rowIndex, final int columnIndex) {
            // Computed columns always count as valid, so the base class checks only stored values.
            return isVirtualLeafIndex(getLeafIndexForColumn(columnIndex)) || super.isValueValidAt(rowIndex, columnIndex);
        }

        private boolean isVirtualLeafIndex(final int index) {
            // Any leaf index of 100 or more counts as virtual.
            return index >= MALWARE_TYPE_VIRTUAL_LEAF_INDEX;
        }

        public QuarantinedObject getQuarantinedObjectKey(final int rowIndex) {
            return getQuarantinedObjectKey(getRow(rowIndex));
        }

        public QuarantinedObject getQuarantinedObjectKey(final PolicyTableRow row) {
            // Builds a lookup key from the row's file path and infection name; the constructor
            // takes the infection name first.
            String filePathValue = (String)row.getValues().get(FILE_PATH_ACTION_TABLE_LEAF_INDEX);
            String infectionNameValue = (String)row.getValues().get(INFECTION_NAME_ACTION_TABLE_LEAF_INDEX);
            return new QuarantinedObject(infectionNameValue, filePathValue);
        }
    }
}
