/*
 * Base for report renderers. It supplies getTransformer, which turns a report type and output
 * format into a ready XSL Transformer. Compiled stylesheets are cached in a static map shared by
 * every renderer, so each is parsed once per report type and format. Each call still gets a fresh
 * Transformer filled with string parameters from the class resource bundle. Subclasses add their
 * own per-render parameters, run the transform and declare their ID and file extension.
 */
package com.telteno.fspmc.ui.common.reporting.renderer;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public abstract class ReportRenderer {
	private static final Map<String,Templates> reportTypeAndFormatToTemplates = new HashMap<String,Templates>(19);
	private static final TransformerFactory transformerFactory = TransformerFactory.newInstance();
	
	protected static Transformer getTransformer(Report report, String outputFormat){
		String reportTypeId = report.getReportTypeId();
		
		try{
			String key = createTransformerKey(reportTypeId, outputFormat);
			// For example, type "Summary" and format "html" give key "Summary.html" but resource
			// "summary_html.xsl". The key keeps the original case, so type IDs that differ only in
			// case are cached separately even though they load the same file.
			Templates templates = (Templates) reportTypeAndFormatToTemplates.get(key);
			
			if(templates == null){
				
				String resName = StringUtils.toLowerCase(reportTypeId) + '_' + outputFormat + ".xsl";
				URL resURL = ResourceUtils.getResourceUrl(resName);
				
				if (resURL == null) {
					throw new RuntimeException(
						"cannot create XSL transformer: report type = \"" +
						reportTypeId +
						"\", output format = \"" +
						outputFormat +
						"\": cannot find resource file " +
						resName
					);
				}
				
				final InputStream xslStream = ResourceUtils.getResourceStream(resName);
				try {
					// Passing the resource URL as the system ID lets relative imports and includes
					// inside the stylesheet resolve against its location.
					final Source source = new StreamSource(xslStream, resURL.toString());
					templates = transformerFactory.newTemplates(source);
				} finally {
					// A failure to close is only logged, so it cannot replace the result or
					// exception of compiling.
					if (xslStream != null) {
						try {
							xslStream.close();
						} catch (IOException ex) {
							ErrorLog.log(ex);
						}
					}
				}
				
				reportTypeAndFormatToTemplates.put(key, templates);
			}
			
			// Templates can be reused, but each render gets its own Transformer so that parameters
			// set for one render do not carry into another.
			final Transformer transformer = templates.newTransformer();
			
			putStringResources(reportTypeId, outputFormat, transformer);
			
			return transformer;
		}catch(TransformerConfigurationException ex){
			ErrorLog.log(ex);
			
			throw new RuntimeException(
				"cannot create XSL transformer: report type = \"" +
				reportTypeId +
				"\", output format = \"" +
				outputFormat +
				"\": " +
				ex.getMessage(),
				ex
			);
		}
	}

	private static String createTransformerKey(String reportID, String outputFormat) {
		return reportID + '.' + outputFormat;
	}

	private static void putStringResources(String reportID, String outputFormat, Transformer transformer) {
		final ResourceBundle resources = ResourceUtils.getClassStringsAsResourceBundle();
		final String xslStringPrefix = "xsl." + StringUtils.toLowerCase(reportID) + '.' + outputFormat + '.';
		final int xslStringPrefixLength = xslStringPrefix.length();
		// Every bundle key under the prefix becomes a stylesheet parameter named "property-" plus
		// the rest of the key. For example, "xsl.summary.html.title" sets "property-title".
		for (final Enumeration keys = resources.getKeys(); keys.hasMoreElements();) {
			final String key = (String) keys.nextElement();
			if (key.startsWith(xslStringPrefix)) {
				final String paramName = "property-" + key.substring(xslStringPrefixLength);
				final String value = resources.getString(key);
				transformer.setParameter(paramName, value);
			}
		}
	}
	
	protected ReportRenderer() { }

	/**
	 * gatherPreferences gathers user-specific report data to be included in
	 * the generated report when the report is rendered. Renderer may call
	 * generation.cancel() to cancel the report generation if needed.
	 * By default, nothing is done.
	 */
	public void gatherPreferences(ReportGeneration generation) {  }
	
	/**
	 * renderReport renders the report <param>report</param> in the output
	 * format specified by the report renderer to <param>reportOutStream</param>.
	 */
	public abstract void renderReport(Report report, OutputStream reportOutStream) throws TransformerException;
	
	/**
	 * getIdString returns the ID string for the report format.
	 */
	public abstract String getIdString();
	
	/**
	 * getFileExtension returns the filename extension for the report format,
	 * for example, ".html".
	 */
	public abstract String getFileExtension();
	
	/**
	 * resetDefaultConfig resets the default (user-specific) configuration
	 * of the report renderer.
	 */
	public void resetDefaultConfig() { }
}
