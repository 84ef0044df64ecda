/*
 * Maps each report format ID to its renderer and sends preference gathering, rendering, extension
 * lookup and config resets to the renderer for that ID. The constructor registers an XML, an HTML
 * and a CSV renderer under whatever getIdString returns, so the format strings callers pass must
 * match those IDs. Rendering failures become an error message in the reporting message group and
 * are rethrown as ReportGenerationStoppedException.
 */
package com.telteno.fspmc.ui.common.reporting;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.renderer.CSVReportRenderer;
import com.telteno.fspmc.ui.common.reporting.renderer.HTMLReportRenderer;
import com.telteno.fspmc.ui.common.reporting.renderer.ReportRenderer;
import com.telteno.fspmc.ui.common.reporting.renderer.XMLReportRenderer;
import com.telteno.fspmc.ui.common.reporting.type.Report;

import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Holds the report renderers and renders reports in a chosen format.
 *
 */
final class ReportRendererModule {
	
	private final FspmcApi fspmc;
	private final Map<String,ReportRenderer> reportRenderers = new HashMap<String,ReportRenderer>(4);
	
	
	ReportRendererModule(FspmcApi fspmc) {
		
		this.fspmc = fspmc;
		
		// Register renderers
		ReportRenderer reportRenderer = new XMLReportRenderer();
		// Each renderer is keyed by its own ID, so a later renderer with an equal ID would replace
		// an earlier one.
		reportRenderers.put(reportRenderer.getIdString(), reportRenderer);
		reportRenderer = new HTMLReportRenderer();
		reportRenderers.put(reportRenderer.getIdString(), reportRenderer);
		reportRenderer = new CSVReportRenderer(fspmc);
		reportRenderers.put(reportRenderer.getIdString(), reportRenderer);
		
	}
	

	
	void gatherPreferences(String format, ReportGeneration generation) {
		
		final ReportRenderer renderer = reportRenderers.get(format);
		
		if(renderer == null)
			throw new RuntimeException("ReportRenderer not found for format: " + format);
		
		renderer.gatherPreferences(generation);
		
	}

	void render(Report report, String format, OutputStream reportOutStream) throws ReportGenerationStoppedException {
        final ReportRenderer renderer = reportRenderers.get(format);
		
		// This check sits outside the try block, so an unknown format reaches the caller directly
		// instead of being reported as a rendering error.
		if(renderer == null) {
			throw new RuntimeException("ReportRenderer not found for format: " + format);
		}
		
		try {
			renderer.renderReport(report, reportOutStream);
		} catch (TransformerException ex) {
			handleExpectedException(ex);
			throw new ReportGenerationStoppedException(ex);
		} catch (ThreadDeath ex) {
			throw ex;
		} catch (Throwable ex) {
			handleUnexpectedException(ex);
			throw new ReportGenerationStoppedException(ex);
		}
		
	}

	/**
	 * Finds the root cause to show: one level of TransformerException cause, then SAXException
	 * wrapped exceptions until none is left. For example, a TransformerException caused by a
	 * SAXException that wraps an IOException reports the IOException.
	 */
	private void handleExpectedException(Throwable ex) {
		
		if(ex instanceof TransformerException) {
            TransformerException tex = (TransformerException) ex;
		
			if(tex.getCause() != null) ex = tex.getCause();
		}
		
		while(ex instanceof SAXException) {
            SAXException sex = (SAXException) ex;
			
			if(sex.getException() != null) ex = sex.getException();
			else break;
		}
		
		fspmc.getMessageManager().addMessage(
			ReportingConsts.REPORTING_MESSAGE_GROUP, 
			new Message(
				Message.Severity.ERROR,
				ResourceUtils.getResourceString("renderingError", new Object[] {ex}),
				ResourceUtils.getDefaultResourceString("renderingError", new Object[] {ex})
			)
		);
	}
	
	private void handleUnexpectedException(Throwable ex) {
		
		ErrorLog.log(ex);
		
		fspmc.getMessageManager().addMessage(
			ReportingConsts.REPORTING_MESSAGE_GROUP, 
			new Message(
				Message.Severity.ERROR,
				ResourceUtils.getResourceString(
					"renderingError",
					new Object[] {ResourceUtils.getResourceString("internalError")}
				),
				ResourceUtils.getDefaultResourceString(
					"renderingError",
					new Object[] {ResourceUtils.getDefaultResourceString("internalError")}
				)
			)
		);
	}
	
	String[] getAllFileExtensions() {
		
		// The array follows HashMap iteration order, not registration order, so its positions need
		// not line up with getAllIDStrings.
		final String[] allFileExtensions = new String[reportRenderers.size()];
		int i = 0;
		
		for(Iterator iterator = reportRenderers.values().iterator(); iterator.hasNext(); i++) {
			final ReportRenderer reportRenderer = (ReportRenderer) iterator.next();
			allFileExtensions[i] = reportRenderer.getFileExtension();
		}
		
		return allFileExtensions;
	}

    Collection getAllIDStrings() {
		
		// Returns the map's key set view rather than a copy.
		return reportRenderers.keySet();
		
	}
    
    /**
     * Matches the full extension, including its dot, ignoring case: ".CSV" gives "csv", while
     * "csv" without the dot matches nothing and gives null.
     */
    String getIdStringForExtension(String extension) {
    	extension = StringUtils.toLowerCase(extension);
    	for (final ReportRenderer renderer : reportRenderers.values()) {
    		if (StringUtils.toLowerCase(renderer.getFileExtension()).equals(extension)) {
    			return renderer.getIdString();
    		}
    	}
    	return null;
    }

	void resetDefaultConfigReportRenderers() {
		
		// Only renderers that override resetDefaultConfig change anything. Here that is the CSV
		// renderer, which drops its stored delimiter.
		for(Iterator iterator = reportRenderers.values().iterator(); iterator.hasNext(); ) {
			final ReportRenderer renderer = (ReportRenderer) iterator.next();
			renderer.resetDefaultConfig();
		}

	}	
}
