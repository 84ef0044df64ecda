/*
 * Builds the layout of the ignored spyware editor: an allowed table with clear and force buttons
 * beside it, a separator, then the detected spyware items table with the allow button below. The
 * constructor only stores the column properties and properties store; init must run before the
 * tables exist, and in read-only mode both button panels are left out. getComponentById is how the
 * editor reaches the allow button and the detected table by id. setOpaque passes opacity on to
 * whichever button panels were created.
 */
package com.telteno.fsasw.ignored;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Editor component for ignored spyware editor.
 */
final class IgnoredSpywareEditorComponent extends AbstractPolicyEditorComponent {
  /**
   * Ids resolved by getComponentById; IgnoredSpywareEditor uses them to attach its listener, fetch
   * the detected table and toggle the button.
   */
  public static final int ALLOW_SPYWARE_BUTTON_ID = 20;

  public static final int DETECTED_SPYWARE_TABLE_ID = 21;

  /**
   * The tables and scroll panes stay null until init runs createTables.
   */
  private FTable allowedTable;
  private FScrollPane allowedTableScrollPane;
  private FTable detectedTable;
  private FScrollPane detectedTableScrollPane;

  /**
   * Column definitions supplied by IgnoredSpywareEditor; they set the detected table's columns and
   * ids such as "status".
   */
  private final List<? extends ItemProperty<SpywareTableRecord>> reportedSpywareProperties;

  /**
   * Both tables are given this same store through setPropertiesStore.
   */
  private final PropertiesStore propertiesStore;

  /**
   * All buttons are created with the object, even in read-only mode, so getComponentById can
   * return them although they are only placed in the layout when editable.
   */
  private final FButton allowSpywareButton = new FButton(ResourceUtils
      .getResourceString("allowSpywareButton"));

  private final FButton clearButton = new FButton(ResourceUtils.getResourceString("clearButton"));

  private final FButton clearAllButton =
      new FButton(ResourceUtils.getResourceString("clearAllButton"));

  private final FButton forceRowButton =
      new FButton(ResourceUtils.getResourceString("forceRowButton"));

  private final FButton forceAllButton =
      new FButton(ResourceUtils.getResourceString("forceAllButton"));

  /**
   * Both panels stay null in read-only mode, which setOpaque checks for.
   */
  private FPanel allowedTableButtonsPanel;

  private FPanel detectedTableButtonsPanel;

  IgnoredSpywareEditorComponent(
      final List<? extends ItemProperty<SpywareTableRecord>> reportedSpywareProperties,
      final PropertiesStore propertiesStore) {
    // Grid-bag layout; every cell position is set in createMainPanel.
    super(new FGridBagLayout());

    this.reportedSpywareProperties = reportedSpywareProperties;
    this.propertiesStore = propertiesStore;
  }

  public void init(final boolean readOnlyMode) {
    this.createUi(readOnlyMode);
  }

  private void createUi(final boolean readOnlyMode) {
    this.createTables();
    this.createMainPanel(readOnlyMode);
  }

  private void createTables() {
    this.allowedTable = new FTable();
    this.allowedTable.setPropertiesStore(this.propertiesStore);
    // With auto-resize off, the allowed table keeps its column widths and its scroll pane scrolls
    // horizontally when the columns are wider than the view.
    this.allowedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    this.allowedTableScrollPane = new FScrollPane(this.allowedTable);

    this.detectedTable =
        new ItemsTable<SpywareTableRecord>("reportedSpywareTable", (List) this.reportedSpywareProperties);
    this.detectedTable.setPropertiesStore(this.propertiesStore);
    // Multiple-interval selection lets one allow action cover several spyware entries.
    this.detectedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    this.detectedTableScrollPane = new FScrollPane(this.detectedTable);
  }

  /**
   * Grid rows: 1 allowed heading, 2 allowed table in column 0 with its buttons in column 1, 3
   * separator, 4 detected heading, 5 detected table, 6 allow button. Both tables take extra width,
   * but only the detected pane has vertical weight 1.0, so it alone takes extra height.
   */
  private void createMainPanel(final boolean readOnlyMode) {
    add(UiUtils.createHeading2Label(ResourceUtils.getResourceString("allowedSpyware.table")),
        FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 0,
            0, 5));

    add(this.allowedTableScrollPane, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 5,
                10, 5, 5));

    if (!readOnlyMode) {
      this.allowedTableButtonsPanel = this.createAllowedTableButtonsPanel();

      add(this.allowedTableButtonsPanel, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 5,
                  5, 0));
    }

    add(new GroupSeparator(), FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 10,
                5, 5));

    add(UiUtils.createHeading2Label(ResourceUtils.getResourceString("reportedSpyware.table")),
        FGridBagLayout.getSharedConstraints(0, 4, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 0,
            0, 5));

    add(this.detectedTableScrollPane, FGridBagLayout.getSharedConstraints(0, 5, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 5, 10,
                5, 5));

    if (!readOnlyMode) {
      this.detectedTableButtonsPanel = this.createDetectedTableButtonsPanel();

      // The allow button panel spans both grid columns beneath the detected table.
      add(this.detectedTableButtonsPanel, FGridBagLayout.getSharedConstraints(0, 6, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 10,
                  5, 0));
    }
  }

  private FPanel createAllowedTableButtonsPanel() {
    // The four buttons stack in one column; with zero weights the column takes the widest button's
    // width, and fill-both stretches each button to it.
    final FPanel buttonsPanel = new FPanel(new FGridBagLayout());

    buttonsPanel.add(this.clearButton,
        FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 5,
                2, 5));
    buttonsPanel.add(this.clearAllButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 2, 5,
                2, 5));
    buttonsPanel.add(this.forceRowButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 2, 5,
                2, 5));
    buttonsPanel.add(this.forceAllButton, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 2, 5,
                2, 5));

    return buttonsPanel;
  }

  private FPanel createDetectedTableButtonsPanel() {
    final FPanel buttonsPanel = new FPanel(new FGridBagLayout());

    buttonsPanel.add(this.allowSpywareButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0,
                0, 0, 0));

    return buttonsPanel;
  }

  /**
   * Returns null for unknown ids, and also for the tables if init has not run. The numeric cases
   * map to the allowed table and its buttons, so callers must pass those exact numbers.
   */
  public JComponent getComponentById(final int componentID) {
    switch (componentID) {
      case ALLOW_SPYWARE_BUTTON_ID:
        return this.allowSpywareButton;
      case DETECTED_SPYWARE_TABLE_ID:
        return this.detectedTable;
      case 5:
        return this.clearButton;
      case 6:
        return this.clearAllButton;
      case 11:
        return this.forceRowButton;
      case 12:
        return this.forceAllButton;
      case 7:
        return this.allowedTable;
      default:
        return null;
    }
  }

  /**
   * The null checks cover calls made before init and read-only mode, where the button panels are
   * never created.
   */
  public void setOpaque(final boolean isOpaque) {
    super.setOpaque(isOpaque);

    if (this.allowedTableButtonsPanel != null) {
      this.allowedTableButtonsPanel.setOpaque(isOpaque);
    }

    if (this.detectedTableButtonsPanel != null) {
      this.detectedTableButtonsPanel.setOpaque(isOpaque);
    }
  }

}
