/*
 * Shows the spyware reported on the edited domain's hosts in a sortable, read-only items table,
 * and turns a selection into ignored-spyware policy rows. createComponent defines the columns.
 * initComponent wires the allow button, the table action and selection changes to
 * createAllowSpywareRule and updateAllowButtonState. start fills the table by walking the domain
 * tree down to its hosts. createAllowSpywareRule drops names already excluded at this domain
 * level, confirms the rest through an ExcludeSpywareDialog, then adds one policy row per distinct
 * name. setupColumnModel restores saved table state and installs the status renderer once per
 * session; stop saves that state and clears the flag so the next session repeats it.
 */
package com.telteno.fsasw.ignored;

import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.av.summary.AlertSummaryItem;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Spyware editor.
 */
public final class IgnoredSpywareEditor extends TableEditor {
  /**
   * Policy row column that holds the spyware name: createIgnoredTableRow writes the name there,
   * and getMibColumnName gives that column a resource-defined title.
   */
  private static final int SPYWARE_FAMILY_INDEX = 2;

  private DomainRenderingCustomizer domainRenderingCustomizer;
  private ItemsTable<SpywareTableRecord> detectedSpywareTable;
  /**
   * Makes the UI-state restore and renderer setup in setupColumnModel run only once per session;
   * stop resets it to false.
   */
  private boolean columnModelInited = false;

  @Inject
  public void setDomainRenderingCustomizer(
      final DomainRenderingCustomizer domainRenderingCustomizer) {
    this.domainRenderingCustomizer = domainRenderingCustomizer;
  }

  @Override
  protected PolicyEditorComponent createComponent() {
    // Each property pairs a resource-string header with a column id; the "status" id is the one
    // setupStatusColumnRenderer later looks up in the column model.
    final List<SpywareTableRecordProperty> detectedSpywareProperties =
        Arrays.asList(
            new SpywareTableRecordProperty(ResourceUtils.getResourceString("reportedSpyware.name"),
                "name") {
              @Override
              public Object getValue(final SpywareTableRecord item) {
                return item.getName();
              }
            },
            new SpywareTableRecordProperty(ResourceUtils.getResourceString("reportedSpyware.type"),
                "type") {
              @Override
              public Object getValue(final SpywareTableRecord item) {
                return item.getType();
              }
            }, new SpywareTableRecordProperty(
            ResourceUtils.getResourceString("reportedSpyware.severity"), "severity") {
          @Override
          public Object getValue(final SpywareTableRecord item) {
            // Gives the numeric severity, so the column sorts by number;
            // getVisualValueRepresentation below supplies the text the cell shows.
            return IntegerUtils.asInteger(item.getSeverity());
          }

          @Override
          public String getVisualValueRepresentation(final SpywareTableRecord item) {
            return item.getSeverityString();
          }
        }, new SpywareTableRecordProperty(
            ResourceUtils.getResourceString("reportedSpyware.host"), "host") {
          @Override
          public Object getValue(final SpywareTableRecord item) {
            return item.getHost();
          }
        }, new SpywareTableRecordProperty(
            ResourceUtils.getResourceString("reportedSpyware.status"), "status") {
          @Override
          public Object getValue(final SpywareTableRecord item) {
            return item.getStatus();
          }
        }, new SpywareTableRecordProperty(
            ResourceUtils.getResourceString("reportedSpyware.timestamp"), "timestamp") {
          @Override
          public Object getValue(final SpywareTableRecord item) {
            // Same split as severity: the column sorts by the numeric timestamp while the cell
            // shows getTimestampString.
            return IntegerUtils.asInteger(item.getTimestamp());
          }

          @Override
          public String getVisualValueRepresentation(final SpywareTableRecord item) {
            return item.getTimestampString();
          }
        });

    // The session manager is passed as the PropertiesStore that both tables of the component use.
    return new IgnoredSpywareEditorComponent(detectedSpywareProperties, this.fspmc
        .getSessionManager());
  }

