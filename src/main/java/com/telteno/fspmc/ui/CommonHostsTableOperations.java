/*
 * Adds a context menu item to a shared table, also bound to Ctrl+H, that moves the domain pane's
 * selection to the hosts the table supplies. initContextMenu builds the item and attaches one
 * listener both to the menu item and, as a keyboard action, to the table component.
 * updateContextMenu sets whether the item is enabled. selectHosts pushes the hosts from
 * HostsSource into the GUI manager and focuses the domain view, so the table decides which hosts
 * without knowing about selection.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.awt.CommonTableOperations;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class CommonHostsTableOperations extends CommonTableOperations {
    private static final int SELECT_HOSTS_KEY = KeyEvent.VK_H;
    private static final int SELECT_HOSTS_MODIFIERS = InputEvent.CTRL_MASK;

    private final FspmcApi fspmc;

    private final HostsSource hostsSource;

    /**
     * Created in initContextMenu; updateContextMenu dereferences it, so the menu must be
     * initialised before it is updated.
     */
    private FMenuItem selectHostsMenuItem;

    public CommonHostsTableOperations(FspmcApi fspmc, HostsSource hostsSource) {
        this.fspmc = fspmc;
        this.hostsSource = hostsSource;
    }

    protected void initContextMenu() {
        super.initContextMenu();

        selectHostsMenuItem = new FMenuItem(ResourceUtils.getResourceString("selectHostsInDomainPane"));
        selectHostsMenuItem.setAccelerator(KeyStroke.getKeyStroke(SELECT_HOSTS_KEY, SELECT_HOSTS_MODIFIERS));

        contextMenu.addSeparator();
        contextMenu.add(selectHostsMenuItem);

        ActionListener selectHostsActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                selectHosts();
            }
        };
        selectHostsMenuItem.addActionListener(selectHostsActionListener);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires the shortcut while focus is anywhere inside the
        // table component, without the menu being open.
        getTableComponent().registerKeyboardAction(selectHostsActionListener, KeyStroke.getKeyStroke(SELECT_HOSTS_KEY, SELECT_HOSTS_MODIFIERS), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    protected void updateContextMenu() {
        super.updateContextMenu();

        List<Domain> domains = fspmc.getGuiManager().getSelectedDomains();
        // Enabled when the source has at least one host and the selection is not exactly one Host.
        // With 3 hosts, one selected host disables the item, while two selected hosts or an empty
        // selection enable it.
        selectHostsMenuItem.setEnabled(hostsSource.getHostsCount() > 0 && !(domains.size() == 1 && domains.get(0) instanceof Host));
    }

    /**
     * Sets the selection before moving focus to the domain view.
     */
    protected void selectHosts() {
        fspmc.getGuiManager().setSelectedDomains(hostsSource.getHosts());
        fspmc.getGuiManager().getPolicyDomainView().requestFocus();
    }

    public interface HostsSource {
        Collection<Host> getHosts();
        int getHostsCount();
    }
}
