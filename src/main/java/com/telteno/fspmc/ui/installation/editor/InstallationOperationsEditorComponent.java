/*
 * Builds an editor panel that shows a table of installed products above the inherited table scroll
 * pane, with install and uninstall buttons below. The constructor sets up the installed-products
 * table as a display-only table with its own header renderer and a font-choosing cell renderer.
 * fillEditorPanel then places the labels, that table, its header, the scroll pane and the button
 * panel in one grid column. The installed-products header and the "no products installed" label
 * share one grid cell, and both are exposed through getters. Mouse wheel events on the inherited
 * scroll pane are re-sent to this component instead of scrolling that pane.
 */
package com.telteno.fspmc.ui.installation.editor;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FWrappingPanel;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.PropertiesStore;
import com.telteno.fspmc.ui.editor.policy.TableEditorComponent;
import com.telteno.fspms.api.installation.ProductVersion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import static com.telteno.common.awt.DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer;
import static com.telteno.common.awt.EmptyListSelectionModel.emptyListSelectionModel;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_CENTER;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTH;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_WEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_BOTH;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagLayout.getSharedConstraints;
import static com.telteno.common.awt.UiUtils.createHeading2Label;
import static com.telteno.common.style.Style.getCommonButtonIcon;
import static com.telteno.common.util.ResourceUtils.getResourceString;
import static java.util.Arrays.asList;

final class InstallationOperationsEditorComponent extends TableEditorComponent {

  /**
   * Background of every installed-products header cell, returned by the header renderer below.
   */
  private static final Color HEADER_COLOR = Color.decode("#B0C1E3");
  private final FButton installButton = new FButton(getResourceString("install"));
  private final FButton uninstallButton = new FButton(getResourceString("uninstall"));
  private final ItemsTable<ProductVersion> installedProductsTable;
  private final JTableHeader installedProductsTableHeader;
  /**
   * setOpaque checks this for null because an overridden method can run from the superclass
   * constructor before this field is assigned.
   */
  private FWrappingPanel buttonPanel;
  private final FLabel installedProductsLabel;
  private final FLabel noProductsInstalledLabel;
  private final FLabel policyBasedInstallationsLabel;

  /**
   * properties define the installed-products table's columns; propertiesStore goes both to the
   * base class and to that table.
   */
  InstallationOperationsEditorComponent(List<? extends ItemProperty<ProductVersion>> properties,
                                        PropertiesStore propertiesStore) {
    super(propertiesStore);
    installButton.setIcon(getCommonButtonIcon("push-install"));
    uninstallButton.setIcon(getCommonButtonIcon("uninstall-ok"));
    installedProductsTable = new ItemsTable<ProductVersion>("installedProductsTable", properties);
    // The panel holds the two buttons plus three components fetched from the base class by id,
    // aligned right.
    buttonPanel = new FWrappingPanel(FlowLayout.RIGHT,
      asList(installButton, uninstallButton, getComponentById(5), getComponentById(6), getComponentById(12)));
    installedProductsTable.setPropertiesStore(propertiesStore);
    // The renderer gets the table model so it can look up each row's ProductVersion and pick a
    // font.
    installedProductsTable.setDefaultRenderer(Object.class,
      new InstalledProductTableCellRenderer(installedProductsTable.getModel()));
    installedProductsTable.setFocusable(false);
    installedProductsTable.setShowGrid(false);
    // JTable returns a new Dimension here, so the 8 pixel horizontal spacing takes effect only
    // through the setIntercellSpacing call; the vertical spacing is kept.
    Dimension spacing = installedProductsTable.getIntercellSpacing();
    spacing.setSize(8, spacing.getHeight());
    installedProductsTable.setIntercellSpacing(spacing);
    // Header cells use HEADER_COLOR as background and the default object rendering customizer.
    installedProductsTable.getTableHeader().setDefaultRenderer(new FTableCellRenderer() {
      @Override
      protected Color getBackground() {
        return HEADER_COLOR;
      }

      @Override
      protected void initObjectRenderingCustomizer(JTable table) {
        customizer = defaultObjectRenderingCustomizer();
      }
    });
    // Selection goes to an empty selection model and focus is disabled, so the table only displays
    // rows.
    installedProductsTable.setSelectionModel(emptyListSelectionModel());
    installedProductsTable.setRequestFocusEnabled(false);
    // The header is kept separately because the table is added to the panel directly rather than
    // inside a scroll pane, where JTable would place its header itself; fillEditorPanel adds the
    // header as its own component.
    installedProductsTableHeader = installedProductsTable.getTableHeader();
    installedProductsTableHeader.setOpaque(false);

    installedProductsLabel = createHeading2Label(getResourceString("installedProducts"));
    noProductsInstalledLabel = new FLabel(getResourceString("noProductsInstalled"));
    policyBasedInstallationsLabel = createHeading2Label(getResourceString("policyBasedInstallations"));


    // Wheel scrolling on the inner pane is turned off and each wheel event is re-dispatched with
    // this component as source. The coordinates are copied unchanged, so they stay relative to the
    // scroll pane.
    getTableScrollPane().setWheelScrollingEnabled(false);
    getTableScrollPane().addMouseWheelListener(new MouseWheelListener() {
      @Override
      public void mouseWheelMoved(final MouseWheelEvent e) {
        dispatchEvent(new MouseWheelEvent(InstallationOperationsEditorComponent.this, e.getID(), e.getWhen(),
          e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getScrollType(),
          e.getScrollAmount(), e.getWheelRotation()));
      }
    });
  }

