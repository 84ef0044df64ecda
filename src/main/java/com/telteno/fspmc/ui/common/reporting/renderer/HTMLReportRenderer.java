/*
 * Renders a report as HTML by running the report type's html stylesheet over its DOM and writing
 * the result through a buffered stream. It keeps the base class's no-op preference and reset
 * hooks.
 */
package com.telteno.fspmc.ui.common.reporting.renderer;

import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;

public final class HTMLReportRenderer extends ReportRenderer {
	public void renderReport(Report report, OutputStream reportOutStream) throws javax.xml.transform.TransformerException {
		final Transformer transformer = getTransformer(report, "html");
		final javax.xml.transform.Source source = new javax.xml.transform.dom.DOMSource(report.getDomDocument());
		final javax.xml.transform.Result result = new javax.xml.transform.stream.StreamResult(new BufferedOutputStream(reportOutStream));
		transformer.transform(source, result);
	}
	
	public String getIdString(){
		return "html";
	}
	
	public String getFileExtension(){
		return ".html";
	}
}