  @Override
  protected PolicyTableModel createTableModel() {
    // Every cell is reported non-editable, so new ignored rows come from createAllowSpywareRule
    // rather than from in-place edits.
    return new PolicyTableModel(this.fspmc, this) {
      @Override
      public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // No editable table cells
        return false;
      }
    };
  }

  @Override
  protected String getMibColumnName(final int leafIndex) {
    // Only the name column gets a custom header; every other leaf keeps the inherited naming.
    if (leafIndex == SPYWARE_FAMILY_INDEX) {
      return ResourceUtils.getResourceString("name.column");
    } else {
      return super.getMibColumnName(leafIndex);
    }
  }

  @Override
  protected void initComponent() {
    super.initComponent();

    // The allow button creates a rule from whatever rows are selected when it is pressed.
    this.component
        .addActionListener(IgnoredSpywareEditorComponent.ALLOW_SPYWARE_BUTTON_ID,
            new ActionListener() {
              public void actionPerformed(final ActionEvent e) {
                IgnoredSpywareEditor.this.createAllowSpywareRule();
              }
            });

    this.detectedSpywareTable = this.component
        .getComponentById(IgnoredSpywareEditorComponent.DETECTED_SPYWARE_TABLE_ID,
            ItemsTable.class);
    this.detectedSpywareTable.getTableHeader().setReorderingAllowed(true);
    this.detectedSpywareTable.setSortingEnabled(true);
    // Rows are made tall enough for the larger of the tallest host icon and the alert icon that
    // the status column may draw.
    this.detectedSpywareTable.setRowHeightToFitIcon(Math.max(DomainRenderingCustomizer
        .getMaxHostIconHeight(), AlertSummaryItem.SECURITY_ALERT_ICON.getIconHeight()));
    this.detectedSpywareTable.setTableObjectRenderingCustomizer(this.domainRenderingCustomizer);

    // In read-only mode neither listener is attached, so the table's action never creates rules
    // and the allow button state is not tracked.
    if (!this.fspmc.getSessionManager().isReadOnlyMode()) {
      this.detectedSpywareTable.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          IgnoredSpywareEditor.this.createAllowSpywareRule();
        }
      });

      this.detectedSpywareTable.getSelectionModel().addListSelectionListener(
          new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent event) {
              IgnoredSpywareEditor.this.updateAllowButtonState();
            }
          });

      // Applies the rule once up front, so the button matches the current selection before any
      // selection event arrives.
      this.updateAllowButtonState();
    }
  }

  /**
   * The base setup runs on every call; the restore and renderer steps run only on the first call
   * after start, until stop clears the flag.
   */
  protected void setupColumnModel() {
    super.setupColumnModel();
    if (!this.columnModelInited) {
      this.restoreUIStateOfComponent();
      this.setupStatusColumnRenderer();
      this.columnModelInited = true;
    }
  }

  private void setupStatusColumnRenderer() {
    final TableColumnModel columnModel = this.detectedSpywareTable.getColumnModel();
    // The column is found by its "status" identifier rather than a fixed position, so the lookup
    // still works after the user reorders columns, which initComponent allows.
    final int statusColumnIndex = columnModel.getColumnIndex("status");
    final TableColumn column = columnModel.getColumn(statusColumnIndex);

    column.setCellRenderer(new FTableCellRenderer() {
      // For a record whose unsafe flag is set, the cell reports exactly one icon, and
      // getObjectIcon returns the alert icon for index 0; other records fall back to the
      // renderer's defaults.
      protected int getObjectIconCount() {
        final SpywareTableRecord item = (SpywareTableRecord) IgnoredSpywareEditor.this
            .detectedSpywareTable.getModel().getItem(this.row);

        return (item.isUnsafe()) ? 1 : super.getObjectIconCount();
      }

      protected Icon getObjectIcon(final int i, final boolean expanded) {
        final SpywareTableRecord item = (SpywareTableRecord) IgnoredSpywareEditor.this
            .detectedSpywareTable.getModel().getItem(this.row);

        return (item.isUnsafe() && (i == 0)) ? AlertSummaryItem.SECURITY_ALERT_ICON : super
            .getObjectIcon(i, expanded);
      }
    });
  }

  private void restoreUIStateOfComponent() {
    // Uses the same key as saveUIStateOfComponent, so the state saved in stop is what the first
    // column setup of the next session restores.
    this.detectedSpywareTable.restoreUiState(this.fspmc.getSessionManager(),
        "fsasw.ignoredSpywareEditor.reportedSpywareTable");
  }

  private void saveUIStateOfComponent() {
    this.detectedSpywareTable.saveUiState(this.fspmc.getSessionManager(),
        "fsasw.ignoredSpywareEditor.reportedSpywareTable");
  }

  private void updateAllowButtonState() {
    // Enabled exactly when at least one detected row is selected.
    this.component.setComponentEnabled(IgnoredSpywareEditorComponent.ALLOW_SPYWARE_BUTTON_ID,
        !this.detectedSpywareTable.getSelectionModel().isSelectionEmpty());
  }

  /**
   * Example: if the selection is A, B and C and only B is already excluded here, B is removed, a
   * "some already allowed" warning appears, and the dialog is shown for A and C. If all three were
   * excluded, the method warns and stops without a dialog.
   */
  private void createAllowSpywareRule() {
    List<Spyware> spywares = this.getSelectedSpyware();

    final int origSize = spywares.size();
    // A single selection that is already excluded gets a warning that names it, instead of the
    // generic all-excluded warning below.
    if ((origSize == 1) && this.isSpywareExcludedOnDomainLevel(spywares.get(0).getName())) {
      this.fspmc.getGuiManager().showWarningMessage(
          ResourceUtils.getResourceString("warning.spywareAlreadyAllowed",
              new Object[]{spywares.get(0).getName()}));
      return;
    }

    // One rule for many spyware - need to check if some of them already excluded and
    // remove them.
    final Iterator<Spyware> i = spywares.iterator();
    // Removing through the iterator is required; removing from the list inside a for-each loop
    // would throw ConcurrentModificationException.
    while (i.hasNext()) {
      final Spyware spyware = i.next();
      if (this.isSpywareExcludedOnDomainLevel(spyware.getName())) {
        i.remove();
      }
    }

    // The list is non-empty here when the selection was non-empty, so reaching zero means every
    // selected name was already excluded.
    if (spywares.size() == 0) {
      this.fspmc.getGuiManager().showWarningMessage(
          ResourceUtils.getResourceString("warning.allSpywareAlreadyAllowed"));
      return;
    } else if (spywares.size() != origSize) {
      this.fspmc.getGuiManager().showWarningMessage(
          ResourceUtils.getResourceString("warning.someSpywareAlreadyAllowed"));
    }

    final ExcludeSpywareDialog excludeSpywareDialog =
        new ExcludeSpywareDialog(this.fspmc.getGuiManager().getMainWindow(),
            this.fspmc.getSessionManager());

    // Rows are added only when the dialog's allowSpyware returns true.
    if ((spywares != null) && excludeSpywareDialog.allowSpyware(spywares)) {
      this.addToIgnoredItemsList(spywares);
    }
  }

  /**
   * Builds one Spyware per selected row, so the same name reported on two hosts appears twice;
   * addToIgnoredItemsList collapses such duplicates.
   */
  private List<Spyware> getSelectedSpyware() {
    final List<SpywareTableRecord> records = this.detectedSpywareTable.getSelectedItems();
    final List<Spyware> spyware = new ArrayList<Spyware>();

    for (final SpywareTableRecord record : records) {
      spyware.add(new Spyware(record.getName(), record.getType(), record.getSeverity(), record
          .getSeverityString()));
    }

    return spyware;
  }

  /**
   * Builds a probe row (defaults plus the name) and searches the policy model by its index values,
   * where -1 means not found. A match counts only when the row is defined at this level, so a name
   * inherited from a parent domain can still be allowed here.
   */
  boolean isSpywareExcludedOnDomainLevel(final String spywareName) {
    final int index =
        this.getModel().searchRowByIndexValues(this
            .createIgnoredTableRow(spywareName));

    return (index != -1) && !this.getModel().getRow(index).isInherited();
  }

  private void addToIgnoredItemsList(final List<Spyware> spywares) {
    // The set removes duplicate names, so several hosts reporting one spyware produce a single
    // ignored row; HashSet iteration leaves the order of added rows unspecified.
    final Set<String> spywareNames = new HashSet<String>();

    for (final Spyware spyware : spywares) {
      spywareNames.add(spyware.getName());
    }

    final List<PolicyTableRow> rows = new ArrayList<PolicyTableRow>();

    final Iterator<String> i = spywareNames.iterator();
    while (i.hasNext()) {
      final String spywareName = i.next();
      rows.add(this.createIgnoredTableRow(spywareName));
    }

    this.addRows(rows);
  }

  private PolicyTableRow createIgnoredTableRow(final String spywareName) {
    // Starts from the model's default values and overrides only the name column, so probe rows and
    // added rows are built the same way and index searches can match them.
    final String[] newRowValues = this.getRowDefaults();
    newRowValues[SPYWARE_FAMILY_INDEX] = spywareName;

    return new PolicyTableRow(newRowValues);
  }

  public void start(final EditingSession newEditingSession) {
    super.start(newEditingSession);
    // The detected table is refilled at every session start, so it reflects the domain now being
    // edited.
    this.update();
  }

  private void update() {
    final Domain domain = this.getDomain();

    // With no domain the table is not refilled and keeps its previous contents.
    if (domain != null) {
      List<SpywareTableRecord> spywareRecords = new ArrayList<SpywareTableRecord>();
      this.detectedSpywareTable.fill(this.getSpywareOfDomain(domain, spywareRecords));
    }
  }

  private List<SpywareTableRecord> getSpywareOfDomain(final Domain domain,
      List<SpywareTableRecord> spywareRecords) {
    // A host contributes records from both its detected and its quarantine status table; any other
    // domain recurses into each child. Every level appends to the one shared list, so a group with
    // hosts H1 and H2 yields H1's detected and quarantine records, then H2's.
    if (domain instanceof Host) {
      final Host host = (Host) domain;

      try {
        // An OldMibException from either constructor skips only that table, so a host lacking one
        // table still contributes the other.
        final DetectedSpywareTable detectedTable =
            new DetectedSpywareTable(this.fspmc, host, this);
        spywareRecords.addAll(detectedTable.getSpywareRecords());
      } catch (OldMibException ignored) {
        /* ignore not supported exception */
      }

      try {
        final QuarantineTable quarantineTable = new QuarantineTable(this.fspmc, host, this);
        spywareRecords.addAll(quarantineTable.getSpywareRecords());
      } catch (OldMibException ignored) {
        /* ignore not supported exception */
      }
    } else {
      for (int i = 0; i < domain.getChildCount(); i++) {
        final Domain child = domain.getChildAt(i);
        this.getSpywareOfDomain(child, spywareRecords);
      }
    }

    return spywareRecords;
  }

  public void stop(final EditingSession editingSession) {
    super.stop(editingSession);
    // Saves the column state after the base stop, then clears the flag so the next start restores
    // the state and reinstalls the renderer.
    this.saveUIStateOfComponent();
    this.columnModelInited = false;
  }

  /**
   * Short base type for the anonymous column properties, which then override only getValue and,
   * where needed, the visual representation.
   */
  private static abstract class SpywareTableRecordProperty extends
      AbstractItemProperty<SpywareTableRecord> {
    SpywareTableRecordProperty(final String name, final String id) {
      super(name, id);
    }
  }
}
