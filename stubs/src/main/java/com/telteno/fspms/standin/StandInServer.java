/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.google.gson.JsonObject;
import com.telteno.fspms.api.FspmsInstanceInfo;
import com.telteno.fspms.api.app.Applications;
import com.telteno.fspms.api.aua.AuaApi;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.rule.ImportRules;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.installation.PolicyBasedInstallations;
import com.telteno.fspms.api.installation.ProductStatistics;
import com.telteno.fspms.api.keys.ManagementKeys;
import com.telteno.fspms.api.mib.Mibs;
import com.telteno.fspms.api.notification.FspmsDataChangeEvent;
import com.telteno.fspms.api.operations.Operations;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.fspms.api.policy.SerialNumbers;
import com.telteno.fspms.api.quarantine.Quarantine;
import com.telteno.fspms.api.users.Users;

import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cometd.bayeux.server.BayeuxServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * A stand-in for the management server that the console talks to: it serves every remoting
 * interface of the console's API over HTTPS on localhost (Spring HttpInvoker at
 * /remoting/&lt;interface&gt;, HTTP Basic authentication against its own accounts) and the
 * Bayeux change notifications at /cometd, and does their work in memory from the starting data
 * beside this class (see README.txt there). Its HTTPS certificate is self-made into a key store
 * file that the console can use as its trust store.
 * <p>
 * Start it with {@code java com.telteno.fspms.standin.StandInServer --port 8443 [--keystore
 * FILE] [--keystore-password PASSWORD]}, or in-process with start(port, keystoreFile) and
 * stop(). Every {@value #REPORT_PERIOD_SECONDS} seconds (and soon after each distribution or save
 * of the import rules) the simulated online hosts report, carry out installation operations, and
 * new hosts are placed by the import rules when auto import is on.
 */
public final class StandInServer {

    /** The password of the key store unless another is given. */
    public static final String DEFAULT_KEYSTORE_PASSWORD = "changeit";

    /** The key store file unless another is given. */
    public static final String DEFAULT_KEYSTORE_FILE = "standin-keystore.p12";

    /** How often the simulated hosts report. */
    static final long REPORT_PERIOD_SECONDS = 15;

    /** How soon after a distribution, or import rules saved with auto import on, the hosts report. */
    private static final long REPORT_DELAY_AFTER_CHANGE_SECONDS = 2;

    private static final String HOST = "localhost";

    private static final Logger LOGGER = Logger.getLogger(StandInServer.class.getName());

    private Server jetty;
    private ScheduledExecutorService timer;
    private Notifier notifier;
    private int port;

    /**
     * Starts the stand-in with the key store password DEFAULT_KEYSTORE_PASSWORD.
     *
     * @see #start(int, File, String)
     */
    public synchronized void start(int port, File keystoreFile) throws Exception {
        start(port, keystoreFile, DEFAULT_KEYSTORE_PASSWORD);
    }

    /**
     * Starts the stand-in with its starting data: makes the key store if the file does not exist
     * and listens on localhost.
     *
     * @param port the HTTPS port; 0 for any free port (see getPort)
     * @param keystoreFile the PKCS12 key store with the certificate, made if it does not exist
     * @throws IllegalStateException if it runs already
     * @throws Exception if the key store cannot be made or read, or the port cannot be opened
     */
    public synchronized void start(int port, File keystoreFile, String keystorePassword) throws Exception {
        if (jetty != null) {
            throw new IllegalStateException("The management server stand-in runs already");
        }
        SelfSignedKeyStore.ensure(keystoreFile, keystorePassword);

        long now = System.currentTimeMillis();
        Object lock = new Object();
        final Notifier newNotifier = new Notifier();
        Properties settings = DataFiles.readProperties("server.properties");
        JsonObject domainsData = DataFiles.readJson("domains.json");
        UserAccounts accounts = new UserAccounts(lock, DataFiles.readJson("users.json"));
        MibStore mibStore = new MibStore(lock);
        ManagementKeyService keys = new ManagementKeyService(lock);
        final DomainTreeService domainTree = new DomainTreeService(lock, newNotifier, domainsData, settings, now);
        final ImportRulesService importRules = new ImportRulesService(lock, domainTree, DataFiles.readJson("import-rules.json"));
        PolicyStore policies = new PolicyStore(lock, newNotifier, domainTree, mibStore, keys);
        policies.setStartingPolicy(DataFiles.readJson("policies.json"));
        InstallationPackageStore packages = new InstallationPackageStore(lock, newNotifier, mibStore, policies, domainTree);
        final PolicyBasedInstallationService installations =
            new PolicyBasedInstallationService(lock, domainTree, policies, mibStore, packages);

        BasicAuthentication authentication = new BasicAuthentication(accounts);
        RemotingServlet remoting = new RemotingServlet(authentication, accounts);
        remoting.addService(FspmsInstanceInfo.class, new InstanceInfoService(settings));
        remoting.addService(ManagementKeys.class, keys);
        remoting.addService(Users.class, accounts);
        remoting.addService(DomainTree.class, domainTree);
        remoting.addService(ImportRules.class, importRules);
        remoting.addService(Mibs.class, mibStore);
        remoting.addService(Policies.class, policies);
        remoting.addService(SerialNumbers.class,
            new SerialNumberService(lock, Long.parseLong(settings.getProperty("serialNumber.last", "0"))));
        remoting.addService(InstallationPackages.class, packages);
        remoting.addService(PolicyBasedInstallations.class, installations);
        remoting.addService(ProductStatistics.class, new ProductStatisticsService(lock, domainTree, packages));
        remoting.addService(Operations.class, new OperationsService(lock, policies, mibStore));
        remoting.addService(AuaApi.class, new DbUpdatesService(DataFiles.readJson("db-updates.json"), now));
        remoting.addService(HostMessages.class, new HostMessageStore(lock, domainTree, DataFiles.readJson("alerts.json"), now));
        final QuarantineService quarantine = new QuarantineService(lock, domainTree);
        remoting.addService(Quarantine.class, quarantine);
        remoting.addService(Applications.class, new ApplicationsService(lock, domainTree, domainsData));

        SslContextFactory ssl = new SslContextFactory();
        ssl.setKeyStorePath(keystoreFile.getAbsolutePath());
        ssl.setKeyStoreType(SelfSignedKeyStore.TYPE);
        ssl.setKeyStorePassword(keystorePassword);
        ssl.setKeyManagerPassword(keystorePassword);
        ssl.setCertAlias(SelfSignedKeyStore.ALIAS);
        // The Jetty 7 of the console's notification client predates TLS 1.3.
        ssl.setIncludeProtocols("TLSv1.2");
        SslSelectChannelConnector connector = new SslSelectChannelConnector(ssl);
        connector.setHost(HOST);
        connector.setPort(port);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(remoting), "/remoting/*");
        ServletHolder cometd = new ServletHolder(new AuthenticatingCometdServlet(authentication));
        cometd.setInitOrder(1);
        context.addServlet(cometd, "/cometd/*");

