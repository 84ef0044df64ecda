/*
 * Last settings page of the import: a table of import rules for the chosen AD node and target
 * domain, with select-all and select-none links and a red warning when container names contain
 * unsupported characters. becameCurrentPage reloads the model from the wizard on each visit, and
 * the wizard's finish calls hasContainersWithUnsupportedCharacters before advancing. Next is
 * always disabled and Finish always enabled, so the page is left forward only through finish.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public final class ImportRulesPage extends WizardPage {
  private final Wizard adWizard;

  private final Link selectAllLink = new Link(ResourceUtils.getResourceString("selectAll"));
  private final Link selectNoneLink = new Link(ResourceUtils.getResourceString("selectNone"));
  private final ImportRulesTableModel tableModel = new ImportRulesTableModel();
  /**
   * Hidden until becameCurrentPage finds names with unsupported characters.
   */
  private final MultiLineLabel unsupportedCharsInDnLabel
      = new MultiLineLabel(ResourceUtils.getResourceString("unsupportedCharsInDn"));

  public ImportRulesPage(ImportADWizard adWizard) {
    super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
    this.adWizard = adWizard;

    WizardPagePanel panel = new WizardPagePanel(false);
    panel.setHelpText(ResourceUtils.getResourceString("help"));

    unsupportedCharsInDnLabel.setForeground(Color.RED);
    unsupportedCharsInDnLabel.setVisible(false);
    panel.getControlPanel().add(unsupportedCharsInDnLabel,
          FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));
    panel.getControlPanel().add(createTablePanel(),
        FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));
    panel.getControlPanel().add(createLinksPanel(),
        FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

    add(panel, BorderLayout.CENTER);
  }

  private Component createTablePanel() {
    FTable table = new FTable(tableModel);
    // Auto-resize off keeps the fixed column widths; with 74 + 240 + 240 = 554 pixels against a
    // 250-pixel preferred pane, the pane scrolls horizontally.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    ((FTableHeader)table.getTableHeader()).setReorderingAllowed(false);
    // Rows are made tall enough for the tallest host icon.
    table.setRowHeightToFitIcon(DomainRenderingCustomizer.getMaxHostIconHeight());

    int width1, width2;
    width1 = 74;
    width2 = 240;
    table.getColumnModel().getColumn(0).setPreferredWidth(width1);
    // Only columns 1 and 2 get the custom renderer, which can flag invalid names.
    for (int i = 1; i <= 2; ++i) {
      TableColumn column = table.getColumnModel().getColumn(i);
      column.setPreferredWidth(width2);
      column.setCellRenderer(new CellRenderer());
    }

    FScrollPane scrollPane = new FScrollPane(table);
    // Small preferred size only; the grid cell has weight 1 in both directions, so the pane grows
    // with the page.
    scrollPane.setPreferredSize(new Dimension(250, 70));
    return scrollPane;
  }

  /**
   * Always false: moving on from this page goes through the wizard's finish instead.
   */
  public boolean isNextEnabled() {
    return false;
  }

  public @Override boolean isFinishEnabled() {
    return true;
  }

  /**
   * Shows the error and returns true so the wizard's finish stays on this page.
   */
  public boolean hasContainersWithUnsupportedCharacters() {
    if (tableModel.hasContainersWithUnsupportedCharacters(true)) {
      adWizard.showErrorMessage(ResourceUtils.getResourceString("uncheckUnsupportedRules"));
      return true;
    }
    return false;
  }

  /**
   * Reloading on every visit picks up changes made on the selection page before the warning is
   * recomputed.
   */
  public void becameCurrentPage() {
    tableModel.update(adWizard.getSourceAdNode(), adWizard.getTargetDomain());
    unsupportedCharsInDnLabel.setVisible(tableModel.hasContainersWithUnsupportedCharacters(false));
    super.becameCurrentPage();
  }

  private FPanel createLinksPanel() {
    FPanel panel = new FPanel(new FGridBagLayout());
    panel.add(selectAllLink, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    panel.add(selectNoneLink, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 10, 0, 0));
    // One listener serves both links: true selects every rule for the select-all link, false
    // clears them for the select-none link.
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tableModel.selectAll(e.getSource() == selectAllLink);
      }
    };
    selectAllLink.addActionListener(listener);
    selectNoneLink.addActionListener(listener);
    return panel;
  }

  /**
   * Marks a cell invalid only in model column 2 when its text has unsupported characters; the view
   * index is converted to a model index first, and the value is read as a String.
   */
  private static final class CellRenderer extends FTableCellRenderer {
    protected boolean isValueValid() {
      int modelColumnIndex = table.convertColumnIndexToModel(column);
      return modelColumnIndex != 2 || !ImportRulesTableModel.containerNameHasUnsupportedCharacters((String)value);
    }
  }

}
