package com.telteno.fspmc.ui.keys;

import DataFellows.TelteNo.Administrator.EncryptedPrivateKey;
import DataFellows.TelteNo.Administrator.InvalidPassphraseException;

import com.telteno.common.awt.FFileChooserMultiselect;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.KeyLoadingException;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.keys.ManagementKeys;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

/**
 * This class contains methods which support import/export/replace operations for
 * management keys.
 * 
 */
public final class ManagementKeysOperations {

    /** Session property for storing the last used directory where public key was imported from. */
    private static final String IMPORT_KEY_DIRECTORY_PROPERTY = "com.telteno.pm.pmc.ui.lastKeysDir.import";

    /** Session property for storing the last used directory where public key was exported to. */
    private static final String EXPORT_KEY_DIRECTORY_PROPERTY = "com.telteno.pm.pmc.ui.lastKeysDir.export";

    private final FspmcApi fspmcApi;

    /** Parent component used for modal dialogs */
    private final Component parent;

    /** Management keys object containing the keys to be replaced or exported */
    private final ManagementKeys managementKeys;

    /** Session properties object for last open/save directories */
    private final PropertiesStore propertiesStore;

    /**
     * Creates a new instance.
     * 
     * @param fspmcApi  {@link com.telteno.fspmc.FspmcApi FspmcApi} implementation.
     * @param managementKeys  management keys to be replaced or exported.
     */
    public ManagementKeysOperations(final FspmcApi fspmcApi, final ManagementKeys managementKeys) {
        this.fspmcApi = fspmcApi;
        this.parent = fspmcApi.getGuiManager().getMainWindow();
        this.managementKeys = managementKeys;
        this.propertiesStore = fspmcApi.getSessionManager();
    }

    /**
     * Brings up a save dialog for selecting the files where the public and
     * private keys should be written.
     */
    public void exportKeys() {
        FFileChooserMultiselect.choose(
                parent,
                ResourceUtils.getResourceString("exportKeysChooser.title"),
                1,
                0,
                true,
                ResourceUtils.getResourceString("exportKeysChooser.exportButton"),
                ResourceUtils.getResourceString("exportKeysChooser.exportButton.mnemonic").charAt(0),
                ResourceUtils.getResourceString("exportKeysChooser.exportButton.tooltip"),
                true,
                Arrays.asList(
                        new KeysFileFilter()
                ),
                propertiesStore,
                EXPORT_KEY_DIRECTORY_PROPERTY,
                IMPORT_KEY_DIRECTORY_PROPERTY,
                FFileChooserMultiselect.Directory.USER_HOME,
                Arrays.asList(
                        new File("admin.pub"),
                        new File("admin.prv")
                ),
                new FFileChooserMultiselect.ApproveActionHandler() {
                    public boolean approved(final Window parentWindow, final FOptionPane optionPane,
                            final FFileChooserMultiselect fileChooser) {
                        File[] selectedFiles = fileChooser.getSelectedFiles();
                        if (userConfirmedFilesReplacement(selectedFiles)) {
                            boolean result = ManagementKeysOperations.this.exportKeys(selectedFiles);
                            if (result) {
                                parentWindow.dispose();
                                fspmcApi.getGuiManager().showInfoMessage(
                                        ResourceUtils.getResourceString("signingKeysExported"));
                            }
                            return result;
                        } else {
                            // User canceled based on confirm dialog
                            return false;
                        }
                    }
        });
    }