        Server server = new Server();
        server.addConnector(connector);
        server.setHandler(context);
        server.start();
        newNotifier.attach((BayeuxServer) context.getServletContext().getAttribute(BayeuxServer.ATTRIBUTE));

        final Runnable hostReports = new Runnable() {
            public void run() {
                try {
                    long time = System.currentTimeMillis();
                    boolean changed = domainTree.simulateHostReports(time);
                    changed |= installations.runOperations(time);
                    changed |= quarantine.carryOutActions(policies, mibStore);
                    if (changed) {
                        newNotifier.publishOwnChange(FspmsDataChangeEvent.DOMAIN_TREE_UPDATED);
                    }
                    importRules.placeNewHosts();
                } catch (RuntimeException e) {
                    LOGGER.log(Level.WARNING, "The simulated hosts could not report", e);
                }
            }
        };
        final ScheduledExecutorService newTimer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stand-in hosts");
            thread.setDaemon(true);
            return thread;
        });
        newTimer.scheduleWithFixedDelay(hostReports, 0, REPORT_PERIOD_SECONDS, TimeUnit.SECONDS);
        policies.addDistributionListener(new PolicyStore.DistributionListener() {
            public void policiesDistributed(Set<Long> domainIds) {
                newTimer.schedule(hostReports, REPORT_DELAY_AFTER_CHANGE_SECONDS, TimeUnit.SECONDS);
            }
        });
        importRules.setAutoImportListener(new Runnable() {
            public void run() {
                newTimer.schedule(hostReports, REPORT_DELAY_AFTER_CHANGE_SECONDS, TimeUnit.SECONDS);
            }
        });

        this.jetty = server;
        this.timer = newTimer;
        this.notifier = newNotifier;
        this.port = connector.getLocalPort();
        LOGGER.info("The management server stand-in runs at https://" + HOST + ":" + this.port);
    }

    /**
     * @return the port the stand-in listens on, or -1 when it does not run
     */
    public synchronized int getPort() {
        return jetty != null ? port : -1;
    }

    /**
     * Stops the stand-in; its data are lost. Nothing happens when it does not run.
     */
    public synchronized void stop() throws Exception {
        if (jetty == null) {
            return;
        }
        timer.shutdownNow();
        notifier.detach();
        try {
            jetty.stop();
        } finally {
            jetty = null;
            timer = null;
            notifier = null;
        }
    }

    /**
     * Runs the stand-in until the process ends.
     *
     * @param args --port N (required), --keystore FILE (default standin-keystore.p12 in the
     *        working folder), --keystore-password PASSWORD (default changeit)
     */
    public static void main(String[] args) throws Exception {
        Integer port = null;
        File keystore = new File(DEFAULT_KEYSTORE_FILE);
        String password = DEFAULT_KEYSTORE_PASSWORD;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if ("--port".equals(args[i]) && value != null) {
                port = Integer.valueOf(value);
            } else if ("--keystore".equals(args[i]) && value != null) {
                keystore = new File(value);
            } else if ("--keystore-password".equals(args[i]) && value != null) {
                password = value;
            } else {
                System.err.println("Usage: StandInServer --port N [--keystore FILE] [--keystore-password PASSWORD]");
                System.exit(2);
                return;
            }
            i++;
        }
        if (port == null) {
            System.err.println("Usage: StandInServer --port N [--keystore FILE] [--keystore-password PASSWORD]");
            System.exit(2);
            return;
        }
        final StandInServer server = new StandInServer();
        server.start(port.intValue(), keystore, password);
        Server jetty = server.jetty;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.stop();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "The stand-in did not stop cleanly", e);
            }
        }));
        System.out.println("Management server stand-in at https://" + HOST + ":" + server.getPort()
            + " (its accounts are in users.json beside the class).");
        System.out.println("Console trust store: -Djavax.net.ssl.trustStore=" + keystore.getAbsolutePath()
            + " -Djavax.net.ssl.trustStorePassword="
            + (password.equals(DEFAULT_KEYSTORE_PASSWORD) ? password : "<the key store password>")
            + " -Djavax.net.ssl.trustStoreType=" + SelfSignedKeyStore.TYPE);
        jetty.join();
    }
}
