/*
 * Each test drives one job from the Tools or Help menu of the logged-in console inherited from
 * ConsoleDriver.LoggedInTest. It checks the effect where it lands: the saved
 * Administrator.properties file, the server's instance information, a file recording the pages the
 * browser was asked to open, or the labels of the about window. The private helpers find things
 * inside windows: a preferences page by tab title, a dialog by window name, a button by component
 * name, the label texts. A last helper sends a mouse release to a label's centre. Component reads
 * and changes run on the event thread through ConsoleDriver.onEventThread, while clicks that open
 * modal windows are posted with clickLater.
 */
package com.telteno.fspmc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FTextField;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.common.preferences.PreferencesDialog;
import com.telteno.fspms.api.FspmsInstanceInfo;

/**
 * The administrator's console jobs against the stand-in management server: the preferences, the
 * registration (which the stand-in refuses), the contact and about windows and the web pages of
 * the Help menu.
 */
public class ConsoleJobsTest extends ConsoleDriver.LoggedInTest {

    @Test
    public void everyPreferencesPageSavesItsValues() throws Exception {
        // A folder that does not exist yet inside a new temporary directory, so the check at the
        // end shows that saving the preferences creates it.
        final File messageFolder = new File(Files.createTempDirectory("messages").toFile(), "saved");
        console.chooseMenuItem("Tools.Preferences");
        final PreferencesDialog dialog = ConsoleDriver.waitForWindow(PreferencesDialog.class);

        // Appearance: both of its advanced dialogs.
        ConsoleDriver.clickLater(ConsoleDriver.buttons(page(dialog, "Appearance"), "Advanced...").get(1));
        // Index 1 of the Advanced... buttons opens the dialog found here by window name, and index
        // 0, used next, opens the general appearance dialog.
        final AbstractPropertiesDialog domains = waitForDialog("policyDomainsOptionsDialog");
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // Unticked, this is saved as showDisconnectedHosts=false.
                ConsoleDriver.find(domains, FCheckBox.class).setSelected(false);
                return null;
            }
        });
        ConsoleDriver.clickLater(domains.getOkButton());
        ConsoleDriver.waitUntilClosed(domains);
        ConsoleDriver.clickLater(ConsoleDriver.buttons(page(dialog, "Appearance"), "Advanced...").get(0));
        final AbstractPropertiesDialog general = waitForDialog("generalAppearanceOptionsDialog");
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // Clicked directly on the event thread because it opens no window; bold is font
                // style 1, the value of Font.BOLD that is checked below.
                ConsoleDriver.button(general, "Bold").doClick();
                return null;
            }
        });
        ConsoleDriver.clickLater(general.getOkButton());
        // The font change asks for a restart in a message, which must be dismissed before the
        // dialog can close.
        assertTrue(console.closeMessage().contains("Restart"));
        ConsoleDriver.waitUntilClosed(general);

        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                Container communication = page(dialog, "Communication");
                // The alert age is typed in days and saved in milliseconds: 7 × 86400000 =
                // 604800000.
                ConsoleDriver.all(communication, FTextField.class).get(0).setText("7");
                Container locations = page(dialog, "Locations");
                ConsoleDriver.all(locations, FTextField.class).get(0).setText("/usr/bin/browser");
                // The check box turns on saving of messages, and the second text field on this
                // page holds their folder.
                ConsoleDriver.find(locations, FCheckBox.class).setSelected(true);
                ConsoleDriver.all(locations, FTextField.class).get(1).setText(messageFolder.getPath());
                // The virus database age is typed in days but saved in seconds: 86400 × 5 / 2 =
                // 216000.
                ConsoleDriver.find(page(dialog, "Virus Protection"), FTextField.class).setText("2.5");
                return null;
            }
        });
        ConsoleDriver.clickLater(dialog.getOkButton());
        ConsoleDriver.waitUntilClosed(dialog);

        Properties saved = new Properties();
        // Read back from the file rather than from the session, to show that OK wrote it out;
        // Properties.load on a stream reads ISO-8859-1.
        saved.load(Files.newInputStream(new File(console.home, "lib/Administrator.properties").toPath()));
        assertEquals("false", saved.getProperty("fsa.ui.domain.showDisconnectedHosts"));
        assertEquals("1", saved.getProperty("fsa.ui.font.style"));
        assertEquals(String.valueOf(7 * 86400000L), saved.getProperty("fsa.alert.filter.maxAge"));
        assertEquals("/usr/bin/browser", saved.getProperty("fsa.ui.browserPath"));
        assertEquals("true", saved.getProperty("fsa.message.saveMessages"));
        assertEquals(messageFolder.getPath(), saved.getProperty("fsa.message.path"));
        assertTrue(messageFolder.isDirectory());
        assertEquals(String.valueOf(86400 * 5 / 2), saved.getProperty("fsa.ui.av.virusdb.outdatedAge"));
    }

    @Test
    public void aCustomerNumberIsRefusedAndEvaluatingGoesOn() throws Exception {
        console.chooseMenuItem("Help.Register");
        final RegisterDialog dialog = ConsoleDriver.waitForWindow(RegisterDialog.class);
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                // The radio buttons are told apart by component name, through the named helper.
                named(dialog, "registerRadioButton").doClick();
                ConsoleDriver.find(dialog, FTextField.class).setText("ABC-123");
                return null;
            }
        });
        ConsoleDriver.clickLater(dialog.getOkButton());
        // The customer number is refused, and the register dialog stays open for another choice.
        assertTrue(console.closeMessage().contains("not valid"));
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                assertTrue(dialog.isShowing());
                named(dialog, "evaluateRadioButton").doClick();
                return null;
            }
        });
        ConsoleDriver.clickLater(dialog.getOkButton());
        ConsoleDriver.waitUntilClosed(dialog);
        // Choosing evaluation closes the dialog and leaves the server's customer id empty.
        assertEquals("", console.context.getBean(FspmsInstanceInfo.class).getCustomerId());
    }

    @Test
    public void helpDownloadsAndTheContactLinkOpenTheirPagesInTheBrowser() throws Exception {
        // recordBrowsing returns a file where each page the console asks a browser to open is
        // written as one line.
        final File opened = console.recordBrowsing();

        console.chooseMenuItem("Help.Contents");
        console.chooseMenuItem("Help.Downloads");
        console.chooseMenuItem("Help.ContactInfo");
        AboutWindow window = ConsoleDriver.waitForWindow(AboutWindow.class);
        // The contact window shows the support mail address among its labels.
        assertTrue(labels(window).contains("support@example.com"));
        // Releasing the mouse over the web link label opens that page and closes the window, as
        // the wait below expects.
        release(window, "www.example.com");
        ConsoleDriver.waitUntilClosed(window);
        // The three openings may be recorded after the menu clicks return, so the test waits until
        // the file holds exactly three lines.
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return opened.exists() && Files.readAllLines(opened.toPath()).size() == 3;
            }
        });
        Set<String> urls = new HashSet<String>(Files.readAllLines(opened.toPath()));
        // The recorded set is the failure message, and each known page is removed so that the
        // single one left must be the help page.
        assertTrue(urls.toString(), urls.remove("https://www.example.com/"));
        assertTrue(urls.toString(), urls.remove("http://www.vendor.example/en/web/business_global/support/downloads"));
        String help = urls.iterator().next();
        // The help page's path must carry a number, matched by the digits group.
        assertTrue(help, help.matches("http://www\\.vendor\\.example/en_EMEA/downloads/documentation/online-help/pm/\\d+/index\\.html"));
    }

    @Test
    public void theAboutWindowShowsTheServerVersion() throws Exception {
        console.chooseMenuItem("Help.About");
        AboutWindow window = ConsoleDriver.waitForWindow(AboutWindow.class);
        assertTrue(labels(window).contains("Management Server version 9.0.0"));
        // Releasing on the version label closes the window too.
        release(window, "Management Server version 9.0.0");
        ConsoleDriver.waitUntilClosed(window);
    }

    /** The page of the preferences dialog with the tab title. */
    private static Container page(PreferencesDialog dialog, String title) {
        JTabbedPane tabs = ConsoleDriver.find(dialog, JTabbedPane.class);
        // indexOfTab gives -1 for an unknown title, and getComponentAt then throws.
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }

    private static AbstractPropertiesDialog waitForDialog(final String name) {
        // Carries the found window out of the anonymous Callable, where a local variable could not
        // be assigned.
        final AtomicReference<AbstractPropertiesDialog> found = new AtomicReference<AbstractPropertiesDialog>();
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    // Only showing windows count, so a hidden window of the same name is passed
                    // over.
                    if (window.isShowing() && name.equals(window.getName())) {
                        // A window of that name that is not an AbstractPropertiesDialog makes this
                        // cast throw.
                        found.set((AbstractPropertiesDialog) window);
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get();
    }

    private static AbstractButton named(Container container, String name) {
        // Returns the first button with the component name, and if there is none the test fails
        // with an AssertionError.
        for (AbstractButton button : ConsoleDriver.all(container, AbstractButton.class)) {
            if (name.equals(button.getName())) {
                return button;
            }
        }
        throw new AssertionError("no button " + name);
    }

    /** The texts of the labels in the window, one a line. */
    private static String labels(final Window window) throws Exception {
        return ConsoleDriver.onEventThread(new Callable<String>() {
            public String call() {
                StringBuilder texts = new StringBuilder();
                for (JLabel label : ConsoleDriver.all(window, JLabel.class)) {
                    // A label without text adds the word null as its line.
                    texts.append(label.getText()).append('\n');
                }
                return texts.toString();
            }
        });
    }

    /** Releases the mouse button over the label with the text, as a click on it ends. */
    private static void release(final AboutWindow window, final String text) throws Exception {
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                for (JLabel label : ConsoleDriver.all(window, JLabel.class)) {
                    if (text.equals(label.getText())) {
                        Component glassPane = window.getGlassPane();
                        // The label's centre in the glass pane's coordinates; a 100 × 20 label
                        // gives its point (50, 10) converted.
                        Point point = SwingUtilities.convertPoint(label, label.getWidth() / 2, label.getHeight() / 2, glassPane);
                        // The user sees the label and can click it only inside the window.
                        assertTrue(text, glassPane.contains(point));
                        // A left-button release with click count 1, sent straight to the glass
                        // pane rather than to the label.
                        glassPane.dispatchEvent(new MouseEvent(glassPane, MouseEvent.MOUSE_RELEASED,
                                System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, point.x, point.y, 1, false,
                                MouseEvent.BUTTON1));
                        return null;
                    }
                }
                // No label with exactly this text fails the test.
                throw new AssertionError("no label " + text);
            }
        });
    }
}
