package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.Link;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Generic summary row of Domain or Host Summary view.
 */
final class SummaryRow {

	/**
	 * Formats with the default locale's grouping, e.g. 123456 as "123,456" in an English locale.
	 */
	private final static NumberFormat numberFormat = NumberFormat.getNumberInstance();

	/**
	 * Insets for title labels added by insertTitleLabel.
	 */
	static final int TOP = 10;
	static final int LEFT = 16;
	static final int BOTTOM = 0;
	static final int RIGHT = 0;

	/**
	 * Insets for the separators added by addSeparator.
	 */
	static final int TOP_SEPARATOR = 10;
	static final int LEFT_SEPARATOR = 36;
	static final int BOTTOM_SEPARATOR = 0;
	static final int RIGHT_SEPARATOR = 0;


	// fixed column
	static final int LEFT0 = 16;	// indentation of label column
	static final int RIGHT0 = 5; 	// space between label and value column

	// variable column
	static final int TOP1 = 5;
	static final int LEFT1 = 8;
	static final int BOTTOM1 = 0;
	static final int RIGHT1 = 5;

	// fixed column
	static final int TOP2 = 5;
	static final int LEFT2 = 0;
	static final int BOTTOM2 = 0;
	static final int RIGHT2 = 10;  // space between value description and link column

	// fixed column
	static final int TOP3 = 5;
	static final int LEFT3 = 16;
	static final int BOTTOM3 = 0;
	static final int RIGHT3 = 10;  // space between link and edge of panel


	/**
	 * Grid columns: 0 label with status icon, 1 right-aligned value, 2 value description, 3 link.
	 * Only the description always exists.
	 */
	private FLabel label;
	private FLabel valueLabel;
	private FLabel valueDescriptionLabel;
	private Link link;

	/**
	 * Returns null unless both text and listener are given. Without a link, setLinkVisible and
	 * setActionCommand do nothing.
	 */
	private static Link createLink(String linkText, ActionListener al) {
		Link link = null;
		if ((linkText != null) && (al != null)) {
			link = new Link(linkText);
			link.addActionListener(al);
		}

		return link;
	}

	SummaryRow(String labelText) {
		this(labelText, true, null, null);
	}

	SummaryRow(String labelText, boolean isValueLabel) {
		this(labelText, isValueLabel, null, null);
	}

	SummaryRow(String labelText, String linkText, ActionListener al) {
		this(labelText, true, linkText, al);
	}

	SummaryRow(String labelText, Link link) {
		this(labelText, true, link);
	}

	SummaryRow(String labelText, boolean isValueLabel, String linkText, ActionListener al) {
		this(labelText, isValueLabel, createLink(linkText, al));
	}

	/**
	 * A null labelText leaves the row without a label, so setIcon and setLabelText become no-ops.
	 * The label starts with the OK icon.
	 */
	SummaryRow(String labelText, boolean isValueLabel, Link link) {
		if (labelText != null) {
			label = new FLabel(labelText, SummaryView.OK_ICON, SwingConstants.LEFT);
		}
		if (isValueLabel) {
			// Right-aligned so numbers line up in the value column.
			valueLabel = new FLabel("", SwingConstants.RIGHT);
		}
		valueDescriptionLabel = new FLabel("", SwingConstants.LEFT);
		this.link = link;
	}

	void setIcon(Icon icon) {
		if (label != null) {
			label.setIcon(icon);
		}
	}

	void setLabelText(String text) {
		if (label != null) {
			label.setText(text);
		}
	}

	void setLinkVisible(boolean visible) {
		if (link != null) {
			link.setVisible(visible);
		}
	}

	void setVisible(boolean visible) {
		if (label != null) {
			label.setVisible(visible);
		}
		if (valueLabel != null) {
			valueLabel.setVisible(visible);
		}
		if (valueDescriptionLabel != null) {
			valueDescriptionLabel.setVisible(visible);
		}
		if (link != null) {
			link.setVisible(visible);
		}
	}

	void setActionCommand(String command) {
		if (link != null) {
			link.setActionCommand(command);
		}
	}
	
	/**
	 * Sets the foreground color of the value description label.
	 */
	void setValueDescriptionColor(Color color) {
		if (valueDescriptionLabel != null) {
			valueDescriptionLabel.setForeground(color);
		}
	}

	/**
	 * Only a link present when insertInto runs is placed in the container, so call this before
	 * insertInto.
	 */
	void setLink(String linkText, ActionListener al) {
		link = createLink(linkText, al);
	}

	void setValue(Integer value, String help) {
		setValue(value);
		setValueDescription(help);
	}

	void setValue(String valueText, String help) {
		setValue(valueText);
		setValueDescription(help);
	}

	/**
	 * value must not be null, because NumberFormat rejects a null argument.
	 */
	void setValue(Integer value) {
		setValue(numberFormat.format(value));
	}

	void setValue(String valueText) {
		if (valueLabel != null) {
			// The width is reset on every call, so it follows the new text but never drops below
			// the six-digit minimum.
			adjustValueLabelPreferredSize(valueText);
			valueLabel.setText(valueText);
		}
	}

