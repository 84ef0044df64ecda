/*
 * Checks the advanced mode's status view and the operations of a domain against the management
 * server. It moves the console with gui.navigateTo, status-tree selection and editor buttons. show
 * and select change the selection on the event thread and then wait for the view's editor, so the
 * reads that follow see the new content; texts collects the showing labels and fields that most
 * assertions search. The operation test also switches to the standard mode to cancel there, and
 * its finally block switches back so later tests start in the advanced mode.
 */
package com.telteno.fspmc.ui.advanced;

import static com.telteno.fspmc.ConsoleDriver.onEventThread;
import static com.telteno.fspmc.ui.advanced.AdvancedModeDriver.button;
import static com.telteno.fspmc.ui.advanced.AdvancedModeDriver.editor;
import static com.telteno.fspmc.ui.advanced.AdvancedModeDriver.waitForEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.telteno.fsa.mib.MibManager;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.config.FspmcCoreConfig;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspmc.ui.advanced.status.StatusView;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.operations.Operations;

/**
 * The status view of the advanced mode (the status of a host, the host statistics of a domain)
 * and the operations of a domain, started in the advanced mode and cancelled on the standard
 * mode's operations page, against the stand-in management server.
 */
public class AdvancedStatusTest extends ConsoleDriver.LoggedInTest {

    private static final String AV = "1.3.6.1.4.1.2213.12";
    /**
     * Set once in findGuiManager and read by every test and helper.
     */
    private static FspmcGUIManager gui;

    @BeforeClass
    public static void findGuiManager() {
        gui = console.guiManager();
    }

    @Test
    public void theStatusOfAHostShowsItsValuesAndTables() throws Exception {
        show(domain("SRV-FILE01"), StatusView.VIEW_ID);
        final StatusView view = statusView();

        select(view, AV + ".2.13");
        // Checked by pattern: four digits, two and two joined by hyphens, then _02. The next
        // assertion ties the label to the editor field.
        assertTrue(selectedLabel(view).matches("Virus definitions version = \\d{4}-\\d\\d-\\d\\d_02"));
        assertEquals(selectedLabel(view), "Virus definitions version = " + onEventThread(new Callable<String>() {
            public String call() throws Exception {
                return ConsoleDriver.find(editor(view), JTextComponent.class).getText();
            }
        }));
        assertEquals("[Settings, Statistics]", onEventThread(new Callable<String>() {
            public String call() {
                TreeModel model = view.getTree().getModel();
                // The third element of the selection path, counting from the root, is the product
                // node; its children are listed by label.
                Object product = view.getTree().getSelectionPath().getPathComponent(2);
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < model.getChildCount(product); i++) {
                    names.add(model.getChild(product, i).toString());
                }
                return names.toString();
            }
        }));

