package com.telteno.fspmc.ui.advanced;

import java.awt.BorderLayout;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JSplitPane;
import javax.swing.Timer;

import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.advanced.policy.PolicyView;
import com.telteno.fspms.api.domain.Domain;

/**
 * What the tests of the advanced mode do alike: locating a setting in the policy view, waiting for
 * a view's editor, and the editor and its buttons.
 */
final class AdvancedModeDriver {

    private AdvancedModeDriver() {
    }

    /** Selects the domain and the setting as the console's locate-OID does, and waits for the editor. */
    static void locate(final FspmcGUIManager gui, final Domain domain, final String oid) throws Exception {
        waitForEditor((AdvancedModeView) gui.getViewById(PolicyView.VIEW_ID));
        ConsoleDriver.onEventThread(new Callable<Void>() {
            public Void call() {
                gui.locateOid(domain, oid, -1, true);
                return null;
            }
        });
        waitForEditor((AdvancedModeView) gui.getViewById(PolicyView.VIEW_ID));
    }

    /**
     * Waits until the view has no editor update pending: a new selection restarts the editor a
     * moment later, which would reload the value being typed.
     */
    static void waitForEditor(final AdvancedModeView view) throws Exception {
        final Field timer = AdvancedModeView.class.getDeclaredField("editorUpdateTimer");
        timer.setAccessible(true);
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !((Timer) timer.get(view)).isRunning();
            }
        });
    }

    /** The component of the editor that the view shows. */
    static Container editor(final AdvancedModeView view) throws Exception {
        return ConsoleDriver.onEventThread(new Callable<Container>() {
            public Container call() {
                JSplitPane split = (JSplitPane) view.getEditorPane().getContainer();
                Container editorPanel = (Container) split.getTopComponent();
                return (Container) ((BorderLayout) editorPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
            }
        });
    }

    /** The button with the text in the container, looked up on the event thread. */
    static AbstractButton button(final Container container, final String text) throws Exception {
        return ConsoleDriver.onEventThread(new Callable<AbstractButton>() {
            public AbstractButton call() {
                return ConsoleDriver.button(container, text);
            }
        });
    }
}