    /**
     * Exports the given keys.
     *
     * @param files the files where to save the keys
     *     @return <code>true</code> if the export succeeded, <code>false</code> if it was canceled
     */
    private boolean exportKeys(final File[] files) {
        // A false result reaches the approve handler, which then neither disposes the chooser nor
        // shows the success message. A CanceledException therefore reports nothing; other
        // exceptions come from writing a key file.
        try {
            // Exactly one or two files are accepted; zero or three or more only show
            // "wrongKeyFilesSelected".
            if (files.length == 2) {
                return saveBothKeys(files);
            } else if (files.length == 1) {
                return saveOneKey(files[0]);
            } else {
                ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString("wrongKeyFilesSelected"));
            }
        } catch (CanceledException ex) {
            // The user canceled the operation
        } catch (IOException ex) {
            ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString("cannotSaveKeys"), ex);
        }
        return false;
    }

    /**
     * Creates both the private and public key files.
     *
     * @param files the files where the keys are to be stored
     * @throws CanceledException if the user canceled the key creation
     * @throws IOException if an I/O error occurs during the key creation
     */
    private boolean saveBothKeys(final File[] files) throws CanceledException, IOException {
        File pubFile;
        File prvFile;
        // Only the ".pub" suffix is checked, and the comparison is case-sensitive. The other file
        // gets the private key whatever its name; if both end in ".pub", files[0] is the public
        // one.
        if (files[0].getName().endsWith(".pub")) {
            pubFile = files[0];
            prvFile = files[1];
        } else if (files[1].getName().endsWith(".pub")) {
            pubFile = files[1];
            prvFile = files[0];
        } else {
            ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString("cannotGuessFileTypes"));
            return false;
        }
        // The private key is written first because it needs a passphrase. If the user cancels the
        // prompt, CanceledException is thrown before either file is written.
        storePrivateKey(prvFile);
        storePublicKey(pubFile);
        return true;
    }

    /**
     * Creates one key file.
     *
     * @param file the file where the key is to be stored
     * @throws CanceledException if the user canceled the key creation
     * @throws IOException if an I/O error occurs during the key creation
     */
    private boolean saveOneKey(final File file) throws CanceledException, IOException {
        // Any name not ending in ".pub" receives the encrypted private key, e.g. "admin.key".
        if (file.getName().endsWith(".pub")) {
            storePublicKey(file);
        } else {
            storePrivateKey(file);
        }
        return true;
    }

    /**
     * Has the user confirm the write of the files anew if needed.
     *
     * @param files the files to be potentially overwritten
     * @return <code>true</code> if the user is OK to proceed, <code>false</code> otherwise
     */
    private boolean userConfirmedFilesReplacement(final File[] files) {
        int existingFilesCount = 0;
        for (File file : files) {
            if (file.exists()) {
                existingFilesCount++;
            }
        }

        // The user is asked only when at least one target already exists. The count goes into the
        // message as {0}, e.g. 2 when both admin.pub and admin.prv exist.
        if (existingFilesCount == 0) {
            return true;
        }

        return fspmcApi.getGuiManager().userConfirmed(MessageFormatUtils
                .formatPreservingQuotes(ResourceUtils.getResourceString("replaceFiles?"), new Object[]{ Integer.valueOf(existingFilesCount) }));
    }

    /**
     * Creates the private key file.
     *
     * @param prvFile the file where the key is to be stored
     * @throws CanceledException if the user canceled the storing operation
     * @throws IOException if an I/O error occurs during the key creation
     */
    private void storePrivateKey(final File prvFile) throws CanceledException, IOException {
        char[] passphrase = getPassphrase(PrivateKeyPassphraseDialog.PassphraseType.NEW, null);
        if (passphrase == null) {
            throw new CanceledException();
        }

        try {
            EncryptedPrivateKey.storeEncryptedPrivateKey(managementKeys.getPrivateKey(), passphrase, prvFile);
        } finally {
            // Clears the passphrase even when storing throws.
            SecurityUtils.cleanPassphrase(passphrase);
        }
    }

    /**
     * Opens a dialog for entering the passphrase.
     *
     * @param errorMessage if not <code>null</code>, this error message is first shown to the user
     *
     * @return the entered passphrase, or <code>null</code> if the user canceled the passphrase dialog
     */
    public char[] getPassphrase(final PrivateKeyPassphraseDialog.PassphraseType passphraseType, final String errorMessage) {
        // errorMessage is shown only for EXISTING_RETRY; for every other type it is ignored.
        if (passphraseType == PrivateKeyPassphraseDialog.PassphraseType.EXISTING_RETRY && errorMessage != null) {
            ErrorMessageUtils.showErrorMessage(this.fspmcApi, errorMessage);
        }

        PrivateKeyPassphraseDialog dialog = new PrivateKeyPassphraseDialog(this.fspmcApi, this.parent, passphraseType);
        dialog.show();
        // The caller becomes responsible for clearing the returned array. A null result means the
        // dialog was canceled.
        if (dialog.isOk()) {
            return dialog.getPassphrase();
        } else {
            return null;
        }
    }

    /**
     * Creates the public key file.
     *
     * @param pubFile the file where the key is to be stored
     * @throws IOException if an I/O error occurs during the key creation
     */
    private void storePublicKey(final File pubFile) throws IOException {
        IOUtils.writeToFile(managementKeys.getPublicKey(), pubFile);
    }

    /**
     * Brings up a dialog where the user can select a pair of keys to replace
     * the ones currently in use.<br>
     * Verifies that the keys are a real pair.
     */
    public void replaceKeys() {
        if (!fspmcApi.getGuiManager().userConfirmed(ResourceUtils.getResourceString("replaceKeys?"), 1, 2)) {
            return;
        }

        FFileChooserMultiselect.choose(
                this.parent,
                ResourceUtils.getResourceString("importKeysChooser.title"),
                0,
                0,
                true,
                ResourceUtils.getResourceString("importKeysChooser.replaceButton"),
                ResourceUtils.getResourceString("importKeysChooser.replaceButton.mnemonic").charAt(0),
                ResourceUtils.getResourceString("importKeysChooser.replaceButton.tooltip"),
                true,
                Arrays.asList(
                        new KeysFileFilter()
                ),
                this.propertiesStore,
                IMPORT_KEY_DIRECTORY_PROPERTY,
                EXPORT_KEY_DIRECTORY_PROPERTY,
                FFileChooserMultiselect.Directory.USER_HOME,
                Arrays.asList(
                        new File("admin.pub"),
                        new File("admin.prv")
                ),
                new FFileChooserMultiselect.ApproveActionHandler() {
                    public boolean approved(final Window parentWindow, final FOptionPane optionPane,
                            final FFileChooserMultiselect fileChooser) {
                        boolean result = ManagementKeysOperations.this.replaceKeys(fileChooser.getSelectedFiles());
                        if (result) {
                            parentWindow.dispose();
                            fspmcApi.getGuiManager().showInfoMessage(
                                    ResourceUtils.getResourceString("signingKeysReplaced"));
                        }
                        return result;
                    }
        });

    }

    /**
     * Replaces the keys in use with the given ones.
     *
     * @param files the files from which to read the new keys
     *
     * @return <code>true</code> if the replacement succeeded, <code>false</code> if it was canceled
     */
    private boolean replaceKeys(final File[] files) {
        try {
            // Replacing needs both keys at once; a single file is rejected with
            // "wrongKeyFilesSelected".
            if (files.length == 2) {
                return tryToLoadBothKeys(files);
            } else {
                ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString("wrongKeyFilesSelected"));
            }
        } catch (CanceledException ex) {
        }
        return false;
    }

    /**
     * Loads the private and public keys and sets them to be used for signing. Stores keys even
     * if they were not found in the expected order.
     *
     * @param files the files from which to read the keys
     * @throws CanceledException if the user canceled the operation
     */
    private boolean tryToLoadBothKeys(final File[] files) throws CanceledException {
        PublicKey publicKey = null;
        PrivateKey privateKey = null;
        try {
            // The first attempt assumes files[0] is the public key and passes no message key, so a
            // failure here shows nothing and falls through to the swapped order.
            publicKey = tryToLoadPublicKey(files[0], null);
            privateKey = tryToLoadPrivateKey(files[1], "invalidPrivateKey");
        } catch (KeyLoadingException ex) {
            // The swapped order is tried only when files[0] did not load as a public key. If it
            // did load but files[1] failed as a private key, that error was already shown and no
            // swap happens. A CanceledException from a passphrase prompt is not caught here and
            // ends the whole attempt.
            if (publicKey == null) {
                try {
                    publicKey = tryToLoadPublicKey(files[1], "invalidPublicKey");
                    privateKey = tryToLoadPrivateKey(files[0], "invalidPrivateKey");
                } catch (KeyLoadingException ex2) {
                    // We tried our best...
                }
            }
        }

        // Both keys are set as the new pair only if they load and SecurityUtils.keysMatch()
        // accepts them; on any other outcome managementKeys is left as it was.
        if (publicKey != null && privateKey != null) {
            if (SecurityUtils.keysMatch(publicKey, privateKey)) {
                managementKeys.setKeyPair(new KeyPair(publicKey, privateKey));
                return true;
            } else {
                ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString("keysDoNotMatch"));
            }
        }
        return false;
    }

    /**
     * Attempts to load a public key file. Shows an error message if the
     * loading fails and an error message key has been given.
     *
     * @param publicKeyFile the file from which to read the public key
     * @param errMessage the key to the error message to show if the loading fails
     *
     * @return the loaded key
     *
     * @throws KeyLoadingException if the loading fails
     */
    private PublicKey tryToLoadPublicKey(final File publicKeyFile, final String errMessage)
    throws KeyLoadingException {
        try {
            return SecurityUtils.loadPublicKey(SecurityUtils.SignatureAlgorithm.DSA, publicKeyFile);
        } catch (KeyLoadingException ex) {
            if (errMessage != null) {
                // The File goes to the Object varargs overload rather than the Throwable one, so
                // the file becomes the {0} argument of the message.
                ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString(errMessage), publicKeyFile);
            }
            throw ex;
        }
    }

    /**
     * Attempts to load a private key file. Shows an error message if the
     * loading fails and an error message key has been given.
     *
     * @param privateKeyFile the file from which to read the private key
     * @param errMessage the key to the error message to show if the loading fails
     *
     * @return the loaded key
     *
     * @throws KeyLoadingException if the loading fails
     * @throws CanceledException if the user canceled the operation
     */
    private PrivateKey tryToLoadPrivateKey(final File privateKeyFile, final String errMessage)
    throws KeyLoadingException, CanceledException {
        // A wrong passphrase re-reads the file and asks again with no limit on attempts.
        // decryptPrivateKey has already shown "invalidPassphrase" by then. The loop ends only on
        // success, on a KeyLoadingException, or when the user cancels the prompt.
        while (true) {
            try {
                final EncryptedPrivateKey encryptedPrivateKey = EncryptedPrivateKey.loadEncryptedPrivateKey(privateKeyFile);
                return decryptPrivateKey(encryptedPrivateKey);
            } catch (InvalidPassphraseException ipe) {
                // Try again
            } catch (KeyLoadingException ex) {
                if (errMessage != null) {
                    ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString(errMessage), privateKeyFile);
                }
                throw ex;
            }
        }
    }

    private PrivateKey decryptPrivateKey(final EncryptedPrivateKey encryptedPrivateKey)
    throws KeyLoadingException, InvalidPassphraseException, CanceledException {
        char[] passphrase = getPassphrase(PrivateKeyPassphraseDialog.PassphraseType.EXISTING, null);
        if (passphrase == null) {
            throw new CanceledException();
        }

        try {
            return encryptedPrivateKey.getPrivateKey(passphrase);
        } catch (EncryptedPrivateKey.InvalidFormatException ex) {
            // A malformed key file is converted to KeyLoadingException, so the retry loop stops
            // instead of asking for the passphrase again.
            throw SecurityUtils.createKeyLoadingException(ex);
        } catch (InvalidPassphraseException ex) {
            ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString("invalidPassphrase"));
            throw ex;
        } finally {
            // Runs on success and on every failure path, so the entered passphrase is cleared once
            // the decryption attempt is over.
            SecurityUtils.cleanPassphrase(passphrase);
        }
    }

    /**
     * Exception class for indicating that the user canceled export/import of
     * signing keys.
     */
    private final class CanceledException extends FException {

        private static final long serialVersionUID = -8801871671080542681L;

    }

    /**
     * Simple file filter for private and public key files.
     */
    private final class KeysFileFilter extends FileFilter {

        /**
         * @see FileFilter#accept(File)
         */
        @Override
        public boolean accept(final File file) {
            // The suffix test ignores case here, so "ADMIN.PRV" is listed. Directories are
            // accepted so the user can navigate.
            String fileName = StringUtils.toLowerCase(file.getName());
            return file.isDirectory()
            || fileName.endsWith(".pub")
            || fileName.endsWith(".prv");
        }

        /**
         * @see FileFilter#getDescription()
         */
        @Override
        public String getDescription() {
            return ResourceUtils.getResourceString("keyFiles");
        }

    }

}
