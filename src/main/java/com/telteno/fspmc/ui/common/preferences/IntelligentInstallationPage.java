/*
 * Shows and edits the intelligent installation settings: an installation timeout and a browsing
 * timeout, both in seconds, a maximum count of concurrent installation operations, a flag for
 * showing progress on the host, and a button that clears the cache. attach fills the controls from
 * the session manager through setValues. checkValues validates the three numeric fields, and
 * saveValues writes the trimmed text and the checkbox state back under the same property keys that
 * setValues reads. restoreDefaultValues reuses setValues with a defaults-backed store, so defaults
 * reach the session only when saveValues runs afterwards. The cache is cleared as soon as its
 * button is confirmed, whether or not the page is saved.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.ui.common.fsii.DomainManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * Package-private page whose layout is three titled panels stacked vertically: the settings, the
 * progress option and the cache clearing.
 */
final class IntelligentInstallationPage extends PreferencesPage {
    /**
     * Localized field names that checkField inserts into its error messages, so the user can tell
     * which field was rejected.
     */
    private static final String BROWSING = ResourceUtils.getResourceString("browsing");
    private static final String INSTALLATION = ResourceUtils.getResourceString("installation");
    private static final String OPERATIONS_NAME = ResourceUtils.getResourceString("operations");

    private final FsaPrivateApi fsa;
    /**
     * Numeral documents back all three numeric fields. The column count passed here is overridden
     * by the explicit preferred width set at the end of the constructor.
     */
    private final FTextField installationTimeoutField = new FTextField(new FNumeralDocument(20), null, 6);
    private final FTextField browsingTimeoutField = new FTextField(new FNumeralDocument(20), null, 6);
    /**
     * Not final because the constructor assigns a fresh field before labelling and laying it out.
     * Every later method uses that instance.
     */
    private FTextField operations = new FTextField(new FNumeralDocument(20), null, 6);
    /**
     * Bound to the boolean property fsii.isShowProgressOnHost in setValues and saveValues.
     */
    private final FCheckBox showProgressCheckbox = new FCheckBox(ResourceUtils.getResourceString("showProgress"));

    /**
     * Builds the three panels, places them in one column and sizes the numeric fields to a common
     * width. The fields stay empty until attach loads values into them.
     */
    IntelligentInstallationPage(final FsaPrivateApi fsa) {
        super(new FGridBagLayout());
        this.fsa = fsa;

        final FLabel installationTimeoutLabel = new FLabel(ResourceUtils.getResourceString("installationTimeoutLabel"));
        installationTimeoutLabel.setLabelFor(installationTimeoutField);
        installationTimeoutLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("installationTimeoutLabelMnemonic"));

