/*
 * Renders a report as XML by running the report type's xml stylesheet over its DOM document and
 * writing the output through a buffered stream. Preference gathering and config reset are the base
 * class's no-ops.
 */
package com.telteno.fspmc.ui.common.reporting.renderer;

import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;

public final class XMLReportRenderer extends ReportRenderer {
	public void renderReport(Report report, OutputStream reportOutStream) throws javax.xml.transform.TransformerException {
		final Transformer transformer = getTransformer(report, "xml");
		final javax.xml.transform.Source source = new javax.xml.transform.dom.DOMSource(report.getDomDocument());
		final javax.xml.transform.Result result = new javax.xml.transform.stream.StreamResult(new BufferedOutputStream(reportOutStream));
		transformer.transform(source, result);
	}
	
	public String getIdString(){
		return "xml";
	}
	
	public String getFileExtension(){
		return ".xml";
	}
}
