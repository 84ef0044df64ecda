/*
 * Shows the details of one alert in an AlertViewerComponent: update fills the labels and the
 * message text, and also the HTML report pane when the alert has a scanning report, or clears
 * everything when given null. The fetched report is kept in a field so the view-in-browser link
 * can open that same report later. Links inside the report open in the browser through the GUI
 * manager. Message text is rendered with a styled editor kit shared by all instances, and the
 * component's original kits are put back on clear.
 */
package com.telteno.fspmc.ui.hostmessage.alert;

import com.telteno.common.awt.FTextPane;
import com.telteno.common.awt.HyperlinkActivationListener;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.hostmessage.HostMessageUtils;
import com.telteno.fspmc.ui.hostmessage.HostMessageViewer;
import com.telteno.fspms.api.hostmessage.Alert;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.hostmessage.ScanningReport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Alert viewer
 */
public final class AlertViewer implements HostMessageViewer<Alert> {
	
	/**
	 * Resource text shown by normalize in place of missing or blank values.
	 */
	private static final String NOT_AVAILABLE = ResourceUtils.getResourceString("NA");
	/**
	 * Long date and long time format in the default locale, shared by all viewers.
	 */
	private static final DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
	
	/**
	 * Created on first use by getStyledEditorKit and shared by every AlertViewer instance.
	 */
	private static EditorKit styledEditorKit = null;
	

	private final FspmcApi fspmc;
	private Alert alert;
	private final AlertViewerComponent component = new AlertViewerComponent();
	private ScanningReport report;
	
	
	/* ====================================================================
	----General----
	==================================================================== */
	public AlertViewer(FspmcApi fspmc) {
		this.fspmc = fspmc;
		addComponentListeners();
	}

	private void addComponentListeners() {
        component.report.addHyperlinkActivationListener(new HyperlinkActivationListener() {
			public void hyperlinkActivated(URI uri, Point point) {
				fspmc.getGuiManager().openInBrowser(uri);				
			}        	
        });
        component.viewInBrowserLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				HostMessageUtils.openScanningReportInBrowser(fspmc, report);
			}
        	
        });
	}

	/* ====================================================================
	----Viewer Implementation----
	==================================================================== */ 
	public void update(Alert newAlert) {
		if (newAlert != null) {
			// An alert equal to the one already shown is ignored, so repeated updates do not
			// refetch the report or reset its scrolling.
			if (!newAlert.equals(alert)) {
				alert = newAlert;		
				component.host.setText(normalize(HostMessageUtils.getHostName(fspmc, alert)));
				component.user.setText(normalize(alert.getUserName()));	
				component.time.setText(DATE_TIME_FORMAT.format(new Date(alert.getTime())));
				component.severity.setText(normalize(alert.getSeverity().toString()));
				// The icon comes from the same customizer that AlertView returns from
				// getRenderingCustomizer.
				component.severity.setIcon(AlertRenderingCustomizer.alertRenderingCustomizer().getSeverityIcon(alert.getSeverity()));			
				component.product.setText(normalize(HostMessageUtils.getProductName(fspmc, alert)));
				updateMessage();
				updateReport();
				UiUtils.revalidateAndRepaint(component);
			}
		} else {
			alert = null;
			component.host.setText(null);
			component.user.setText(null);	
			component.time.setText(null);
			component.severity.setText(null);
			component.severity.setIcon(null);			
			component.product.setText(null);			
			// Puts back the editor kits captured when the component was built, since setText
			// installs the shared styled kit on the message pane.
			component.message.setEditorKit(component.messageOriginalKit);
			component.report.setEditorKit(component.reportOriginalKit);
			component.setReportVisible(false);
		}
	}

	private void updateReport() {
		Long reportId = alert.getReportId();
		// A null report id hides the report pane; otherwise the report is fetched from the host
		// messages bean each time a different alert is shown.
		boolean reportAttached = reportId != null;
		component.setReportVisible(reportAttached);
		if (reportAttached) {
			component.viewInBrowserLink.setEnabled(true);
            HostMessages hostMessages = fspmc.getBeanFactory().getBean(HostMessages.class);
            report = hostMessages.getScanningReport(reportId);
			component.report.setHtml(report.getBodyAsString());
			// Scrolls the report back to its top-left corner so a new report does not open at the
			// old scroll position.
			component.reportScrollPane.getViewport().setViewPosition(new Point(0, 0));
		}
	}
	
	private void updateMessage() {
		String msg = HostMessageUtils.getMessage(fspmc, alert);
		// Null or empty messages clear the pane directly instead of building a styled document.
		if (StringUtils.isNullOrEmpty(msg)) {
			component.message.setText("");
		} else {
			setText(component.message, msg, null);
		}
	}
	
	
	/* ====================================================================
	----Internal----
	==================================================================== */
	private static String normalize(String s) {
		// For example null, "" and "  " all become the not-available text, while " a " is returned
		// unchanged, spaces included.
		return isEmpty(s) ? NOT_AVAILABLE : s;		
	}
	
	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}	

	private static EditorKit getStyledEditorKit() {
		if (styledEditorKit == null) {
			styledEditorKit = new StyledEditorKit();
		}
		return styledEditorKit;		
	}
	
	/**
	 * Replaces the pane's content with a new document whose single run uses the look-and-feel text
	 * pane font and, when color is non-null, that foreground.
	 */
	static void setText(FTextPane textComp, String text, Color color) {	
		try {
			Font textPaneFont = UIManager.getFont("TextPane.font");
			Document document = new DefaultStyledDocument();
			MutableAttributeSet attrSet = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attrSet, textPaneFont.getFamily());
			StyleConstants.setFontSize(attrSet, textPaneFont.getSize());								
			StyleConstants.setBold(attrSet, textPaneFont.isBold());
			StyleConstants.setItalic(attrSet, textPaneFont.isItalic());
			if (color != null)
				StyleConstants.setForeground(attrSet, color);
			document.insertString(0, text, attrSet);
			// The kit must be installed before the document, because setting an editor kit
			// replaces the pane's document with the kit's default one.
			textComp.setEditorKit(getStyledEditorKit());
			textComp.setDocument(document);
			// Moves the caret to the start so the pane shows the beginning of the text.
			textComp.setCaretPosition(0);
		} catch (BadLocationException ex) {
			throw new RuntimeException(ex);
		}
	}	
	
	/* ====================================================================
	----GETTERS/SETTERS----
	==================================================================== */
	public JComponent getComponent() {
		return component;
	}
	
}
