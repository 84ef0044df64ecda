/*
 * Starts one console with a saved properties file and a command-line setting, then checks which
 * source wins for each key and what a login to an unreachable server leaves behind. The failed
 * login is followed by ending the session, saving the properties and reading the file back.
 */
package com.telteno.fspmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start path as Fspmc.main runs it: the properties the session manager reads, and a login that
 * cannot reach its server.
 */
public class StartPathTest {

    private static ConsoleDriver console;
    private static int closedPort;

    @BeforeClass
    public static void start() throws Exception {
        // Opening a socket on port 0 lets the system pick a free port, and closing it at once
        // leaves that port with no listener for the first server address.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The first text is the saved file in properties syntax, hence the escaped colons, and the
        // second is the command-line setting.
        console = new ConsoleDriver(
                "fsa.ui.domainProportion=111\nfsa.ui.editorProportion=222\n"
                        + "fsa.comm.fsms1=https\\://localhost\\:" + closedPort + "\nfsa.comm.name.fsms1=first\n"
                        + "fsa.comm.fsms2=https\\://localhost\\:2\nfsa.comm.name.fsms2=second\n",
                "fsa.ui.editorProportion=333");
    }

    @Test
    public void propertiesComeFromTheCommandLineThenTheSavedFileThenTheDefaults() {
        assertEquals("150", console.sessionManager.getProperty("fsa.ui.messageView.height"));
        assertEquals("111", console.sessionManager.getProperty("fsa.ui.domainProportion"));
        // 333 from the command line beats the 222 saved in the file, while messageView.height, set
        // nowhere, falls back to its default.
        assertEquals("333", console.sessionManager.getProperty("fsa.ui.editorProportion"));
        // The default stays apart from the value in force: 250 although the session uses 111.
        assertEquals("250", console.sessionManager.getDefaultPropertyValue("fsa.ui.domainProportion"));
    }

    @Test
    public void aLoginThatCannotReachTheServerFailsCleanlyAndAsksAgain() throws Exception {
        console.logIn("admin", "secret");
        assertTrue(console.closeMessage().contains("Cannot connect"));
        console.waitForLoginDialog();
        assertTrue(console.sessionManager.isReadOnlyMode());
        console.sessionManager.endSession();
        console.sessionManager.saveProperties();
        // Read as ISO-8859-1, the encoding of properties files.
        String saved = new String(Files.readAllBytes(new File(console.home, "lib/Administrator.properties").toPath()), "ISO-8859-1");
        assertTrue(saved.contains("fsa.session.userName=admin"));
        // The command-line value is not written back to the file.
        assertFalse(saved.contains("fsa.ui.editorProportion=333"));
        assertNotNull(console.loginDialog());
    }
}
