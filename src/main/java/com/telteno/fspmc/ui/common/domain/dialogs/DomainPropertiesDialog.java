/*
 * Edits the name and comment of a composite domain and collects the edits in a property map rather
 * than applying them. The constructor builds a two-row grid of labels and fields, then applies the
 * session's read-only mode. init must be called before ok, so that the map exists and the fields
 * show the domain's current values. On ok, a blank name shows an error and skips the base ok;
 * otherwise the name and comment go into the map and the base ok runs, after which callers read
 * getUpdatedProperties.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.CoreDomainProperty;
import com.telteno.fspms.api.domain.DomainProperty;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public final class DomainPropertiesDialog extends AbstractPropertiesDialog {
	private final FTextField nameField = new FTextField(new NameFieldDocument(), null, 20, "nameField");
	private final FsaPrivateApi fsa;
	private final FTextArea2 commentField = new FTextArea2(new FPlainDocument(8196, true), "commentField");
	/**
	 * A new map is created by each init call; it is null until the first init.
	 */
	private Map<DomainProperty, Object> updatedProperties;

	public DomainPropertiesDialog(FsaPrivateApi fsa, Component parent) {
		super("domainPropertiesDialog", parent, ResourceUtils.getResourceString("title"));
		this.fsa = fsa;
		FLabel nameLabel = UiResourceUtils.createLabelFromResources(this.nameField, "name");
		FLabel commentLabel = UiResourceUtils.createLabelFromResources(this.commentField, "comment");
		FScrollPane commentFieldScrollPane = new FScrollPane(this.commentField);

		this.commentField.setLineWrap(true);
		this.commentField.setWrapStyleWord(true);
		this.commentField.setRows(7);

		FPanel content = new FPanel(new FGridBagLayout());
		content.add(nameLabel,
		            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 13, 13, 0, 0));
		content.add(this.nameField, FGridBagLayout
		            .getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 8, 0, 13));
		content.add(commentLabel,
		            FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 8, 13, 13, 0));
		content.add(commentFieldScrollPane, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
		            FGridBagConstraints.Fill.GB_BOTH, 8, 8, 13, 13));

		insertContent(getTitle(), content);
		// The read-only state is read only once, here; a later mode change takes effect only if
		// setReadOnly is called again.
		setReadOnly(fsa.getSessionManager().isReadOnlyMode());
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		this.nameField.setEditable(!readOnly);
		this.commentField.setEditable(!readOnly);
	}

	public void init(CompositeDomain domain) {
		this.updatedProperties = new HashMap<DomainProperty, Object>();
		// The field starts from the domain's toString value, not from a separate name getter.
		this.nameField.setText(domain.toString());
		this.commentField.setText(domain.getComment());
	}

	protected void ok() {
		// Trimming makes a name of only spaces count as empty, for example "   " becomes "" and is
		// rejected.
		String name = this.nameField.getText().trim();

		if (name.length() == 0) {
			this.fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("nameIsEmpty"));
		} else {
			this.updatedProperties.put(CoreDomainProperty.NAME, name);
			// Both keys are written on every accepted ok, even if unchanged, and the comment is
			// stored untrimmed, unlike the name.
			this.updatedProperties.put(CoreDomainProperty.COMMENT, this.commentField.getText());
			super.ok();
		}
	}

	/**
	 * Returns the map filled by ok; before init it is null, and after a rejected ok it can still
	 * be empty.
	 */
	public Map<DomainProperty, Object> getUpdatedProperties() {
		return this.updatedProperties;
	}
}
