/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

/**
 * The PKCS12 key store with the stand-in's self-made HTTPS certificate (alias "standin", RSA,
 * for localhost and 127.0.0.1). It is made with the JDK's keytool when the file does not exist
 * and reused when it does, so that a console that trusts it keeps trusting it. The same file
 * serves the console as its trust store (javax.net.ssl.trustStore, with the same password and
 * type PKCS12): the certificate of a key entry counts as trusted.
 */
final class SelfSignedKeyStore {

    static final String ALIAS = "standin";
    static final String TYPE = "PKCS12";

    private static final String PASSWORD_VARIABLE = "STANDIN_KEYSTORE_PASSWORD";

    private SelfSignedKeyStore() {
    }

    /**
     * Makes the key store unless the file exists, then checks that it holds the key.
     *
     * @throws IOException if keytool fails or the file is not a key store with that key
     */
    static void ensure(File file, String password) throws IOException {
        if (!file.exists()) {
            create(file, password);
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(TYPE);
            InputStream in = new FileInputStream(file);
            try {
                keyStore.load(in, password.toCharArray());
            } finally {
                in.close();
            }
            if (!keyStore.isKeyEntry(ALIAS)) {
                throw new IOException("The key store " + file + " has no key \"" + ALIAS + "\"");
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot read the key store " + file + ": " + e.getMessage(), e);
        }
    }

    private static void create(File file, String password) throws IOException {
        File directory = file.getAbsoluteFile().getParentFile();
        if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot make the folder " + directory);
        }
        String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
        List<String> command = Arrays.asList(keytool, "-genkeypair", "-noprompt",
                "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost, OU=Management server stand-in",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:::1",
                "-storetype", TYPE, "-keystore", file.getAbsolutePath(),
                "-storepass:env", PASSWORD_VARIABLE, "-keypass:env", PASSWORD_VARIABLE);
        // The password goes through the environment, not the command line that others can see.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put(PASSWORD_VARIABLE, password);
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while making the key store", e);
        }
        if (exitCode != 0) {
            throw new IOException("keytool failed (" + exitCode + "): " + output.trim());
        }
    }
}
