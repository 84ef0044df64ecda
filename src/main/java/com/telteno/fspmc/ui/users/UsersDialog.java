/*
 * A resizable dialog that lists user accounts in a sortable table with name and role columns, and
 * lets a session that is not read-only add or delete accounts through the Users manager. The
 * constructor builds the table, then the panel, then the listeners, and sizes the window from
 * width and height properties kept by the session manager; dispose writes those and the table
 * layout back under the same prefix. show and addUser both go through refresh, which refills the
 * table from the manager, reselects a just-added user once and re-evaluates the delete button.
 * Deletion is refused when the selection holds as many admins as the whole table.
 */
package com.telteno.fspmc.ui.users;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.Session;
import com.telteno.fspms.api.users.UserUtils;
import com.telteno.fspms.api.users.Users;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.security.core.userdetails.User;

public final class UsersDialog extends ClosablePlainDialog {
    /**
     * Prefix for session-manager keys; "width", "height" and "accountsTable" are appended to it,
     * so dispose saves exactly what the constructor and initTable restore.
     */
    private static final String dialogPropertiesPrefix = "fsa.users.UserAccountsDialog.";
    private final FsaPrivateApi fsa;
    private final Users userManager;
    private ItemsTable<User> usersTable;
    /**
     * Set by addUser and cleared by the next refresh, so the pending selection is applied only
     * once.
     */
    private User userToSelect = null;
    private final FButton addButton = new FButton(ResourceUtils.getResourceString("addUserButton"), UiResourceUtils.getMnemonicFromResources("addUserButtonMnemonic"));
    private final FButton deleteButton = new FButton(ResourceUtils.getResourceString("deleteUserButton"), UiResourceUtils.getMnemonicFromResources("deleteUserButtonMnemonic"));
    private final Container tableButtonPanel = new FPanel(new FGridBagLayout());
    private Session session = null;

    public UsersDialog(FsaPrivateApi fsa, Component parent, Users userManager) {
        super("userAccountsDialog", parent, ResourceUtils.getResourceString("title"));
        this.fsa = fsa;
        this.userManager = userManager;

        // The session's read-only flag decides in createMainPanel whether the buttons are added
        // and in the Delete key handler whether deletion runs.
        this.session = fsa.getSessionManager().getSession();

        deleteButton.setIcon (Style.getCommonButtonIcon("delete"));
        addButton.setIcon (Style.getCommonButtonIcon("add"));
        
        // Order matters: createMainPanel wraps usersTable in a scroll pane and createEventBindings
        // listens to its selection model, so initTable must run first.
        initTable();
        createMainPanel();
        createEventBindings();

        int w = fsa.getSessionManager().getIntProperty(dialogPropertiesPrefix + "width");
        int h = fsa.getSessionManager().getIntProperty(dialogPropertiesPrefix + "height");
        setSize(w, h);
        setResizable (true);
    }

    @Override
    public void show() {
        // Refilling before showing makes the table reflect the manager's current users each time
        // the dialog opens.
        refresh();
        super.show();
    }

    private void initTable() {
        usersTable = new ItemsTable<User>(
                "accountsTable",
                Arrays.asList(new AbstractItemProperty[] {
                        new AbstractItemProperty<User>(ResourceUtils.getResourceString("userName"), "name") {
                            public String getValue(User user) {
                                return user.getUsername();
                            }
                        },
                        new AbstractItemProperty<User>(ResourceUtils.getResourceString("userRole"), "role")
                        {
                            // True only when the user's authorities equal Users.ADMIN_ROLE as a
                            // whole; any other authority set counts as a help-desk user.
                            public Boolean getValue(User user) {
                                return user.getAuthorities().equals(Users.ADMIN_ROLE);
                            }

                            // Turns the boolean role into one of two localized labels for display.
                            public String getVisualValueRepresentation(User user) {
                                Boolean hasAdminRights = getValue(user);
                                return ResourceUtils.getResourceString(hasAdminRights ? "adminUser" : "helpDeskUser");
                            }
                        }
                }));
        usersTable.setPropertiesStore(fsa.getSessionManager()); 
        usersTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        usersTable.getTableHeader().setReorderingAllowed(true);
        usersTable.setSortingEnabled(true);
        usersTable.setRowHeightToFitIcon (10);

        usersTable.setName("accountsTable"); 

        // Restores the column layout that dispose saved under the same key.
        usersTable.restoreUiState(fsa.getSessionManager(), dialogPropertiesPrefix + "accountsTable");
    }

