/*
 * Shows how many hosts are in the domains currently selected in the GUI manager, how many have
 * never connected, and a one-level tree of disconnected hosts. The panel is wrapped in its own
 * scroll pane, which getComponent returns. The tree's host rows act like hyperlinks. Mouse
 * movement sets the model's mouse-over node and a hand cursor, which the cell renderer uses for
 * underlining. A click or Enter makes that host the GUI selection. The root's expanded state is
 * stored as a session property and restored on each rebuild. A context menu on the root selects
 * all listed hosts or, outside read-only mode, deletes them.
 */
package com.telteno.fspmc.ui.advanced.status;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTree;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.springframework.remoting.RemoteAccessException;

final class HostStatisticsPanel extends FPanel {

  private static final Icon NEW_HOSTS_ICON = Style.getCommonIcon("new", 16);

  private final FspmcApi fspmc;

  private FScrollPane scrollPane;
  private FLabel statisticsLabel;
  private FLabel newHostsStatisticsLabel;
  private FTree disconnectedHostsTree;
  private HostStatisticsTreeModel disconnectedHostsTreeModel;

  private final StatusView statusView;
  private FPopupMenu contextMenu;
  private FMenuItem selectAllItem;
  private FMenuItem deleteAllItem;

  HostStatisticsPanel(final FspmcApi fspmc, final StatusView statusView) {

    super(new FGridBagLayout());

    this.fspmc = fspmc;
    this.statusView = statusView;

    // createUi must run first, because the listeners and the context menu both reference the tree
    // and the model it creates.
    createUi();
    addListeners();
    initContextMenu();
  }

