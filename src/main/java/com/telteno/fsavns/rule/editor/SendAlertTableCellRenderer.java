/*
 * Shows the send-alert column as a severity icon: after the default text is set, the value is
 * parsed as an integer, and 1, 2 and 3 select the info, warning and security alert icons, while 0
 * clears the text.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FLabel;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fsa.policy.editors.PolicyTableCellRenderer;
import com.telteno.fspmc.ui.av.summary.AlertSummaryItem;

import javax.swing.Icon;
import javax.swing.SwingConstants;

final class SendAlertTableCellRenderer extends PolicyTableCellRenderer {

	SendAlertTableCellRenderer(RulesEditor editor) {
		super(editor, new FLabel());
		((FLabel)getDelegate()).setVerticalAlignment(SwingConstants.TOP);
	}

	@Override
	protected void setValue() {

		super.setValue();

		// determine severity (log/alert) icon to be shown (if any)
		Icon icon = null;
		// Null, unparsable or other numbers leave no icon and keep the text set by super.setValue;
		// the icon is reset on every call because the label is reused.
		if (value != null) {
		    try {
			final int intValue = IntegerUtils.parseInt((String)value);
		        switch (intValue) {
		            case 0: // not defined
		                setText(null);
		                break;
		            case 1: // information
		                icon = AlertSummaryItem.INFO_ICON;
		                break;
		            case 2: // warning
		                icon = AlertSummaryItem.WARN_ICON;
		                break;
		            case 3: // alert
		                icon = AlertSummaryItem.SECURITY_ALERT_ICON;
		                break;
		         }
		    } catch(FNumberFormatException e) {
		        // ignore;
		    }
		}

        setIcon(icon);
	}

}