    private void createMainPanel() {
        FScrollPane scrollPane = new FScrollPane(usersTable);
        scrollPane.setPreferredSize(new Dimension(250, 70));

        // In read-only sessions neither button is placed, so tableButtonPanel stays empty in the
        // layout.
        if (!session.isReadOnly()) {
            tableButtonPanel.add (addButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            tableButtonPanel.add (deleteButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        }

        FPanel mainPanel = new FPanel();
        mainPanel.setLayout(new FGridBagLayout());
        mainPanel.add(scrollPane,
                FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        mainPanel.add(tableButtonPanel,
                FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
        insertContent(getTitle(), mainPanel);
    }

    private void createEventBindings() {
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addUser();
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteUser();
            }
        });

        usersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });

        usersTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE && !session.isReadOnly()) {
                    deleteUser();
                }
            }
        });
    }

    public void refresh() {
        usersTable.fill(userManager.getUsers());
        // The user is only remembered by addUser and selected here because the fill above replaces
        // the table contents first.
        if (userToSelect != null) {
            usersTable.setSelectedItem(userToSelect);
            userToSelect = null;
        }
        updateButtons();
    }

    private void updateButtons() {
        // Delete needs a selection and at least two rows; for example one row in the table,
        // selected, gives false, so the button cannot remove the last remaining account.
        deleteButton.setEnabled (usersTable.getSelectedRowCount() > 0 && usersTable.getRowCount() > 1);
    }


    private void addUser() {
        AddUserDialog dialog = new AddUserDialog(fsa, this, userManager);
        dialog.show();
        if (dialog.isOk()) {
            // Builds a User from the name entered in the dialog so the following refresh can
            // select the new row.
            userToSelect = UserUtils.user (dialog.getAddedUserName());
            refresh();
        }
    }

    private void deleteUser() {

        int selectedRowCount = usersTable.getSelectedRowCount();
        boolean shouldContinue = false;

        // Compares selected admins with all admins in the table: with 2 admins, selecting both
        // gives 2 >= 2 and an error, selecting one gives 1 >= 2 and deletion proceeds. When the
        // table holds no admins, 0 >= 0 blocks every deletion.
        if (getAdminCount(usersTable.getSelectedItems()) >= getAdminCount(usersTable.getModel().getItems())) {
            fsa.getGuiManager().showErrorMessage (ResourceUtils.getResourceString("minimumOneAdminWarning"));
            return;
        }

        // Several rows get a generic confirmation, a single row names the user; with no selection
        // shouldContinue stays false and nothing is deleted.
        if (selectedRowCount > 1) {
            shouldContinue = fsa.getGuiManager().userConfirmed (ResourceUtils.getResourceString("forceMultipleConfirmation"), 1);
        } else if (selectedRowCount == 1) {
            shouldContinue = fsa.getGuiManager().userConfirmed (ResourceUtils.getResourceString("forceConfirmation",
                    new Object[] { ((User) usersTable.getSelectedItem()).getUsername()}), 1);
        } 
        
        if (selectedRowCount > 0 && shouldContinue) {
            
            // Each selected account is deleted by username, then the table is refilled once for
            // the whole batch.
            for (User user: usersTable.getSelectedItems()) {
                userManager.deleteUser(user.getUsername());
            }

            refresh();
        }
    }
    
    /**
     * Counts admins with the same equality test as the role column, so the check above agrees with
     * what the table shows.
     */
    private int getAdminCount(List<User> users) {
        int adminCount = 0;
        for (User user : users) {
            if (user.getAuthorities().equals(Users.ADMIN_ROLE)) {
                adminCount ++;
            }
        }
        return adminCount;
    }

    /**
     * Saves the current size and table layout before disposing so the next dialog built with the
     * same session manager reopens the same way.
     */
    public void dispose() {
        fsa.getSessionManager().
                setIntProperty(dialogPropertiesPrefix + "width", getWidth());
        fsa.getSessionManager().
                setIntProperty(dialogPropertiesPrefix + "height", getHeight());
        usersTable.saveUiState(fsa.getSessionManager(), dialogPropertiesPrefix + "accountsTable");
        super.dispose();
    }
}
