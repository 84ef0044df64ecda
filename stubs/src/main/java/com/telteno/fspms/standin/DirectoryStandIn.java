/*
 * Stand-in for the Active Directory that the console imports domains from, kept with the stand-in
 * for the management server: not a real directory, a small in-memory program for development and
 * tests.
 */
package com.telteno.fspms.standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldif.LDIFReader;

/**
 * A directory server for the console's "Import from Active Directory" wizard: the UnboundID
 * in-memory directory server on localhost, without schema checking, filled from an LDIF file whose
 * first entry is the domain. Its root entry names that domain as defaultNamingContext (and
 * CN=Configuration below it as configurationNamingContext), as a domain controller's does. Simple
 * binds are checked against the userPassword of the entry named by the bind DN, as the user typed
 * it; paged results are served.
 * <p>
 * Start it with {@code java com.telteno.fspms.standin.DirectoryStandIn --port 10389 [--data
 * FILE.ldif]}; without --data it serves {@value #DATA_FILE} beside this class (see README.txt
 * there), or in-process with start(port, ldif).
 */
public final class DirectoryStandIn {

    /** The starting data beside this class. */
    public static final String DATA_FILE = "directory.ldif";

    private DirectoryStandIn() {
    }

    /**
     * Starts a directory server with the entries of the LDIF data.
     *
     * @param port the LDAP port; 0 for any free port (see InMemoryDirectoryServer.getListenPort)
     * @param ldif the entries, parents before children, the domain first; closed here
     * @return the running server; shutDown(true) stops it
     * @throws Exception if the data cannot be read or the port cannot be opened
     */
    public static InMemoryDirectoryServer start(int port, InputStream ldif) throws Exception {
        List<Entry> entries = new ArrayList<Entry>();
        LDIFReader reader = new LDIFReader(ldif);
        try {
            for (Entry entry = reader.readEntry(); entry != null; entry = reader.readEntry()) {
                entries.add(entry);
            }
        } finally {
            reader.close();
        }
        String domainDn = entries.get(0).getDN();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(domainDn);
        config.setSchema(null);
        config.setListenerConfigs(
            InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("localhost"), port, null));
        config.setCustomRootDSEAttributes(Arrays.asList(new Attribute("defaultNamingContext", domainDn),
            new Attribute("configurationNamingContext", "CN=Configuration," + domainDn)));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.addEntries(entries);
        server.startListening();
        return server;
    }

    /**
     * Runs the directory until the process ends.
     *
     * @param args --port N (required), --data FILE (an LDIF file; default the data beside this class)
     */
    public static void main(String[] args) throws Exception {
        Integer port = null;
        String data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.valueOf(args[i + 1]);
            } else if ("--data".equals(args[i])) {
                data = args[i + 1];
            } else {
                port = null;
                break;
            }
        }
        if (port == null || args.length % 2 != 0) {
            System.err.println("Usage: DirectoryStandIn --port N [--data FILE.ldif]");
            System.exit(2);
            return;
        }
        InMemoryDirectoryServer server = start(port.intValue(),
            data != null ? new FileInputStream(data) : DirectoryStandIn.class.getResourceAsStream(DATA_FILE));
        System.out.println("Directory stand-in at localhost:" + server.getListenPort() + ", domain "
            + server.getBaseDNs().get(0) + " (its accounts and computers are in "
            + (data != null ? data : DATA_FILE + " beside the class") + ").");
    }
}