  public FButton getInstallButton() {
    return installButton;
  }

  public FButton getUninstallButton() {
    return uninstallButton;
  }

  public ItemsTable<ProductVersion> getInstalledProductsTable() {
    return installedProductsTable;
  }

  public JTableHeader getInstalledProductsTableHeader() {
    return installedProductsTableHeader;
  }

  public FLabel getNoProductsInstalledLabel() {
    return noProductsInstalledLabel;
  }

  @Override
  protected void fillEditorPanel() {
    // A single column with rows 0 to 5; only the scroll pane in row 4 has vertical weight 1.0 and
    // fills both ways, so it takes all extra height. The header and the no-products label both use
    // row 1 with identical constraints.
    add(installedProductsLabel,
        getSharedConstraints(0, 0, 1, 1, 1.0, 0d, GB_WEST, GB_HORIZONTAL, 0, 0, 0, 0));
    add(installedProductsTableHeader, 
        getSharedConstraints(0, 1, 1, 1, 1.0, 0d, GB_WEST, GB_HORIZONTAL, 8, 0, 0, 0));
    add(noProductsInstalledLabel,
        getSharedConstraints(0, 1, 1, 1, 1.0, 0d, GB_WEST, GB_HORIZONTAL, 8, 0, 0, 0));
    add(installedProductsTable, 
        getSharedConstraints(0, 2, 1, 1, 1.0, 0d, GB_WEST, GB_HORIZONTAL, 0, 0, 0, 0));
    add(policyBasedInstallationsLabel, 
        getSharedConstraints(0, 3, 1, 1, 1.0, 0d, GB_WEST, GB_HORIZONTAL, 16, 0, 0, 0));
    add(getTableScrollPane(),
        getSharedConstraints(0, 4, 1, 1, 1.0, 1.0, GB_CENTER, GB_BOTH, 8, 0, 0, 0));
    add(buttonPanel,
        getSharedConstraints(0, 5, 1, 1, 1.0, 0d, GB_NORTH, GB_HORIZONTAL, 8, 0, 0, 0));
  }

  @Override
  protected void fillButtonPanel(boolean readOnlyMode) {
    // Buttons are laid out in fillEditorPanel
  }

  /**
   * The two buttons are toggled here together with the base class handling.
   */
  @Override
  public void setAllComponentsEnabled(boolean enable) {
    super.setAllComponentsEnabled(enable);
    installButton.setEnabled(enable);
    uninstallButton.setEnabled(enable);
  }

  /**
   * Editability only shows or hides the button panel; the base implementation is not called.
   */
  @Override
  public void setEditable(boolean editable) {
    buttonPanel.setVisible(editable);
  }

  /**
   * When called before buttonPanel is assigned this does nothing; super.setOpaque is never called,
   * so the component's own opacity is not changed here.
   */
  @Override
  public void setOpaque(boolean opaque) {
    if (null != buttonPanel) {
      buttonPanel.setOpaque(opaque);
      installedProductsTable.setOpaque(opaque);
    }
  }  
}