        final FLabel browsingTimeoutLabel = new FLabel(ResourceUtils.getResourceString("browsingTimeoutLabel"));
        browsingTimeoutLabel.setLabelFor(browsingTimeoutField);
        browsingTimeoutLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("browsingTimeoutLabelMnemonic"));

        // One zero-inset object is shared by all three titled borders, so the panels line up with
        // equal spacing inside their frames.
        final Insets titledBorderInsets = new Insets(0, 0, 0, 0);

        // Create the main panel
        final FPanel settingsPanel = new FPanel(new FGridBagLayout());
        settingsPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("borderTitle"), titledBorderInsets));

        final FPanel progressIndicatorPanel = new FPanel(new FGridBagLayout());
        progressIndicatorPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("showProgressBorderTitle"), titledBorderInsets));

        final FPanel clearCachePanel = new FPanel(new FGridBagLayout());
        clearCachePanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("clearCacheBorderTitle"), titledBorderInsets));

        // The label, the mnemonic, the layout and the key listeners below all refer to this
        // instance.
        operations = new FTextField(new FNumeralDocument(20), null, 6);
        final FLabel operationsLabel = new FLabel(ResourceUtils.getResourceString("maximumOperationsLabel"));
        operationsLabel.setLabelFor(operations);
        operationsLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("maximumOperationsLabelMnemonic"));

        showProgressCheckbox.setMnemonic(UiResourceUtils.getMnemonicFromResources("showProgressMnemonic"));
        final FButton clearCacheButton = new FButton(ResourceUtils.getResourceString("clearCacheButton"));
        clearCacheButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("clearCacheButtonMnemonic"));

        // The help text spans three columns, covering the label, field and unit columns of the
        // rows below, and fills its cell both ways so that wrapped text gets the full panel width.
        settingsPanel.add(new MultiLineLabel(ResourceUtils.getResourceString("helpText")),
                          FGridBagLayout.getSharedConstraints(0,
                                                             0,
                                                             3,
                                                             1,
                                                             1.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_CENTER,
                                                             FGridBagConstraints.Fill.GB_BOTH,
                                                             8,
                                                             16,
                                                             0,
                                                             0));
        // Each numeric row uses the same three columns: the label in column 0, the field in column
        // 1 and a unit label or strut in column 2.
        settingsPanel.add(installationTimeoutLabel,
                          FGridBagLayout.getSharedConstraints(0,
                                                             1,
                                                             1,
                                                             1,
                                                             0.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_WEST,
                                                             FGridBagConstraints.Fill.GB_NONE,
                                                             8,
                                                             16,
                                                             0,
                                                             0));
        settingsPanel.add(installationTimeoutField,
                          FGridBagLayout.getSharedConstraints(1,
                                                             1,
                                                             1,
                                                             1,
                                                             0.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_WEST,
                                                             FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                             8,
                                                             8,
                                                             0,
                                                             0));
        // Only column 2 gets horizontal weight. Extra width therefore goes to the right of the
        // unit label, and the labels and fields keep their preferred widths on the left.
        settingsPanel.add(new FLabel(ResourceUtils.getResourceString("secondsLabel")),
                          FGridBagLayout.getSharedConstraints(2,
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
                                                             0));
        settingsPanel.add(browsingTimeoutLabel,
                          FGridBagLayout.getSharedConstraints(0,
                                                             2,
                                                             1,
                                                             1,
                                                             0.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_WEST,
                                                             FGridBagConstraints.Fill.GB_NONE,
                                                             8,
                                                             16,
                                                             0,
                                                             0));
        settingsPanel.add(browsingTimeoutField,
                          FGridBagLayout.getSharedConstraints(1,
                                                             2,
                                                             1,
                                                             1,
                                                             0.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_WEST,
                                                             FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                             8,
                                                             8,
                                                             0,
                                                             0));
        settingsPanel.add(new FLabel(ResourceUtils.getResourceString("secondsLabel")),
                          FGridBagLayout.getSharedConstraints(2,
                                                             2,
                                                             1,
                                                             1,
                                                             1.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_WEST,
                                                             FGridBagConstraints.Fill.GB_NONE,
                                                             8,
                                                             8,
                                                             0,
                                                             0));
        settingsPanel.add(operationsLabel,
                          FGridBagLayout.getSharedConstraints(0,
                                                             3,
                                                             1,
                                                             1,
                                                             0.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_WEST,
                                                             FGridBagConstraints.Fill.GB_NONE,
                                                             8,
                                                             16,
                                                             0,
                                                             0));
        settingsPanel.add(operations,
                          FGridBagLayout.getSharedConstraints(1,
                                                             3,
                                                             1,
                                                             1,
                                                             0.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_WEST,
                                                             FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                             8,
                                                             8,
                                                             0,
                                                             0));
        // The operations row has no unit label, so a strut takes column 2 with the same weight.
        // This keeps the column layout identical to the rows above.
        settingsPanel.add(UiUtils.createStrut(),
                          FGridBagLayout.getSharedConstraints(2,
                                                             3,
                                                             1,
                                                             1,
                                                             1.0,
                                                             0.0,
                                                             FGridBagConstraints.Anchor.GB_WEST,
                                                             FGridBagConstraints.Fill.GB_NONE,
                                                             0,
                                                             0,
                                                             0,
                                                             0));

        // Horizontal weight lets the checkbox row stretch with the panel while the checkbox stays
        // anchored on the left.
        progressIndicatorPanel.add(showProgressCheckbox,
                                   FGridBagLayout.getSharedConstraints(0,
                                                                      0,
                                                                      1,
                                                                      1,
                                                                      1.0,
                                                                      0.0,
                                                                      FGridBagConstraints.Anchor.GB_WEST,
                                                                      FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                      8,
                                                                      16,
                                                                      0,
                                                                      0));

        // The help text takes all spare width, and the button to its right keeps its natural size.
        // Both are anchored to the top-left so that a multi-line help text does not push the
        // button down.
        clearCachePanel.add(new MultiLineLabel(ResourceUtils.getResourceString("clearCacheHelp")),
                            FGridBagLayout.getSharedConstraints(0,
                                                               0,
                                                               1,
                                                               1,
                                                               1.0,
                                                               0.0,
                                                               FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                               FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                               8,
                                                               16,
                                                               0,
                                                               0));
        clearCachePanel.add(clearCacheButton,
                            FGridBagLayout.getSharedConstraints(1,
                                                               0,
                                                               1,
                                                               1,
                                                               0.0,
                                                               0.0,
                                                               FGridBagConstraints.Anchor.GB_NORTHWEST,
                                                               FGridBagConstraints.Fill.GB_NONE,
                                                               8,
                                                               8,
                                                               0,
                                                               0));

        // Add components
        setLayout(new FGridBagLayout());
        // The settings panel fills its row in both directions, but with zero vertical weight it
        // receives no extra height.
        add(settingsPanel,
            FGridBagLayout.getSharedConstraints(0,
                                               0,
                                               1,
                                               1,
                                               1.0,
                                               0.0,
                                               FGridBagConstraints.Anchor.GB_NORTH,
                                               FGridBagConstraints.Fill.GB_BOTH,
                                               13,
                                               13,
                                               0,
                                               13));
        add(progressIndicatorPanel,
            FGridBagLayout.getSharedConstraints(0,
                                               1,
                                               1,
                                               1,
                                               1.0,
                                               0.0,
                                               FGridBagConstraints.Anchor.GB_NORTH,
                                               FGridBagConstraints.Fill.GB_HORIZONTAL,
                                               16,
                                               13,
                                               0,
                                               13));
        // The last panel is the only one with vertical weight, so the extra height of the page
        // goes to this bottom row. Because its fill is horizontal and its anchor is north, all
        // three panels stay packed at the top.
        add(clearCachePanel,
            FGridBagLayout.getSharedConstraints(0,
                                               2,
                                               1,
                                               1,
                                               1.0,
                                               1.0,
                                               FGridBagConstraints.Anchor.GB_NORTH,
                                               FGridBagConstraints.Fill.GB_HORIZONTAL,
                                               16,
                                               13,
                                               21,
                                               13));

        // The field width is the pixel width of six zeros in the page font, which is enough for a
        // six-digit number. If no font is available yet, a fixed 40 pixels is used.
        final int fieldWidth;
        final Font font = getFont();
        if (font != null) {
            final FontMetrics fontMetrics = getFontMetrics(font);
            fieldWidth = fontMetrics.stringWidth("000000");
        } else {
            fieldWidth = 40;
        }

        // Only the width is replaced. The height is taken from the field's own preferred height,
        // so the row height still follows the look and feel, and all three fields get the same
        // size.
        final Dimension preferredSize = new Dimension(fieldWidth, installationTimeoutField.getPreferredSize().height);
        installationTimeoutField.setPreferredSize(preferredSize);
        browsingTimeoutField.setPreferredSize(preferredSize);
        operations.setPreferredSize(preferredSize);

        // The button goes through clearFSIICache, which asks for confirmation first.
        clearCacheButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                clearFSIICache();
            }
        });
    }

    /**
     * Reloads from the session manager each time the page is attached, so edits that were not
     * saved during an earlier attach are replaced by the stored values.
     */
    @Override
	public void attach(final PreferencesDialog dialog) {
        setValues(fsa.getSessionManager());
    }

    /**
     * Takes any PropertiesStore so that attach (the session manager) and restoreDefaultValues (a
     * defaults wrapper) share one path. Integers are shown in decimal form, for example 30 becomes
     * "30".
     */
    private void setValues(final PropertiesStore propertiesStore) {
        installationTimeoutField.setText(Integer.toString(propertiesStore.getIntProperty("fsii.installationTimeout")));
        browsingTimeoutField.setText(Integer.toString(propertiesStore.getIntProperty("fsii.browsingTimeout")));
        operations.setText(Integer.toString(propertiesStore.getIntProperty("fsii.installation.maxConcurrentOperations")));
        showProgressCheckbox.setSelected(propertiesStore.getBooleanProperty("fsii.isShowProgressOnHost"));
    }

    /**
     * Listeners go only to the three numeric text fields, not to the page or the checkbox. Key
     * events typed into those fields therefore reach the caller's listener.
     */
    @Override
	public void addKeyListener(final KeyListener keyListener) {
        installationTimeoutField.addKeyListener(keyListener);
        browsingTimeoutField.addKeyListener(keyListener);
        operations.addKeyListener(keyListener);
    }

    /**
     * Mirrors addKeyListener on the same three fields, so a listener added through this page can
     * be removed through it.
     */
    @Override
	public void removeKeyListener(final KeyListener keyListener) {
        installationTimeoutField.removeKeyListener(keyListener);
        browsingTimeoutField.removeKeyListener(keyListener);
        operations.removeKeyListener(keyListener);
    }

    /**
     * Returns true only for text that, after trimming, parses to a positive integer. Empty text
     * gets the "field is empty" message. Zero, a negative number and unparsable text all get the
     * "invalid" message. Before each message the offending field takes the focus, so the user
     * lands where the fix is needed.
     */
    boolean checkField(final FTextField field, final String resourceName) {
        final String text = field.getText().trim();
        if (text.length() == 0) {
            field.requestFocus();
            fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("fieldIsEmpty", new Object[] {resourceName}));
            return false;
        }
        // Starts at 0 so that a parse failure, whose exception is ignored, falls through to the
        // value <= 0 check. For example, text that does not parse keeps 0 and is reported as
        // invalid, just like "0".
        int value = 0;
        try {
            value = IntegerUtils.parseInt(text);
        } catch (FNumberFormatException ignored) {
        }
        if (value <= 0) {
            field.requestFocus();
            fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("fieldIsInvalid", new Object[] {resourceName}));
            return false;
        }
        return true;
    }

    /**
     * The && chain stops at the first failing field, so at most one error is shown per call. The
     * checks run in the order installation, browsing, operations.
     */
    @Override
	public boolean checkValues() {
        return checkField(installationTimeoutField, INSTALLATION) &&
               checkField(browsingTimeoutField, BROWSING) &&
               checkField(operations, OPERATIONS_NAME);
    }

    /**
     * The trimmed text is stored as is, without parsing, so checkValues is the only place the
     * numbers are validated. For example, " 45 " is stored as "45".
     */
    @Override
	public void saveValues() {
        final PropertiesStore store = fsa.getSessionManager();

        store.setProperty("fsii.installationTimeout", installationTimeoutField.getText().trim());
        store.setProperty("fsii.browsingTimeout", browsingTimeoutField.getText().trim());
        store.setProperty("fsii.installation.maxConcurrentOperations", operations.getText().trim());
        store.setBooleanProperty("fsii.isShowProgressOnHost", showProgressCheckbox.isSelected());
    }

    /**
     * After confirmation, only the controls are changed. The session store keeps its values until
     * saveValues writes the defaults shown.
     */
    @Override
	public void restoreDefaultValues() {
        if (fsa.getGuiManager().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) {
            setValues(new DefaultValuesPropertiesStore(fsa.getSessionManager()));
        }
    }

    /**
     * Defaults can be restored for this page at any time.
     */
    @Override
	public boolean isRestoreDefaultValuesEnabled() {
        return true;
    }

    /**
     * The confirmation prompt decides whether the cache is cleared. Clearing acts immediately,
     * outside the save or cancel flow of the preferences page.
     */
    void clearFSIICache() {
        if (fsa.getGuiManager().askConfirmation(ResourceUtils.getResourceString("clearCacheConfirmation")) == 0) {
            DomainManager.clearFsiiCache(fsa);
        }
    }
}
