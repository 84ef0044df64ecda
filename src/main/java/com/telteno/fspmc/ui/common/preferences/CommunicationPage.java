/*
 * Lets the user switch automatic filtering of alerts and reports on or off and set each kind's
 * maximum age in days, while the session manager stores those ages in milliseconds. attach fills
 * the widgets from the session manager, and restoreDefaultValues fills them from a
 * DefaultValuesPropertiesStore over it. checkValues rejects an enabled age that is not positive,
 * and saveValues writes the checkboxes and any enabled age back. Each checkbox enables its age
 * field, both when the user clicks it and when values are loaded.
 */
package com.telteno.fspmc.ui.common.preferences;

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
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class CommunicationPage extends PreferencesPage {

		private final FspmcApi fspmc;

		private static final String ALERTS_FILTER_ON_PROP =
			"fsa.alert.filter.on"; //NOI18N

		private static final String REPORTS_FILTER_ON_PROP =
			"fsa.report.filter.on"; //NOI18N

		private static final String ALERTS_MAX_AGE_PROP =
			"fsa.alert.filter.maxAge"; //NOI18N

		private static final String REPORTS_MAX_AGE_PROP =
			"fsa.report.filter.maxAge"; //NOI18N

		/**
		 * Ten, the digit count of Integer.MAX_VALUE, passed to each age field's FNumeralDocument;
		 * a ten-digit day count times 86,400,000 ms is about 8.6e17, which still fits in a long.
		 */
		private static final int MAXIMUM_INTEGER_STRING_LENGTH =
			Integer.toString(Integer.MAX_VALUE).length();

		private final FCheckBox filterAlertsCheckBox = new FCheckBox();
		private final FCheckBox filterReportsCheckBox = new FCheckBox();
		private final FTextField alertsMaxAgeField  =
			new FTextField(
				new FNumeralDocument(MAXIMUM_INTEGER_STRING_LENGTH, false),
				null,
				4);
		private final FTextField reportsMaxAgeField =
			new FTextField(
				new FNumeralDocument(MAXIMUM_INTEGER_STRING_LENGTH, false),
				null,
				4);


		CommunicationPage(FspmcApi fspmc) {
			this.fspmc = fspmc;

			setLayout(new FGridBagLayout());

			FPanel alertsAndReportsPanel = new FPanel(new FGridBagLayout());
			alertsAndReportsPanel.setBorder(
				new FTitledBorder(
					ResourceUtils.getResourceString("alertsAndReportsBorder"), //NOI18N
					0));
			UiResourceUtils.setTextAndMnemonicFromResources(
				filterAlertsCheckBox, "filterAlertsCheckBox"); //NOI18N
			UiResourceUtils.setTextAndMnemonicFromResources(
				filterReportsCheckBox, "filterReportsCheckBox"); //NOI18N
			// Row 0 holds the help text across all three columns. Rows 1 and 2 each hold a
			// checkbox, its age field and a days label whose weightx of 1.0 takes the spare width,
			// so the first two stay packed to the left.
			alertsAndReportsPanel.add(
				new MultiLineLabel(
					ResourceUtils.getResourceString("autoFilterHelpText"), //NOI18N
					0.3, 1.0),
				FGridBagLayout.getSharedConstraints(
					0, 0, 3, 1, 1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					8, 16, 0, 0));
			alertsAndReportsPanel.add(
				filterAlertsCheckBox,
				FGridBagLayout.getSharedConstraints(
					0, 1, 1, 1, 0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					8, 16, 0, 0));
			alertsAndReportsPanel.add(
				alertsMaxAgeField,
				FGridBagLayout.getSharedConstraints(
					1, 1, 1, 1, 0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					8, 8, 0, 0));
			alertsAndReportsPanel.add(
				new FLabel(ResourceUtils.getResourceString("days")), //NOI18N
				FGridBagLayout.getSharedConstraints(
					2, 1, 1, 1, 1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					8, 8, 0, 0));
			alertsAndReportsPanel.add(
				filterReportsCheckBox,
				FGridBagLayout.getSharedConstraints(
					0, 2, 1, 1, 0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					8, 16, 0, 0));
			alertsAndReportsPanel.add(
				reportsMaxAgeField,
				FGridBagLayout.getSharedConstraints(
					1, 2, 1, 1, 0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					8, 8, 0, 0));
			alertsAndReportsPanel.add(
				new FLabel(ResourceUtils.getResourceString("days")), //NOI18N
				FGridBagLayout.getSharedConstraints(
					2, 2, 1, 1, 1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					8, 8, 0, 0));

			// These listeners cover user clicks; when values are loaded, loadDaysValue sets the
			// enabled state itself.
			wireCheckBoxAndField(filterAlertsCheckBox, alertsMaxAgeField);
			wireCheckBoxAndField(filterReportsCheckBox, reportsMaxAgeField);

			add(
				alertsAndReportsPanel,
				FGridBagLayout.getSharedConstraints(
					0, 1, 1, 1, 1.0, 1.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					13, 13, 21, 13));
		}


		/**
		 * Keeps the field enabled exactly while its checkbox is selected after an action event,
		 * and moves focus into the field when the box is ticked so the age can be typed at once.
		 */
		private void wireCheckBoxAndField(
			final FCheckBox checkBox, final FTextField field)
		{
			checkBox.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						field.setEnabled(checkBox.isSelected());
						if (checkBox.isSelected()) {
							field.requestFocusInWindow();
						}
					}
				});
		}


		private boolean loadBooleanValue(
			FCheckBox checkBox, String propName, PropertiesStore propertiesStore)
		{
			boolean value = propertiesStore.getBooleanProperty(propName);
			checkBox.setSelected(value);
			return value;
		}


		/**
		 * Enables the field from the checkbox, which must already be loaded, then shows the stored
		 * age in days. If the stored text does not parse, the store's default for the same
		 * property is used instead; if that fails too, the error is rethrown unchecked.
		 */
		private String loadDaysValue(
			FCheckBox enablingCheckBox,
			FTextField field,
			String propName,
			PropertiesStore propertiesStore)
		{
			field.setEnabled(enablingCheckBox.isSelected());
			try {
				String value = propertiesStore.getProperty(propName);
				convertMillisecToDaysInField(LongUtils.parseLong(value), field);
				return value;
			} catch (FNumberFormatException e) {
				try {
					String value = propertiesStore.getDefaultPropertyValue(propName);
					convertMillisecToDaysInField(LongUtils.parseLong(value), field);
					return value;
				} catch (FNumberFormatException e1) {
					throw new RuntimeException(e1);
				}
			}
		}


		/**
		 * Integer division truncates: 172,800,000 ms shows as 2, and 129,600,000 ms (a day and a
		 * half) shows as 1.
		 */
		private void convertMillisecToDaysInField(long millisec, FTextField field) {
			field.setText(
				Long.toString(millisec / 1000 / 60 / 60 / 24));
		}


		/**
		 * A disabled field always passes. An enabled field fails when its text does not parse
		 * (treated as 0) or gives zero or fewer milliseconds, such as "0"; the message named by
		 * messageId is then shown and focus returns to the field.
		 */
		private boolean isDaysValueValid(FTextField field, String messageId) {
			if (field.isEnabled()) {
				long millisec;
				try {
					millisec = convertDaysInFieldToMillisec(field);
				} catch (FNumberFormatException e) {
					millisec = 0;
				}
				if (millisec <= 0) {
					fspmc.getGuiManager().showErrorMessage(
						ResourceUtils.getResourceString(messageId));
					field.requestFocusInWindow();
					return false;
				}
			}
			return true;
		}


		/**
		 * Parses into a long before multiplying, so "7" gives 7 × 86,400,000 = 604,800,000 ms with
		 * no int overflow.
		 */
		private long convertDaysInFieldToMillisec(FTextField field)
			throws FNumberFormatException
		{
			return LongUtils.parseLong(field.getText()) * 24 * 60 * 60 * 1000;
		}


		/**
		 * Reloads the widgets from the live session settings each time the page is attached, so
		 * unsaved edits are dropped, then focuses the first checkbox.
		 */
		public void attach(PreferencesDialog dialog) {
			setProperties(fspmc.getSessionManager());
			filterAlertsCheckBox.requestFocus();
		}


		/**
		 * Booleans are loaded first because loadDaysValue reads each checkbox to decide whether
		 * its field is enabled.
		 */
		private void setProperties(PropertiesStore propertiesStore) {
			loadBooleanValue(
				filterAlertsCheckBox, ALERTS_FILTER_ON_PROP, propertiesStore);
			loadBooleanValue(
				filterReportsCheckBox, REPORTS_FILTER_ON_PROP, propertiesStore);
			loadDaysValue(
				filterAlertsCheckBox, alertsMaxAgeField, ALERTS_MAX_AGE_PROP, propertiesStore);
			loadDaysValue(
				filterReportsCheckBox, reportsMaxAgeField, REPORTS_MAX_AGE_PROP, propertiesStore);
		}


		private void saveBooleanValue(FCheckBox checkBox, String propName) {
			fspmc.getSessionManager().setBooleanProperty(propName, checkBox.isSelected());
		}


		/**
		 * Stores the age as decimal milliseconds. Text that fails to parse becomes a
		 * RuntimeException; isDaysValueValid rejects that same text for an enabled field.
		 */
		private void saveDaysProperty(FTextField field, String propName) {
			long millisValue;
			try {
				millisValue = convertDaysInFieldToMillisec(field);
				fspmc.getSessionManager().setProperty(
					propName, Long.toString(millisValue));
			} catch (FNumberFormatException e) {
				throw new RuntimeException(e);
			}
		}


		/**
		 * The && stops at the first invalid field, so at most one error message appears, and the
		 * alerts field is checked before the reports field.
		 */
		public boolean checkValues() {
			return isDaysValueValid(alertsMaxAgeField,"alertsMaxAgeIsInvalid")
				&& isDaysValueValid(reportsMaxAgeField, "reportsMaxAgeIsInvalid");
		}


		/**
		 * An age is written only while its field is enabled, so unticking a box leaves the last
		 * stored age in place.
		 */
		public void saveValues() {
			saveBooleanValue(filterAlertsCheckBox, ALERTS_FILTER_ON_PROP);
			saveBooleanValue(filterReportsCheckBox, REPORTS_FILTER_ON_PROP);
			if (alertsMaxAgeField.isEnabled()) {
				saveDaysProperty(alertsMaxAgeField, ALERTS_MAX_AGE_PROP);
			}
			if (reportsMaxAgeField.isEnabled()) {
				saveDaysProperty(reportsMaxAgeField, REPORTS_MAX_AGE_PROP);
			}
		}


		/**
		 * After confirmation, only the widgets are refilled with defaults; nothing reaches the
		 * session manager until saveValues runs.
		 */
		public void restoreDefaultValues() {
			if (fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("wantToResetSetting"))) { //NOI18N
				setProperties(new DefaultValuesPropertiesStore(fspmc.getSessionManager()));
			}
		}


		public boolean isRestoreDefaultValuesEnabled() {
			return true;
		}

	}
