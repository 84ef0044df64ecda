/*
 * Renders a report as delimited text and asks the user for the delimiter before generation starts.
 * The chosen delimiter is kept as a session property. Rendering reads it back and passes it to the
 * stylesheet, and resetDefaultConfig removes it.
 */
package com.telteno.fspmc.ui.common.reporting.renderer;

import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.transform.Transformer;

public final class CSVReportRenderer extends ReportRenderer {
	private final FspmcApi fspmc;
	private final FPanel delimiterPanel = new FPanel(new BorderLayout());
	private final FTextField delimiterText = new FTextField(0, 256);

	public CSVReportRenderer(FspmcApi fspmc) {
		this.fspmc = fspmc;

		final MultiLineLabel delimiterHelp = new MultiLineLabel(ResourceUtils.getResourceString("DelimiterDialogMessage"), 300, -1);

		delimiterPanel.add(delimiterHelp, BorderLayout.CENTER);
		delimiterPanel.add(delimiterText, BorderLayout.SOUTH);
	}

	public void gatherPreferences(ReportGeneration generation) {
		// Fills the field with the stored delimiter and selects it, so typing replaces the whole
		// value.
		delimiterText.setText(fspmc.getSessionManager().getProperty("fsa.reporting.renderer.csv.delimiter"));
		delimiterText.selectAll();

		// 2 = OK/cancel buttons, 3 = question message, 0 = OK chosen
		if(new FOptionPane(fspmc.getGuiManager().getMainWindow(), ResourceUtils.getResourceString("DelimiterDialogTitle")).showOptionDialog(
			delimiterPanel, 
			2, 
			3, 
			null, 
			null, 
			null
		) == 0){
			String delimiter = delimiterText.getText();

			// An empty entry is stored as a single space, so a confirmed dialog never stores an
			// empty delimiter.
			if(delimiter == null || delimiter.length() == 0) delimiter = " ";

			fspmc.getSessionManager().setProperty("fsa.reporting.renderer.csv.delimiter", delimiter);
		} else {
			// Cancelling the dialog cancels the whole report generation and leaves the stored
			// delimiter unchanged.
			generation.cancel();
		}

	}

	public void renderReport(Report report, OutputStream reportOutStream) throws javax.xml.transform.TransformerException {
		// Uses the report type's "tsv" stylesheet and passes the stored delimiter as its
		// csv-delimiter parameter.
		final Transformer transformer = getTransformer(report, "tsv");
		transformer.setParameter("csv-delimiter", fspmc.getSessionManager().getProperty("fsa.reporting.renderer.csv.delimiter"));
		final javax.xml.transform.Source source = new javax.xml.transform.dom.DOMSource(report.getDomDocument());
		// OutputStreamWriter without a charset encodes the text with the platform default charset.
		final javax.xml.transform.Result result = new javax.xml.transform.stream.StreamResult(new BufferedWriter(new OutputStreamWriter(reportOutStream)));
		transformer.transform(source, result);
	}

	public String getIdString(){
		return "csv";
	}

	public String getFileExtension(){
		return ".csv";
	}

	public void resetDefaultConfig(){
		fspmc.getSessionManager().removeProperty("fsa.reporting.renderer.csv.delimiter");
	}

}