  private void createUi() {

    disconnectedHostsTreeModel = new HostStatisticsTreeModel();

    disconnectedHostsTree = new FTree(disconnectedHostsTreeModel);
    // Rows are sized to the tallest host icon so that host rows are not clipped.
    disconnectedHostsTree.setRowHeightToFitIcon(DomainRenderingCustomizer.getMaxHostIconHeight());
    disconnectedHostsTree.setShowsRootHandles(true);
    disconnectedHostsTree.setAutoscrolls(true);
    // The renderer gets the same model so it can read the root, the host count and the mouse-over
    // node.
    disconnectedHostsTree.setCellRenderer(new HostStatisticsTreeCellRenderer(disconnectedHostsTreeModel));
    disconnectedHostsTree.setTreeObjectRenderingCustomizer(
            fspmc.getBeanFactory().getBean(DomainRenderingCustomizer.class));

    // With single selection, the selection listener only needs to repaint the old and new lead
    // nodes.
    disconnectedHostsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    statisticsLabel = new FLabel();
    newHostsStatisticsLabel = new FLabel();

    statisticsLabel.setVerticalAlignment(1);
    newHostsStatisticsLabel.setVerticalAlignment(1);

    add(statisticsLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 0));
    add(newHostsStatisticsLabel,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_NONE, 0, 0, 5, 0));
    add(disconnectedHostsTree,
            FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST,
                    FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

    // The scroll pane wraps this panel. Callers must place getComponent's result, not the panel
    // itself.
    scrollPane = new FScrollPane(this);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
  }

  private void addListeners() {

    disconnectedHostsTree.addKeyListener(new KeyAdapter() {

      @Override
      public void keyReleased(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {

          Object node = disconnectedHostsTree.getSelectedNode();

          // Enter on the root row does nothing; only a host becomes the GUI selection.
          if (node instanceof Host) {
            fspmc.getGuiManager().setSelectedDomains(Collections.singleton((Host) node));
          }
        }
      }
    });

    disconnectedHostsTree.addTreeExpansionListener(new TreeExpansionListener() {

      @Override
      public void treeExpanded(TreeExpansionEvent event) {
        // Only the root can expand, because every host is a leaf. The stored flag is reapplied by
        // rebuildDisconnectedTree.
        fspmc.getSessionManager().setBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded", true);
      }

      @Override
      public void treeCollapsed(TreeExpansionEvent event) {
        fspmc.getSessionManager().setBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded", false);
      }
    });

    disconnectedHostsTree.addTreeSelectionListener(new TreeSelectionListener() {

      @Override
      public void valueChanged(TreeSelectionEvent e) {

        TreePath oldPath = e.getOldLeadSelectionPath();
        TreePath newPath = e.getNewLeadSelectionPath();

        Object oldDomain = null;

        if (oldPath != null) {
          oldDomain = oldPath.getLastPathComponent();
        }

        Object newDomain = null;

        if (newPath != null) {
          newDomain = newPath.getLastPathComponent();
        }

        // Repaints both nodes so the selection-dependent color and underline update. nodeChanged
        // ignores a null node when nothing was selected before or after.
        disconnectedHostsTreeModel.nodeChanged(oldDomain);
        disconnectedHostsTreeModel.nodeChanged(newDomain);
      }
    });

    disconnectedHostsTree.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {

        // Any left click counts, single or multiple. Other buttons are left to the context-menu
        // listener.
        if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() < 1) {
          return;
        }

        TreePath path = disconnectedHostsTree.getPathForLocation(e.getX(), e.getY());

        if (path != null) {

          Object node = path.getLastPathComponent();

          if (node instanceof Host) {
            fspmc.getGuiManager().setSelectedDomains(Collections.singleton((Host) node));

            // After jumping to the host, the hover state and the tree selection are cleared so the
            // row is drawn as a plain link again.
            setCursor(Cursor.DEFAULT_CURSOR, null);
            disconnectedHostsTree.clearSelection();
          }
        }
      }

      @Override
      public void mouseExited(MouseEvent e) {
        // Leaving the tree clears the hover node; otherwise its row would stay without an
        // underline.
        setCursor(Cursor.DEFAULT_CURSOR, null);
      }
    });

    disconnectedHostsTree.addMouseMotionListener(new MouseMotionAdapter() {

      @Override
      public void mouseMoved(MouseEvent e) {

        TreePath path = disconnectedHostsTree.getPathForLocation(e.getX(), e.getY());

        if (path != null) {
          Object domain = path.getLastPathComponent();
          if (domain instanceof Host) {
            // Only host rows get the hand cursor. The root and empty space reset both the cursor
            // and the hover node.
            setCursor(Cursor.HAND_CURSOR, domain);
          } else {
            setCursor(Cursor.DEFAULT_CURSOR, null);
          }
        } else {
          setCursor(Cursor.DEFAULT_CURSOR, null);
        }
      }
    });
  }

  /**
   * Updating the model's hover node fires change events for the previous and the new node, so both
   * rows repaint.
   */
  private void setCursor(final int cursor, final Object obj) {
    disconnectedHostsTreeModel.setMouseOverNode(obj);
    disconnectedHostsTree.setCursor(Cursor.getPredefinedCursor(cursor));
  }

  /**
   * With no hosts in the selection the tree is hidden. Otherwise the model is refilled and the
   * saved expansion is reapplied. Rebuilding the model fires a structure change on the root, so
   * the expansion is set afterwards.
   */
  void rebuildDisconnectedTree() {

    List<Domain> domains = fspmc.getGuiManager().getSelectedDomainsWithoutDescendants();

    int hostCount = fspmc.getDomainManager().getHostsCount(domains);

    if (hostCount == 0) {
      disconnectedHostsTree.setVisible(false);
    } else {
      List<Host> disconnectedHosts = fspmc.getDomainManager().getDisconnectedHosts(domains);
      int neverConnectedHostCount = fspmc.getDomainManager().getNeverConnectedHostCount(domains);

      disconnectedHostsTreeModel.rebuild(disconnectedHosts, neverConnectedHostCount,
              fspmc.getDomainManager().getDisconnectedHostTimeout());

      if (fspmc.getSessionManager().getBooleanProperty("fsa.ui.adv.status.disconnectedHosts.expanded")) {
        disconnectedHostsTree.expandPath(disconnectedHostsTreeModel.getRootPath());
      } else {
        disconnectedHostsTree.collapsePath(disconnectedHostsTreeModel.getRootPath());
      }

      disconnectedHostsTree.setVisible(true);
    }
  }

  /**
   * Reads the counts again from the current selection, so it can be called independently of
   * rebuildDisconnectedTree.
   */
  void setStatisticsLabel() {

    List<Domain> domains = fspmc.getGuiManager().getSelectedDomainsWithoutDescendants();

    int hostCount = fspmc.getDomainManager().getHostsCount(domains);

    statisticsLabel.setText(
            ResourceUtils.getResourceString("statisticsLabel", new Object[] {IntegerUtils.asInteger(hostCount)}));

    int newHostsCount = fspmc.getDomainManager().getNeverConnectedHostCount(domains);

    newHostsStatisticsLabel.setText(ResourceUtils.getResourceString("newHostsStatisticsLabel",
            new Object[] {IntegerUtils.asInteger(newHostsCount)}));

    // The icon appears only when at least one host has never connected.
    newHostsStatisticsLabel.setIcon(newHostsCount > 0 ? NEW_HOSTS_ICON : null);
  }

  JComponent getComponent() {
    return scrollPane;
  }

  /**
   * Scrolls by one tree row per unit step.
   */
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return disconnectedHostsTree.getRowHeight();
  }

  public Dimension getPreferredScrollableViewportSize() {
    // A zero preferred size leaves the viewport's size to the enclosing layout.
    return new Dimension(0, 0);
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    return visibleRect.height;
  }

  public boolean getScrollableTracksViewportWidth() {
    // Tracking the viewport width avoids horizontal scrolling; not tracking the height allows
    // vertical scrolling.
    return true;
  }

  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

  //============================================================
  // Select all hosts from disconnected list
  //============================================================

  private void selectHosts() {

    // Makes every host currently listed in the model the GUI selection.
    fspmc.getGuiManager().setSelectedDomains(disconnectedHostsTreeModel.getHosts());
  }

  //============================================================
  // Delete all hosts from disconnected list
  //============================================================

  private void deleteSelectedHosts() {
    int ans = fspmc.getGuiManager().askConfirmation(ResourceUtils.getResourceString("deleteSelectedHost?"),
            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

    // Nothing is removed unless the user confirms and the list is non-empty. After removal,
    // statusView.update refreshes the view. A remote failure is shown as an error message instead
    // of being thrown.
    if (ans == JOptionPane.YES_OPTION && disconnectedHostsTreeModel.getHosts().size() > 0) {

      try {
        fspmc.getDomainManager().removeDomains(disconnectedHostsTreeModel.getHosts());

        statusView.update();

      } catch (RemoteAccessException ex) {

        fspmc.getGuiManager().showErrorMessage(
                ResourceUtils.getResourceString("cannotDeleteDomains", new Object[] {ex}));
      }

    }
  }

  private void initContextMenu() {

    contextMenu = new FPopupMenu();
    selectAllItem = new FMenuItem(ResourceUtils.getResourceString("selectContextMenu"), null);

    selectAllItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent event) {
        selectHosts();
      }
    });

    contextMenu.add(selectAllItem);

    // In read-only mode the delete item is never created, so deleteAllItem stays null.
    if (!fspmc.getSessionManager().isReadOnlyMode()) {

      contextMenu.addSeparator();

      deleteAllItem = new FMenuItem(ResourceUtils.getResourceString("deleteContextMenu"), null);

      deleteAllItem.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent event) {
          deleteSelectedHosts();
        }
      });

      contextMenu.add(deleteAllItem);

      contextMenu.pack();
    }

    // The popup trigger is checked on both press and release, because platforms differ in which of
    // these events triggers a popup.
    MouseListener contextMenuListener = new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showContextMenu(e.getComponent(), e.getX(), e.getY());
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showContextMenu(e.getComponent(), e.getX(), e.getY());
        }
      }

      private void showContextMenu(Component source, final int x, final int y) {

        TreePath selPath = disconnectedHostsTree.getPathForLocation(x, y);
        // The menu opens only over the root row. Both items are disabled when the list is empty.
        if (selPath != null && selPath.getLastPathComponent() == disconnectedHostsTreeModel.getRoot()) {

          boolean enabled = disconnectedHostsTreeModel.getHosts().size() != 0;

          // the delete item only exists outside read-only mode
          if (deleteAllItem != null) {
            deleteAllItem.setEnabled(enabled);
          }
          selectAllItem.setEnabled(enabled);

          contextMenu.show(source, x, y);
        }
      }
    };

    disconnectedHostsTree.addMouseListener(contextMenuListener);
  }
}