	void setValueDescription(String valueText) {
		if (valueDescriptionLabel != null) {
			valueDescriptionLabel.setText(valueText);
		}
	}

	/**
	 * Sets both the text and the icon for the value description label.
	 */
	void setValueDescription(String valueText, Icon icon) {
		if (valueDescriptionLabel != null) {
			valueDescriptionLabel.setText(valueText);
			valueDescriptionLabel.setIcon(icon);
		}
	}

	void clearValue() {
		setValue("");
		setValueDescription("");
	}

	void insertInto(Container container, int yPos) {
		if (label != null) {
			container.add(label, FGridBagLayout.getSharedConstraints(
				0,				yPos,									// x, y
				1,				1,										// gridwidth, gridheight
				0,				0,										// weightx, weighty
				FGridBagConstraints.Anchor.GB_NORTHWEST,				// anchor
				FGridBagConstraints.Fill.GB_NONE,						// fill
				5, LEFT0, BOTTOM, RIGHT0));								// top, left, bottom, right
		}

		if (valueLabel != null) {
			// Reserves the minimum width before any value is set, so the value columns of all rows
			// line up from the start.
			adjustValueLabelPreferredSize(null);
			container.add(valueLabel, FGridBagLayout.getSharedConstraints(
				1,				yPos,									// x, y
				1,				1,										// gridwidth, gridheight
				0,				0,										// weightx, weighty
				FGridBagConstraints.Anchor.GB_NORTHEAST,				// anchor
				FGridBagConstraints.Fill.GB_HORIZONTAL,					// fill
				TOP1, LEFT1, BOTTOM1, RIGHT1));							// top, left, bottom, right
		}

		if (valueDescriptionLabel != null) {
			container.add(valueDescriptionLabel, FGridBagLayout.getSharedConstraints(
				2,				yPos,									// x, y
				1,				1,										// gridwidth, gridheight
				0,				0,										// weightx, weighty
				FGridBagConstraints.Anchor.GB_NORTHWEST,				// anchor
				FGridBagConstraints.Fill.GB_NONE,						// fill
				TOP2, LEFT2, BOTTOM2, RIGHT2));							// top, left, bottom, right
		}

		if (link != null) {
			container.add(link, FGridBagLayout.getSharedConstraints(
				3,				yPos,									// x, y
				1,				1,										// gridwidth, gridheight
				0,				0,										// weightx, weighty
				FGridBagConstraints.Anchor.GB_NORTHWEST,				// anchor
				FGridBagConstraints.Fill.GB_NONE,						// fill
				TOP3, LEFT3, BOTTOM3, RIGHT3));							// top, left, bottom, right
		}
	}

	private void adjustValueLabelPreferredSize(String value) {
		Font f = valueLabel.getFont();
		FontMetrics fm = valueLabel.getFontMetrics(f);

		int labelWidth = 0;

		if (value != null) {
			labelWidth = fm.stringWidth(value);
		}

		// reserve at least the width of a six-digit number
		labelWidth = Math.max(labelWidth, fm.stringWidth("000,000"));
		// Height is the font line height plus one pixel.
		int labelHeight = fm.getHeight() + 1;
		Dimension preferredSize = new Dimension(labelWidth, labelHeight);
		valueLabel.setPreferredSize(preferredSize);
	}

	static void addSeparator(Container container, int yPos) {	
		// Spans all four columns and stretches across the full width.
		container.add(new GroupSeparator(), FGridBagLayout.getSharedConstraints(			
			0, yPos,											// x, y
			4, 1,												// gridwidth, gridheight
			1.0, 0,												// weightx. weighty			
			FGridBagConstraints.Anchor.GB_NORTHWEST,			// anchor
			FGridBagConstraints.Fill.GB_HORIZONTAL,				// fill
			TOP_SEPARATOR, LEFT_SEPARATOR, BOTTOM_SEPARATOR,	// top, left, bottom, right			
			RIGHT_SEPARATOR));										
	}

	static void insertTitleLabel(FLabel label, Link link, Container container, int yPos) {
		// The title spans all four columns with weightx 1.0. An optional link shares its row in
		// column 3.
		container.add(label, FGridBagLayout.getSharedConstraints(
			0, yPos,												// x, y
			4, 1,													// gridwidth, gridheight
			1.0, 0,													// weightx. weighty
			FGridBagConstraints.Anchor.GB_NORTHWEST,				// anchor
			FGridBagConstraints.Fill.GB_NONE, 	 					// fill
			TOP, LEFT, BOTTOM, RIGHT));								// top, left, bottom, right

		if (link != null) {
			container.add(link, FGridBagLayout.getSharedConstraints(
				3, yPos,											// x, y
				1, 1,												// gridwidth, gridheight
				0, 0,												// weightx, weighty
				FGridBagConstraints.Anchor.GB_NORTHWEST,			// anchor
				FGridBagConstraints.Fill.GB_NONE, 	 				// fill
				9, 16, BOTTOM, 10));								// top, left, bottom, right
		}
	}
}