        select(view, AV + ".2.12");
        assertEquals("Virus definition databases", selectedLabel(view));
        List<String> rows = onEventThread(new Callable<List<String>>() {
            public List<String> call() throws Exception {
                JTable table = ConsoleDriver.find(editor(view), JTable.class);
                List<String> rows = new ArrayList<String>();
                for (int row = 0; row < table.getRowCount(); row++) {
                    StringBuilder text = new StringBuilder();
                    // Joins the first three columns with " | ", e.g. virus-definitions | Virus
                    // definitions | Up to date.
                    for (int column = 0; column < 3; column++) {
                        text.append(table.getValueAt(row, column)).append(column < 2 ? " | " : "");
                    }
                    rows.add(text.toString());
                }
                return rows;
            }
        });
        assertEquals("[virus-definitions | Virus definitions | Up to date]", rows.toString());
    }

    @Test
    public void theStatusOfADomainCountsItsHostsAndListsTheDisconnectedOnes() throws Exception {
        show(domain("Servers"), StatusView.VIEW_ID);
        final StatusView view = statusView();
        // Polled rather than read once; the host count must show in a label.
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(view.getComponent()).contains("Hosts in the selected domains: 4");
            }
        });
        assertTrue(texts(view.getComponent()).contains("Hosts that have never connected: 1"));
        assertEquals("1 host has not contacted the server for more than 2 days: [SRV-MAIL01]",
                onEventThread(new Callable<String>() {
                    public String call() {
                        // The disconnected hosts are the children of the showing tree other than
                        // the view's own, with the root as heading. The result has the form root:
                        // [hosts], or null when no such tree shows.
                        for (JTree tree : ConsoleDriver.all(view.getComponent(), JTree.class)) {
                            if (tree.isShowing() && tree != view.getTree()) {
                                TreeModel model = tree.getModel();
                                List<String> hosts = new ArrayList<String>();
                                for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
                                    hosts.add(model.getChild(model.getRoot(), i).toString());
                                }
                                return model.getRoot() + ": " + hosts;
                            }
                        }
                        return null;
                    }
                }));

        show(domain("lnx-db01"), StatusView.VIEW_ID);
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A single host with no status shows this message instead.
                return texts(view.getComponent()).contains("No status information is available for the selected domain.");
            }
        });
    }

    @Test
    public void anOperationIsStartedOnADomainAndCancelledInEitherMode() throws Exception {
        final String scan = AV + ".3.20";
        final Domain servers = domain("Servers");
        // Reads operation states on the server directly, apart from what the console shows.
        final Operations operations = console.context.getBean(FspmcCoreConfig.class).createRemotingProxy(Operations.class);
        show(servers, PolicyView.VIEW_ID);
        locate(servers, scan);
        final PolicyView view = (PolicyView) gui.getViewById(PolicyView.VIEW_ID);
        assertEquals("Scan hard disks", onEventThread(new Callable<String>() {
            public String call() {
                return String.valueOf(view.getSelectedTreeNode());
            }
        }));
        // Before the start, the status is Not started and Cancel is off.
        assertTrue(texts(editor(view)).contains("Status: Not started"));
        assertFalse(button(editor(view), "Cancel").isEnabled());

        ConsoleDriver.clickLater(button(editor(view), "Start scanning"));
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return texts(editor(view)).contains("Status: Started on this domain");
            }
        });
        assertFalse(button(editor(view), "Start scanning").isEnabled());
        // A host below Servers records Servers' id as the domain the operation was started on.
        assertEquals(Long.valueOf(servers.getId()),
                operations.getOperationStatus(domain("SRV-FILE01").getId(), scan).getStartedOnDomainId());

        locate(domain("Windows servers"), scan);
        assertTrue(texts(editor(view)).contains("Status: Started on the parent domain Servers"));

        // The standard mode's operations page shows the same operation and cancels it.
        try {
            console.chooseMenuItem("View.Mode.standard");
            ConsoleDriver.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return gui.getViewById("operations") != null;
                }
            });
            console.select(servers);
            final Container page = onEventThread(new Callable<Container>() {
                public Container call() {
                    // Selects the Operations tab in every tabbed pane that has one.
                    for (JTabbedPane views : ConsoleDriver.all(gui.getMainWindow(), JTabbedPane.class)) {
                        if (views.indexOfTab("Operations") >= 0) {
                            views.setSelectedIndex(views.indexOfTab("Operations"));
                        }
                    }
                    return gui.getViewById("operations").getComponent();
                }
            });
            ConsoleDriver.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The operation's status object prints as started, and the page shows the same
                    // state.
                    return operations.getOperationStatus(servers.getId(), scan).toString().equals("started")
                            && texts(page).contains("Status: Started on this domain");
                }
            });
            assertEquals("startedOnParentDomain",
                    operations.getOperationStatus(domain("Linux servers").getId(), scan).toString());
            AbstractButton cancel = onEventThread(new Callable<AbstractButton>() {
                public AbstractButton call() {
                    List<AbstractButton> cancels = new ArrayList<AbstractButton>();
                    // Exactly one Cancel on the page must be enabled; the assertion inside the
                    // callable fails on zero or several.
                    for (AbstractButton each : ConsoleDriver.buttons(page, "Cancel")) {
                        if (each.isEnabled()) {
                            cancels.add(each);
                        }
                    }
                    assertEquals(1, cancels.size());
                    return cancels.get(0);
                }
            });
            ConsoleDriver.clickLater(cancel);
            ConsoleDriver.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return operations.getOperationStatus(servers.getId(), scan).toString().equals("notStarted");
                }
            });
        } finally {
            console.chooseMenuItem("View.Mode.<advanced>");
            ConsoleDriver.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return gui.isAdvancedGuiMode();
                }
            });
        }
        // After the cancel, no starting domain is recorded.
        assertNull(operations.getOperationStatus(servers.getId(), scan).getStartedOnDomainId());
        locate(servers, scan);
        // The view is looked up again after the mode switch rather than reusing the earlier
        // reference.
        final PolicyView shown = (PolicyView) gui.getViewById(PolicyView.VIEW_ID);
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return texts(editor(shown)).contains("Status: Not started");
            }
        });
        assertFalse(button(editor(shown), "Cancel").isEnabled());
    }

    // ---- helpers

    static StatusView statusView() {
        return (StatusView) gui.getViewById(StatusView.VIEW_ID);
    }

    /** Selects the domain and shows the view, as a click on the domain and on the view's tab does. */
    static void show(final Domain domain, final String viewId) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                // Passes null, a one-domain set, the view id, null and true to navigateTo.
                gui.navigateTo(null, Collections.singleton(domain), viewId, null, true);
                return null;
            }
        });
        // The view is waited on through AdvancedModeView, so viewId must name a view of that type.
        waitForEditor((AdvancedModeView) gui.getViewById(viewId));
    }

    static void locate(Domain domain, String oid) throws Exception {
        AdvancedModeDriver.locate(gui, domain, oid);
    }

    /** Selects the node of the status tree, as a click on it does, and waits for its viewer. */
    static void select(final StatusView view, final String oid) throws Exception {
        onEventThread(new Callable<Void>() {
            public Void call() {
                // Selects by MIB node, looked up through MibManager, rather than by tree path.
                view.setSelectedItem(console.context.getBean(MibManager.class).getMib(oid).getNode(oid, 0));
                return null;
            }
        });
        waitForEditor(view);
    }

    static String selectedLabel(final StatusView view) throws Exception {
        return onEventThread(new Callable<String>() {
            public String call() {
                // String.valueOf gives "null" when nothing is selected.
                return String.valueOf(view.getTree().getLastSelectedPathComponent());
            }
        });
    }

    /** The texts of the labels and text components that show in the container. */
    static List<String> texts(Container container) {
        List<String> texts = new ArrayList<String>();
        for (java.awt.Component part : ConsoleDriver.all(container, java.awt.Component.class)) {
            // Only showing components count, so text in hidden tabs or panels is left out.
            if (part.isShowing() && part instanceof JTextComponent) {
                texts.add(((JTextComponent) part).getText());
            } else if (part.isShowing() && part instanceof javax.swing.JLabel) {
                texts.add(((javax.swing.JLabel) part).getText());
            }
        }
        return texts;
    }

    static Domain domain(String name) {
        return console.domainNamed(name);
    }
}
