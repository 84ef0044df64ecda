/*
 * Lays out the alert detail pane: a labels panel holds product, severity, host, user and time
 * values above a titled message area, and a second panel holds the HTML report and a
 * view-in-browser link. The report panel is shown only while the labels panel sits inside a
 * horizontal split, and setReportVisible moves the labels panel between that split and the outer
 * panel. AlertViewer fills the package-private fields directly. When the split is hidden its width
 * and divider location are saved, and the split's doLayout restores that divider on a later layout
 * if the width matches.
 */
package com.telteno.fspmc.ui.hostmessage.alert;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTextPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.text.EditorKit;

/**
 * Alert viewer component
 */

public final class AlertViewerComponent extends FPanel {
	
	/* ====================================================================
	----EDITABLE FIELDS----
	==================================================================== */
	final FLabel product = new FLabel();
	final FLabel severity = new FLabel();
	final FLabel host = new FLabel();
	final FLabel user = new FLabel();	
	final FLabel time =new FLabel();
	final FTextPane message = new FTextPane();
	final FScrollPane messageScrollPane = new FScrollPane(message);
	/**
	 * Captured before anything replaces the editor kit, so AlertViewer can restore it when an
	 * alert is cleared.
	 */
	final EditorKit messageOriginalKit = message.getEditorKit();	
	final HtmlViewer report = new HtmlViewer();
	final FScrollPane reportScrollPane = new FScrollPane(report);
	/**
	 * Same for the report viewer's initial kit.
	 */
	final EditorKit reportOriginalKit = report.getEditorKit();
	
	
	/* ====================================================================
	----PRIVATE DATA MEMBERS----
	==================================================================== */
	private final FPanel labelsPanel = new FPanel(new FGridBagLayout());
	private final FPanel reportAndButtonPanel = new FPanel(new FGridBagLayout());
	
	final AbstractButton viewInBrowserLink = new Link(ResourceUtils.getResourceString("viewInBrowser")); 
	
	/**
	 * Split width and divider location saved when the split is hidden; -1 means there is nothing
	 * to restore.
	 */
	int width = -1;
	int dividerLocation = -1;
	
	final FSplitPane split = new FSplitPane(JSplitPane.HORIZONTAL_SPLIT, true) {
		// Guards against doLayout being entered again while setDividerLocation runs inside it.
		private boolean inLayout = false;
		@Override
		public void doLayout() {
			if (!inLayout) {
				inLayout = true;
				// The saved divider is applied only at the same split width as when it was saved.
				// For example, width 600 and divider 240 give back 240 when shown again at 600,
				// while at 700 nothing is applied and the saved value waits for a layout at width
				// 600.
				if (dividerLocation != -1 && width == getWidth()) {
					setDividerLocation(dividerLocation);
					// Cleared after use so later layouts keep whatever divider position the user
					// sets.
					dividerLocation = -1;
				}
				inLayout = false;
			}
			super.doLayout();
		}
	};
	

	/* ====================================================================
	----CONSTRUCTION----
	==================================================================== */
	AlertViewerComponent() {
		super(new FGridBagLayout());
		setOpaque(false);
		// 50 pixels wide and three text lines high, used as both minimum and preferred size of the
		// two panels so neither claims more room than the other and the 0.5 resize weight shares
		// extra width evenly.
		Dimension minimumSize = new Dimension(50, getFontMetrics(getFont()).getHeight() * 3);
		split.setOpaque(false);
		split.setResizeWeight(0.5);
		labelsPanel.setOpaque(false);
		labelsPanel.setMinimumSize(minimumSize);
		labelsPanel.setPreferredSize(minimumSize);
		message.setEditable(false);
		// Read-only but focusable, so the message text can still receive focus for selection.
		message.setFocusable(true);
		message.setOpaque(false);
		message.setBorder(BorderFactory.createEmptyBorder());
		messageScrollPane.setOpaque(false);
		messageScrollPane.getViewport().setOpaque(false);
		messageScrollPane.setBorder(new FTitledBorder(ResourceUtils.getResourceString("messageTitle"), FTitledBorder.Renderers.UNDERLINE_RENDERER));
		messageScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		reportAndButtonPanel.setOpaque(false);
		reportAndButtonPanel.setMinimumSize(minimumSize);
		reportAndButtonPanel.setPreferredSize(minimumSize);			
		reportScrollPane.setOpaque(false);
		reportScrollPane.getViewport().setOpaque(false);
		reportScrollPane.setBorder(BorderFactory.createEmptyBorder());
		reportScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		
		FLabel productLabel = new FLabel(ResourceUtils.getResourceString("productName"));
		FLabel severityLabel = new FLabel(ResourceUtils.getResourceString("severity"));
		FLabel hostLabel = new FLabel(ResourceUtils.getResourceString("hostName"));
		FLabel userLabel = new FLabel(ResourceUtils.getResourceString("userName"));		
		FLabel timeLabel = new FLabel(ResourceUtils.getResourceString("time"));
		
		// Labels sit in column 0 with no horizontal weight and values in column 1 with weight 1;
		// rows after the first get 4 pixels of top inset, and values get 8 pixels of left inset.
		labelsPanel.add(productLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		labelsPanel.add(product, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
		labelsPanel.add(severityLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 0, 0, 0));
		labelsPanel.add(severity, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 8, 0, 0));
		labelsPanel.add(hostLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 0, 0, 0));
		labelsPanel.add(host, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 8, 0, 0));
		labelsPanel.add(userLabel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 0, 0, 0));
		labelsPanel.add(user, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 8, 0, 0));
		labelsPanel.add(timeLabel, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 0, 0, 0));
		labelsPanel.add(time, FGridBagLayout.getSharedConstraints(1, 4, 1, 1, 1, 0,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 8, 0, 0));			
		// The message area spans both columns in row 5 and is the only cell here that grows
		// vertically.
		labelsPanel.add(messageScrollPane, FGridBagLayout.getSharedConstraints(0, 5, 2, 1, 1, 1,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 8, 0, 0, 0));		
		labelsPanel.setBorder(BorderFactory.createEmptyBorder(8, 16, 0, 16));
		
		reportAndButtonPanel.add(reportScrollPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 1,
			FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 16, 0, 16));
		reportAndButtonPanel.add(viewInBrowserLink, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 0,
				FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 8, 16, 8, 16));
				
		// Without a report the labels panel sits alone in row 1; setReportVisible swaps it for the
		// split in row 0.
		add(labelsPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 1,
				FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));				
	}
	
	
	/* ====================================================================
	----GUI----
	==================================================================== */
	
	void setReportVisible(boolean visible) {
		if (visible) {
			// The parent check makes repeated calls with the same flag do nothing, so the layout
			// is not rebuilt for every alert.
			if (split.getParent() != this) {
				remove(labelsPanel);
				split.setLeftComponent(labelsPanel);
				split.setRightComponent(reportAndButtonPanel);
				add(split, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 1,
						FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
				UiUtils.revalidateAndRepaint(this);
			}
		}
		if (!visible) {
			if (split.getParent() == this) {
				// Remember the divider position so it can be restored when the split is shown again
				width = split.getWidth();
				dividerLocation = split.getDividerLocation();
				remove(split);
				// The labels panel goes back to row 1 with the same constraints as in the
				// constructor.
				add(labelsPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1, 1,
						FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
				UiUtils.revalidateAndRepaint(this);
			}
		}
	}
	
	
	
}
