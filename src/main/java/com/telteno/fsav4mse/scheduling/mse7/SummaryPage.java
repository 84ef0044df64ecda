/*
 * Wizard page that renders the chosen task settings as a two-column HTML table in an HtmlViewer.
 * Each time it is about to become current, it asks the wizard to save the task settings, then
 * rebuilds the whole table from scratch. summaryTextPane is assigned only in createMainPanel, so
 * that method must have run before willBecomeCurrentPage.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

final class SummaryPage extends ScheduledTaskWizardPage {

	private HtmlViewer summaryTextPane;

	SummaryPage(final ScheduledTaskWizard taskWizard,
			   final FspmcApi fspmc, final SettingValuesEditor valuesEditor,
			   final TaskSettings settings)
	{
		super(SummaryPage.class, taskWizard, fspmc, valuesEditor, settings);
		createUi();
	}

	@Override
	protected FPanel createMainPanel() {

		summaryTextPane = new HtmlViewer();
		
		final FPanel panel = new FPanel(new FGridBagLayout());
		panel.add(summaryTextPane,
				  FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
				                                      FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
				                                      0, 0, 0, 0));
		
		return panel;
	}
	
	@Override
	public void willBecomeCurrentPage() {
		
		// The save runs before any value is read below, so the summary shows what the save stored.
		wizard.saveTaskSettings();
		
		final StringBuilder summaryBuilder = new StringBuilder();
		summaryBuilder.append("<html><body>");
		
		summaryBuilder.append("<table>");
		// Rows appear in the order of this list, which holds eleven settings.
		addSettingsToSummary(Arrays.asList(TaskSetting.NAME,
										   TaskSetting.START_TIME,
										   TaskSetting.FREQUENCY,
										   TaskSetting.SCAN_MAILBOXES,
										   TaskSetting.SCAN_PUBLIC_FOLDERS,
										   TaskSetting.STRIP_ATTACHMENTS,
										   TaskSetting.SCAN_MESSAGES_FOR_VIRUSES,
										   TaskSetting.SCAN_MESSAGES_FOR_GRAYWARE,
										   TaskSetting.SCAN_ARCHIVES,
										   TaskSetting.INCREMENTAL_SCANNING,
										   TaskSetting.INTELLIGENT_FILE_TYPE_RECOGNITION),
							 summaryBuilder);
		summaryBuilder.append("</table>");
		
		summaryBuilder.append("</body></html>");
		
		updateSummaryText(summaryBuilder.toString());
	}

	private void addSettingsToSummary(final List<TaskSetting> settings,
									  final StringBuilder summaryBuilder)
	{
		for (final TaskSetting setting : settings) {
			summaryBuilder.append("<tr>");
			// The bold label is looked up using the enum constant's name as the resource key.
			summaryBuilder.append("<td><b>").
				append(ResourceUtils.getResourceString(setting.name())).
				append("</b></td>");

			String valueVisualRepresentation = getValueVisualRepresentation(setting);
			// Start time is stored as seconds, so its generic representation is replaced by the
			// locale's date-time format: a long date with a short time.
			if (setting == TaskSetting.START_TIME) {
				final DateFormat dateFormat =
					DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
				
				valueVisualRepresentation = dateFormat.
					format(getTimeInMillis(getSetting(setting)));
			}
			
			summaryBuilder.append("<td>").
				append(valueVisualRepresentation).
				append("</td>");
			summaryBuilder.append("</tr>");
		}
	}
	
	private Long getTimeInMillis(final String value) {
		// Long.parseLong throws NumberFormatException on a null or non-numeric value. For example,
		// "90" becomes 90 * 1000 = 90000 milliseconds.
		final long timeInSecs = Long.parseLong(value);
		return LongUtils.asLong(timeInSecs * 1000);
	}

	private void updateSummaryText(final String html) {
		summaryTextPane.setHtml(html);
	}
}
