/*
 * Builds one summary row from an item element: its call children become FunctionCalls, and it adds
 * conditional icons and an optional hide call, all created with the shared variables map. Each
 * update() first refills that map from the named calls. It then either hides the row, or shows the
 * visual values of the last two calls and picks an icon.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.ConditionalIcon;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactory;

import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.w3c.dom.Element;

final class FunctionItem extends AbstractSummaryItem {

	private final List<FunctionCall> functionCalls = new ArrayList<FunctionCall>();
	private final List<ConditionalIcon> icons;
	private final FunctionCall hideFunctionCall;
	private final SummaryRow row;

	FunctionItem(FspmcApi fspmc, GuiMode ui, FspmcView view, Element item) {
		super(fspmc, ui, view, item);

		CommonGuiModeObjectsFactory objectsFactory = getCommonObjectsFactory();
		HostPropertyFactory hostPropertyFactory = getHostPropertyFactory();

		List<Element> callElements = DomFacade.getChildrenByName(item, "call");
		for (Element callElement : callElements) {
			// Calls keep document order, and update() relies on that because the last two entries
			// supply the displayed values.
			functionCalls.add(objectsFactory.createFunctionCall(callElement, hostPropertyFactory, variables));
		}

		icons = objectsFactory.createConditionalIcons(item, hostPropertyFactory, variables);

		Element hideElement = DomFacade.getChildByName(item, "hide");
		// Only the call element inside hide is used; with no hide element the row is never hidden.
		hideFunctionCall = hideElement != null ? objectsFactory.createFunctionCall(DomFacade.getChildByName(hideElement, "call"), 
				hostPropertyFactory, variables) : null;

		row = new SummaryRow(objectsFactory.getResourceStringByAttr(item, "name-id"), true, getLink());
		Color color = objectsFactory.getColor(item);
		if (color != null) {
			row.setValueDescriptionColor(color);
		}
	}

	@Override
	public int insertInto(Container container, int yPos) {
		row.insertInto(container, yPos++);
		return yPos;
	}

	@Override
	public void update() {
		super.update();

		// The map is cleared and refilled in call order before the hide check, icons and visual
		// values are evaluated, so stale entries from an earlier update don't remain.
		variables.clear();
		for (FunctionCall call : functionCalls) {
			String varName = call.getVarName();
			if (varName != null) {
				variables.put(varName, call.getValue());
			}
		}

		if (shouldHide()) {
			row.setVisible(false);
		} else {
			row.setVisible(true);
			int functionsCount = functionCalls.size();

			// Needs at least two call elements; with fewer, get() throws
			// IndexOutOfBoundsException.
			String beforeTheLastValue = functionCalls.get(functionsCount - 2).getVisualValueRepresentation();
			String lastValue = functionCalls.get(functionsCount - 1).getVisualValueRepresentation();
			row.setValue(beforeTheLastValue, lastValue);
			updateIcon();
			updateLink();
		}
	}

	private boolean shouldHide() {
		return hideFunctionCall != null && Boolean.TRUE.equals(hideFunctionCall.getValue());
	}

	private void updateIcon() {
		// The first icon in configured order that returns non-null wins; if none applies, the row
		// shows OK.
		for (ConditionalIcon conditionalIcon : icons) {
			Icon icon = conditionalIcon.getIcon();
			if (icon != null) {
				row.setIcon(icon);
				return;
			}
		}
		row.setIcon(SummaryView.OK_ICON);
	}
}
