/*
 * Builds the whole summary from a domain-summary or host-summary XML element. It creates one
 * section per summary-section child and stacks the sections down a grid, with a separator between
 * consecutive ones. update and dispose pass on to each section in creation order.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

final class SummaryPanel extends FPanel {

	private final List<SummarySection> sections = new ArrayList<SummarySection>(4);

	SummaryPanel(FspmcApi fspmc, GuiMode ui, FspmcView view, Element domainOrHostSummaryElement) {
		super(new FGridBagLayout());
		setOpaque(false);
		
		// Any element name other than domain-summary is treated as a host summary.
		boolean domainSummary = "domain-summary".equals(domainOrHostSummaryElement.getNodeName());
		
		int yPos = 0;

		for (Element sectionElement : DomFacade.getChildrenByName(domainOrHostSummaryElement, "summary-section")) {
			SummarySection section = new SummarySection(fspmc, ui, view, sectionElement, domainSummary);
			
			// The first section gets no separator; each later one spends one grid line on a
			// separator before the section starts.
			if (yPos > 0) {
				SummaryRow.addSeparator(this, yPos++);
			}
			yPos = section.insertInto(this, yPos);
				
			sections.add(section);
		}
	}
	
	void update() {	    
		for (SummarySection section : sections) {
			section.update();		
		} 
	}

	void dispose() {
		for (SummarySection section : sections) {
			section.dispose();		
		} 
	}	
}
