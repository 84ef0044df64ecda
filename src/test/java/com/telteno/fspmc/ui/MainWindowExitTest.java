package com.telteno.fspmc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;


import org.junit.AfterClass;
import org.junit.Test;

import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.standin.StandInServer;

/**
 * Exiting the console (File > Exit) with policy changes that are not distributed yet. The console
 * ends its process when it exits; here the exit is caught so that the test can look at what was
 * done before it.
 */
public class MainWindowExitTest {

    /** Anti-Virus, Real-time scanning, "Largest file to scan (KB)". */
    private static final String MAX_FILE_SIZE = "1.3.6.1.4.1.2213.12.1.10.6";

    private static final StandInServer SERVER = new StandInServer();

    @AfterClass
    public static void stop() throws Exception {
        System.setSecurityManager(null);
        SERVER.stop();
    }

    @Test
    public void exitOffersToDistributeTheChangesAndCancelStaysOpen() throws Exception {
        final ConsoleDriver console = ConsoleDriver.loggedIn(SERVER, "admin", "admin123");
        final FspmcGUIManager guiManager = console.context.getBean(FspmcGUIManager.class);
        final Policies policies = console.context.getBean("policies", Policies.class);
        Domain office = console.context.getBean(DomainManager.class).getRootDomain().getChildren()[0];
        policies.setLeafSetting(office.getId(), MAX_FILE_SIZE, "512");
        final AtomicInteger exitCode = catchExit();
        // the main window's first size fits the screen
        assertTrue(guiManager.getMainWindow().getHeight()
                <= java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height);

        console.chooseMenuItem("File.Exit");
        assertTrue(ConsoleDriver.answer("Cancel").contains("distribute"));
        assertTrue(ConsoleDriver.onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                // runs once the closing request has been handled
                return guiManager.getMainWindow().isShowing();
            }
        }));
        assertEquals(-1, exitCode.get());
        assertFalse(policies.isDistributed());

        console.chooseMenuItem("File.Exit");
        ConsoleDriver.answer("Yes");
        ConsoleDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return exitCode.get() != -1;
            }
        });
        assertEquals(0, exitCode.get());
        assertTrue(ConsoleDriver.otherConsole(SERVER, Policies.class).isDistributed());
        String saved = new String(Files.readAllBytes(new File(console.home, "lib/Administrator.properties").toPath()), "ISO-8859-1");
        assertTrue(saved, saved.contains("fsa.ui.mode="));
        assertFalse(guiManager.getMainWindow().isShowing());
    }

    /** Catches System.exit: records its code and lets the process run on. */
    private static AtomicInteger catchExit() {
        final AtomicInteger code = new AtomicInteger(-1);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                code.set(status);
                throw new SecurityException("exit caught by the test");
            }

            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }
        });
        return code;
    }
}
