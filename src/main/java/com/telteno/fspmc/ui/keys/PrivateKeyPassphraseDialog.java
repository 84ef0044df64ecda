/*
 * Modal dialog that asks for a private-key passphrase, showing a second confirmation field only
 * for the NEW type. The OK button stays disabled until the required fields hold text, and ok()
 * accepts only when a NEW passphrase matches its confirmation. An accepted passphrase is kept as a
 * char array and read through getPassphrase() after the dialog closes; ManagementKeysOperations
 * shows the dialog, checks isOk(), takes that array and wipes it with
 * SecurityUtils.cleanPassphrase once the key is stored or decrypted.
 */
package com.telteno.fspmc.ui.keys;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.DocumentAdapter;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class PrivateKeyPassphraseDialog extends AbstractPropertiesDialog {

    /**
     * NEW asks for the passphrase twice and compares them. This class treats EXISTING_RETRY like
     * EXISTING; ManagementKeysOperations.getPassphrase shows its error message before opening the
     * dialog.
     */
    enum PassphraseType {
        NEW,
        EXISTING,
        EXISTING_RETRY;
    }

    private final FPasswordField passwordField1 = new FPasswordField(20);
    private final FPasswordField passwordField2 = new FPasswordField(20);
    private final PassphraseType passphraseType;
    private final FspmcApi fspmcApi;

    /**
     * Null until an OK is accepted, and reset to null by cancel(); getPassphrase() returns this
     * same array rather than a copy.
     */
    private char[] passphrase = null;

    PrivateKeyPassphraseDialog(final FspmcApi fspmcApi, final Component owner, final PassphraseType passphraseType) {
        super("PrivateKeyPassphraseDialog", owner, ResourceUtils.getResourceString("title"));
        this.fspmcApi = fspmcApi;
        this.passphraseType = passphraseType;
        FLabel password1Label = UiResourceUtils.createLabelFromResources(passwordField1, "passphrase");
        FLabel password2Label = UiResourceUtils.createLabelFromResources(passwordField2, "confirmPassphrase");
        passwordField1.setName("passphrase");
        passwordField2.setName("confirmPassphrase");

        FPanel contentPanel = new FPanel(new FGridBagLayout());
        contentPanel.add(new MultiLineLabel(getHelpText(), 0.3, 1.0),
                FGridBagLayout.getSharedConstraints(
                        0,
                        0,
                        2,
                        1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_BOTH,
                        0,
                        0,
                        0,
                        0
                )
        );
        contentPanel.add(password1Label,
                FGridBagLayout.getSharedConstraints(
                        0,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        8,
                        0,
                        0,
                        0
                )
        );
        contentPanel.add(passwordField1,
                FGridBagLayout.getSharedConstraints(
                        1,
                        1,
                        1,
                        1,
                        1.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        8,
                        8,
                        0,
                        0
                )
        );
        // The confirmation row is added only for NEW, so EXISTING and EXISTING_RETRY dialogs show
        // a single passphrase field.
        if (passphraseType == PassphraseType.NEW) {
            contentPanel.add(password2Label,
                    FGridBagLayout.getSharedConstraints(
                            0,
                            2,
                            1,
                            1,
                            0.0,
                            0.0,
                            FGridBagConstraints.Anchor.GB_WEST,
                            FGridBagConstraints.Fill.GB_NONE,
                            8,
                            0,
                            0,
                            0
                    )
            );
            contentPanel.add(passwordField2,
                    FGridBagLayout.getSharedConstraints(
                            1,
                            2,
                            1,
                            1,
                            1.0,
                            0.0,
                            FGridBagConstraints.Anchor.GB_WEST,
                            FGridBagConstraints.Fill.GB_HORIZONTAL,
                            8,
                            8,
                            0,
                            0
                    )
            );
        }

        // OK is enabled only when the required passphrase fields are non-empty
        DocumentListener documentListener = new DocumentAdapter() {
            @Override
            protected void documentChanged(final DocumentEvent e) {
               // Example: for NEW, with three characters in the first field and none in the
               // second, OK stays disabled; for EXISTING, the same three characters enable it.
               getOkButton().setEnabled(
                       passwordField1.getDocument().getLength() > 0
                       && (PrivateKeyPassphraseDialog.this.passphraseType != PassphraseType.NEW
                               || passwordField2.getDocument().getLength() > 0));
            }
        };
        passwordField1.getDocument().addDocumentListener(documentListener);
        // The listener is added to both fields so that, for NEW, typing in either one re-evaluates
        // the OK state.
        passwordField2.getDocument().addDocumentListener(documentListener);

        // Both fields start empty and the listener runs only on edits, so OK must be disabled
        // explicitly here.
        getOkButton().setEnabled(false);
        insertContent(ResourceUtils.getResourceString("heading"), contentPanel);
    }

    private String getHelpText() {
        return ResourceUtils.getResourceString(this.passphraseType == PassphraseType.NEW ? "enterNewPassphrase" : "enterPassphrase");
    }

    @Override
    protected void ok() {
        // Any passphrase kept from an earlier accepted OK is wiped before it is replaced.
        freePassphrase();
        this.passphrase = getEnteredPassphrase();
        // A null result means the NEW passphrases did not match; super.ok() is skipped, so the
        // dialog stays open for another try.
        if (this.passphrase != null) {
            // The typed characters are cleared from both fields so they do not stay in the field
            // documents once the dialog closes.
            this.passwordField1.setText(null);
            this.passwordField2.setText(null);
            this.passwordField1.requestFocusInWindow();
            super.ok();
        }
    }

    @Override
    protected void cancel() {
        // Cancel wipes any kept passphrase, so getPassphrase() returns null afterwards.
        freePassphrase();
        this.passwordField2.setText(null);
        this.passwordField1.setText(null);
        this.passwordField1.requestFocusInWindow();
        super.cancel();
    }

    private void freePassphrase() {
        if (this.passphrase != null) {
            SecurityUtils.cleanPassphrase(this.passphrase);
            this.passphrase = null;
        }
    }

    private char[] getEnteredPassphrase() {
        // getPassword() returns a new array, which this method either hands to the caller or wipes
        // itself.
        char[] passphrase = this.passwordField1.getPassword();
        if (this.passphraseType == PassphraseType.NEW) {
            char[] confirmedPassphrase = this.passwordField2.getPassword();
            try {
                // Arrays.equals compares length and each character, so "abc" against "abd" or
                // "abcd" is a mismatch; both arrays are then wiped and the error is shown.
                if (!Arrays.equals(passphrase, confirmedPassphrase)) {
                    SecurityUtils.cleanPassphrase(passphrase);
                    SecurityUtils.cleanPassphrase(confirmedPassphrase);
                    ErrorMessageUtils.showErrorMessage(this.fspmcApi, ResourceUtils.getResourceString("passphrasesDoNotMatch"));
                    return null;
                }
            } finally {
                // The confirmation copy is never returned, so it is wiped on every path, including
                // after a match.
                SecurityUtils.cleanPassphrase(confirmedPassphrase);
            }
        }
        return passphrase;
    }

    /**
     * Only valid after an accepted OK; the caller owns the returned array and is expected to wipe
     * it.
     */
    public char[] getPassphrase() {
        return passphrase;
    }

}
