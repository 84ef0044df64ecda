/*
 * Shows the version and the age of the databases for the item's series names in two summary rows.
 * The final update() reads the DbVersion from the DbUpdates bean. When that version is undefined
 * it shows an error state and hides the age row. Otherwise it fills the age row itself and then
 * hands the version row to update(DbVersion); subclasses can override that method and
 * getDbSeriesNames.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.service.dbupdate.DbUpdates;
import com.telteno.fsa.comm.service.dbupdate.DbVersion;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import org.w3c.dom.Element;

class DbUpdateInfoItem extends AbstractSummaryItem {
	protected final SummaryRow versionRow;
	protected final SummaryRow timestampRow;

	private final List<String> seriesNames;

	/**
	 * @param item the item element
	 */
	DbUpdateInfoItem(FspmcApi fspmc, GuiMode ui, FspmcView view, Element item) {
		super(fspmc, ui, view, item);

		versionRow = new SummaryRow(getCommonObjectsFactory().getResourceStringByAttr(item, "name-id"));
		timestampRow = new SummaryRow(null, false);

		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialised.
		seriesNames = getDbSeriesNames(item);
	}

	protected List<String> getDbSeriesNames(Element item) {
		return ui.getGuiModeDefinition().getDbSeriesNames(item);
	}

	/**
	 * Takes two grid rows and returns the next free one: yPos 3 fills rows 3 and 4 and returns 5.
	 */
	public int insertInto(Container container, int yPos) {
		versionRow.insertInto(container, yPos++);
		timestampRow.insertInto(container, yPos++);
		return yPos;
	}

	public final void update() {
		super.update();

		DbVersion dbVersion = fspmc.getBeanFactory().getBean(DbUpdates.class).getDbVersion(seriesNames);
		if (dbVersion.undefined()) {
			versionRow.setValueDescriptionColor(Color.RED);
			versionRow.setValueDescription(ResourceUtils.getResourceString("dbVersionNotAvailable"));
			versionRow.setIcon(SummaryView.ERROR_ICON);
			timestampRow.setVisible(false);
		} else {
			timestampRow.setVisible(true);
			long dbAge = System.currentTimeMillis() - dbVersion.getTimestamp();
			timestampRow.setValueDescription(dbAgeToString(dbAge));
			update(dbVersion);
		}
	}

	protected void update(DbVersion dbVersion) {
		versionRow.setValueDescription(dbVersion.getVersion());
		versionRow.setValueDescriptionColor(Color.BLACK);
		versionRow.setIcon(SummaryView.OK_ICON);
		timestampRow.setValueDescriptionColor(Color.BLACK);
	}

	protected final String dbAgeToString(long dbAge) {
		// Milliseconds become whole seconds, then whole days and leftover hours, and minutes are
		// dropped. Example: 129,600,000 ms is 129,600 s, which gives 1 day and (129,600 - 86,400)
		// / 3,600 = 12 hours.
		dbAge /= 1000;
		long days = dbAge / (3600 * 24);
		long hours = (dbAge - days * 3600 * 24) / 3600;

		return ResourceUtils.getResourceString("virusDefinitionOnServerTimestampOutdateLabel",
			new Object[] { LongUtils.asLong(days), LongUtils.asLong(hours) });
	}
}
