/*
 * Edits how hosts in the domain tree are handled once disconnected: the age after which a host
 * counts as disconnected and the delay before automatic removal. Both are shown in days and stored
 * in milliseconds. attach loads the current DomainTree values into the fields, checkValues
 * validates them, and saveValues converts and writes them, then has the DomainManager re-evaluate
 * host status. restoreDefaultValues only fills the fields with the DomainTree defaults after
 * confirmation and writes nothing itself. The removal-delay field is enabled only while the
 * auto-removal checkbox is ticked.
 */
package com.telteno.fspmc.ui.server;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FFloatDocument;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.DomainTree;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Locale;

public final class HostsPage extends PreferencesPage {

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000), the factor between the day values shown and
	 * the millisecond values stored.
	 */
	public static final long DAY_MS = 86400000L;

    private final FspmcApi fspmc;
    private final DomainTree domainTree;
    private final DomainManager domainManager;
	private final FTextField expiredTextField = new FTextField(new FFloatDocument(10, 4, false));
	private final FTextField removalDelayTextField = new FTextField(new FFloatDocument(10, 4, false));
	private final FCheckBox removeDisconnectedCheckBox = 
		new FCheckBox(ResourceUtils.getResourceString("removeDisconnected"));

	/**
	 * Constructor
	 * @param fspmc instance of fspmc.
	 */
	 HostsPage(FspmcApi fspmc) {
        this.fspmc = fspmc;
        this.domainTree = fspmc.getBeanFactory().getBean(DomainTree.class);
        this.domainManager = fspmc.getDomainManager();
		setLayout(new FGridBagLayout());
		removeDisconnectedCheckBox
			.setMnemonic(UiResourceUtils.getMnemonicFromResources("removeDisconnected.mnemonic"));
		// Keeps the delay field's enabled state in step with the checkbox on every item event.
		removeDisconnectedCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				removeDisconnectedHostsCheckBoxUpdated();
			}
		});

		add(
			new MultiLineLabel(ResourceUtils.getResourceString("help")),
			FGridBagLayout.getSharedConstraints(
					0,
					0,
					3,
					1,
					1.0,
					0.0,
					FGridBagConstraints.Anchor.GB_WEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					16,
					16,
					0,
					16));

		add(
			UiResourceUtils.createLabelFromResources(expiredTextField, "considerDisconnected"),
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
					16,
					0,
					0));
		
		add(
			expiredTextField,
			FGridBagLayout.getSharedConstraints(
					1,
					1,
					1,
					1,
					0.0,
					0.0,
					FGridBagConstraints.Anchor.GB_WEST,
					FGridBagConstraints.Fill.GB_NONE,
					8,
					5,
					0,
					0));
	
		add(
			new FLabel(ResourceUtils.getResourceString("daysLabel")),
			FGridBagLayout.getSharedConstraints(
					2,
					1,
					1,
					1,
					0.0,
					0.0,
					FGridBagConstraints.Anchor.GB_WEST,
					FGridBagConstraints.Fill.GB_NONE,
					8,
					5,
					0,
					16));
	
		add(
			removeDisconnectedCheckBox,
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
					16,
					0,
					0));
		
		add(
			removalDelayTextField,
			FGridBagLayout.getSharedConstraints(
					1,
					2,
					1,
					1,
					0.0,
					0.0,
					FGridBagConstraints.Anchor.GB_WEST,
					FGridBagConstraints.Fill.GB_NONE,
					8,
					5,
					0,
					0));
	
		add(
			new FLabel(ResourceUtils.getResourceString("daysLabel")),
			FGridBagLayout.getSharedConstraints(
					2,
					2,
					1,
					1,
					0.0,
					0.0,
					FGridBagConstraints.Anchor.GB_WEST,
					FGridBagConstraints.Fill.GB_NONE,
					8,
					5,
					0,
					16));
	
		// An empty filler in the last row takes all spare width and height, keeping the rows above
		// packed at the top left.
		add(
			new FPanel(),
			FGridBagLayout.getSharedConstraints(
					0,
					3,
					3,
					1,
					1.0,
					1.0,
					FGridBagConstraints.Anchor.GB_CENTER,
					FGridBagConstraints.Fill.GB_NONE,
					0,
					0,
					0,
					0));
		
		final int fieldWidth;
		// Both fields are sized to fit ten digits in the field's font, or 60 pixels when no font
		// is set. Minimum size equals preferred size so the grid does not squeeze them.
		final String TEXTFIELD_WIDTH_TEST_DATA = "0000000000";
		Font f = expiredTextField.getFont();
		if (f != null) {
			FontMetrics fm = expiredTextField.getFontMetrics(f);
			fieldWidth = fm.stringWidth(TEXTFIELD_WIDTH_TEST_DATA);
        } else {
        	fieldWidth = 60;
        }
		
		Dimension ps = new Dimension(fieldWidth, expiredTextField.getPreferredSize().height);
		expiredTextField.setPreferredSize(ps);
		expiredTextField.setMinimumSize(ps);
		removalDelayTextField.setPreferredSize(ps);
		removalDelayTextField.setMinimumSize(ps);

        // Sets the enabled state for the initial checkbox value, since the listener only reacts to
        // later changes.
        removeDisconnectedHostsCheckBoxUpdated();
	}

	@Override
    public boolean checkValues() {
        // Stops at the first bad field and focuses it; the disconnection age must be above zero,
        // while a removal delay of zero is accepted.
        if (!daysValueIsOK(
                expiredTextField.getText(),
                "disconnectedPeriodIsEmpty",
                "disconnectedPeriodIsInvalid",
                false)) {
            this.expiredTextField.requestFocus();
            return false;
        }
        if (!daysValueIsOK(
                removalDelayTextField.getText(),
                "removeDisconnectedPeriodIsEmpty",
                "removeDisconnectedPeriodIsInvalid",
                true)) {
            this.removalDelayTextField.requestFocus();
            return false;
        }
        return true;
  }

    @Override
    public void saveValues() {
        long timeOut = getDaysValue(this.expiredTextField.getText());
        // A non-positive age becomes one day; for example, "0" would otherwise store 0 ms.
        if (timeOut <= 0) {
            timeOut = 1 * DAY_MS;
        }
        domainTree.setDisconnectionAge(timeOut);
        // Runs after the new age is set, so host status is recomputed with it.
        domainManager.updateHostConnectionStatus();

        long removalDelay = getDaysValue(removalDelayTextField.getText());

        // The delay is written even when auto-removal is off, so the value entered is kept.
        domainTree.setRemovalDelay(removalDelay);

        domainTree.setAutoremovalEnabled(removeDisconnectedCheckBox.isSelected());
	}

    @Override
    public void restoreDefaultValues() {
        // Cancelling leaves the fields as they are; confirming fills them without storing anything
        // in the DomainTree.
        if (fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("restoreDefaults?"))) {
          long expirationTimeDefault = domainTree.getDisconnectedHostTimeoutDefault();
          expiredTextField.setText(convertValueInDaysFormat(expirationTimeDefault));

          long removalDelayDefault = domainTree.getDisconnectedHostRemovalDelayDefault();

          removalDelayTextField.setText(convertValueInDaysFormat(removalDelayDefault));

          boolean autoRemoveDefault = domainTree.isAutoremovalEnabledDefault();
          removeDisconnectedCheckBox.setSelected(autoRemoveDefault);
      }
    }

    @Override
    public boolean isRestoreDefaultValuesEnabled() {
        return true;
    }

    @Override
    public void attach(ServerManagementDialog dialog) {
        long timeOut = domainTree.getDisconnectedHostTimeout();
        expiredTextField.setText(convertValueInDaysFormat(timeOut));

        long removalDelay = domainTree.getDisconnectedHostRemovalDelay();
        removalDelayTextField.setText(convertValueInDaysFormat(removalDelay));

        boolean autoRemove = domainTree.isAutoremovalEnabled();
        removeDisconnectedCheckBox.setSelected(autoRemove);
	}

	private String convertValueInDaysFormat(long value) {
		// Formats with Locale.ROOT, at most four decimals and no grouping, so the text parses back
		// with Double.parseDouble: 129600000 gives "1.5" and 3600000 gives "0.0417".
		double timeOut = ((double) value) / ((double) HostsPage.DAY_MS);
		NumberFormat f = NumberFormat.getInstance(Locale.ROOT);
		f.setMaximumFractionDigits(4);
		f.setGroupingUsed(false);
		return f.format(timeOut);
	}


    private boolean daysValueIsOK(String fieldToCheck,
			String ifEmpty,
			String ifInvalid,
			boolean zeroIsAllowed) {

		// Empty text shows the ifEmpty message.
		if (fieldToCheck.length() == 0) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString(ifEmpty));
			return false;
		}

		double value = 0;
		// Text that does not parse leaves value at 0, so it is then judged as zero.
		try {
			value = Double.parseDouble(fieldToCheck);
		} catch (NumberFormatException e) {
			// No op
		}

		// Negatives always fail; zero fails unless zeroIsAllowed.
		if ((value < 0) || (!zeroIsAllowed && value == 0)) {
            fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString(ifInvalid));
			return false;
		}

		return true;
	}

	private long getDaysValue(String source) {
		long retValue = 0;

		String str = source.trim();

		if (str != null) {
			try {
				double val = Double.parseDouble(str);
				// Multiplies days by DAY_MS and truncates toward zero, e.g. "1.5" gives 129600000
				// and "0.00001" gives 864; unparsable text gives 0.
				retValue = (long) (HostsPage.DAY_MS * val);
			} catch (NumberFormatException e) {
				//No op
			}
		}
		return retValue;
	}

	private void removeDisconnectedHostsCheckBoxUpdated() {
		boolean isEditable = removeDisconnectedCheckBox.isSelected();
		removalDelayTextField.setEnabled(isEditable);
		// Focus moves to the field when it becomes enabled, so the delay can be typed straight
		// after ticking the box.
		if (isEditable) {
			removalDelayTextField.requestFocusInWindow();
		}
	}
}
