/*
 * Draws every tree row with one shared panel that holds an icon, a checkbox and a plain label, and
 * shows either the checkbox or the label for each node. Each call reconfigures the three parts
 * from the TreeNode: the icon by node kind, the text with its computer count, bold when computers
 * exist, and the selection colors captured from the look and feel at construction. AdTreeView also
 * uses it to size its rows.
 */
package com.telteno.fsa.ad.wizard.tree;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * tree cell renderer, which can show either a label or a checkbox + label depending on
 * the node being rendered
 */
class CheckBoxNodeRenderer extends FPanel  implements TreeCellRenderer {
	private final static Icon domainIcon = Style.getCommonIcon("domain", 16);
	private final static Icon organizationalUnitIcon = ResourceUtils.getResourceIcon("ou.png");
	private final static Icon containerIcon = Style.getCommonIcon("folder", 16);

	private final FLabel icon = new FLabel();
	private final FCheckBox checkbox = new FCheckBox();
	private final FLabel simpleText = new FLabel();

	private final Font normalFont;
	private final Font boldFont;

	/**
	 * Read from UIManager once, so later look-and-feel changes are not reflected.
	 */
	private Color selectionForeground, selectionBackground;
	private Color textForeground, textBackground;
	

	public CheckBoxNodeRenderer() {
		// Centered flow with 4-pixel horizontal gaps and no vertical gap between the icon and the
		// control.
		super(new FlowLayout(FlowLayout.CENTER, 4, 0));
		setOpaque(true);
		setBackground(java.awt.Color.WHITE);
		
		Font fontValue = UIManager.getFont("Tree.font");
		if (fontValue != null) {
			checkbox.setFont(fontValue);
			simpleText.setFont(fontValue);
		}
		// Opaque so the per-row background, including the selection color, is actually painted.
		simpleText.setOpaque(true);
		checkbox.setOpaque(true);
		
		selectionForeground = UIManager.getColor("Tree.selectionForeground"); 
		selectionBackground = UIManager.getColor("Tree.selectionBackground");
		textForeground = UIManager.getColor("Tree.textForeground");
		textBackground = UIManager.getColor("Tree.textBackground");
		
		// Derived after Tree.font is applied to the checkbox, so both styles match the tree's
		// font.
		normalFont = checkbox.getFont().deriveFont(Font.PLAIN);
		boldFont = checkbox.getFont().deriveFont(Font.BOLD);
		
		add(icon);
		add(checkbox);
		add(simpleText);
	}
	
	/**
	 * Larger of the domain and folder icon heights, used by AdTreeView for its row height.
	 */
	public static int getMaxIconHeight() {
		return Math.max(domainIcon.getIconHeight(), containerIcon.getIconHeight());
	}
	
	public JCheckBox getCheckbox() { return checkbox; }
	
	@Override
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {
		
		// When no TreeNode is obtained, the row renders empty text without a checkbox.
		TreeNode node = TreeNode.fromPathComponent(value);
		boolean displayCheckbox = false;
		String stringValue = "";
		boolean makeBold = false;
		
		if (node != null) {
			displayCheckbox = node.needsDisplayingCheckbox();
			int computersCount = node.getComputersCount();
			// A node named Sales with 5 computers reads "Sales (5)" in bold; with 0 computers it
			// reads "Sales" in the plain font.
			stringValue = String.format(
								computersCount > 0 ?
									"%s (%d)" :
									"%s",
								node.toString(),
								computersCount);
			makeBold = computersCount > 0;
			if (node.isDomain()) {
				icon.setIcon(domainIcon);
			}
			else if (node.isContainer()) {
				// Containers pick the OU icon or the folder icon by kind.
				this.icon.setIcon(
						node.isOrganizationalUnit() ? organizationalUnitIcon : containerIcon);
			}
			else {
				// Nodes that are neither domains nor containers get no icon.
				icon.setIcon(null);
			}
		}
		
		JComponent visibleControl;
		
		if (displayCheckbox) {
			visibleControl = checkbox;
			checkbox.setText(stringValue);
			// node is non-null here because displayCheckbox becomes true only inside the null
			// check.
			checkbox.setSelected(node.isChecked());
		}
		else {
			visibleControl = simpleText;
			simpleText.setText(stringValue);
		}
		
		// Follows the tree's enabled state, so a disabled tree greys out the row.
		visibleControl.setEnabled(tree.isEnabled());
		// Only one of the checkbox and the label is visible, so the panel shows a single control
		// after the icon.
		checkbox.setVisible(displayCheckbox);
		simpleText.setVisible(!displayCheckbox);
		
		if (selected) {
			visibleControl.setForeground(selectionForeground);
			visibleControl.setBackground(selectionBackground);
		} else {
			visibleControl.setForeground(textForeground);
			visibleControl.setBackground(textBackground);
		}
		visibleControl.setFont(makeBold ? boldFont : normalFont);
		
		// Returns the shared panel itself, which the next call reconfigures.
		return this;
	}


}
