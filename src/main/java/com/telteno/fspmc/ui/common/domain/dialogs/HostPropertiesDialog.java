/*
 * Edits a host's identity, name and comment and gathers the results in a property map for the
 * caller. init loads the host, reapplies read-only mode and picks one of three document decorators
 * for the name field, which record whether the user really edited the name. ok then requires a
 * non-blank identity, adds the name only when its decorator reports an edit and it differs from
 * the stored name, and always adds the trimmed comment. A host without a name shows dimmed
 * placeholder text: its toString, or, when it has no identity either, the live text of the
 * identity field. init must run before ok, since ok uses host, updatedProperties and
 * currentNameFieldDecorator.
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
import com.telteno.common.awt.RequiredFieldMark;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.text.AbstractDocumentDecorator;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspms.api.domain.CoreDomainProperty;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.Host;
import com.telteno.policy.editors.ValueEditor;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public final class HostPropertiesDialog extends AbstractPropertiesDialog {
	/**
	 * Colour for name text that is only a placeholder and not yet a value the user entered.
	 */
	private static final Color DIMMED_COLOR = ValueEditor.TEXT_INHERITED_COLOR;
	private final FsaPrivateApi fsa;
	private final FTextField identityField = new FTextField(20, 4096, "identityField");
	private final FLabel identityFieldHelpLabel = new FLabel(ResourceUtils.getResourceString("identity.help"), "identityFieldHelpLabel");
	private final FTextField nameField = new FTextField(null, null, 20, "nameField");
	private final FTextArea2 commentField = new FTextArea2(new FPlainDocument(8196, true), "commentField");
	private Map<DomainProperty, Object> updatedProperties;
	private Host host;
	/**
	 * Replaced by initNameField on every init; ok asks it whether the name text was edited.
	 */
	BaseNameFieldDocumentDecorator currentNameFieldDecorator;

	public HostPropertiesDialog(FsaPrivateApi fsa, Component parent) {
		super("hostPropertiesDialog", parent, ResourceUtils.getResourceString("title"));
		this.fsa = fsa;
		FLabel identityLabel = UiResourceUtils.createLabelFromResources(this.identityField, "identity");
		FLabel nameLabel = UiResourceUtils.createLabelFromResources(this.nameField, "name");
		FLabel commentLabel = UiResourceUtils.createLabelFromResources(this.commentField, "comment");
		RequiredFieldMark identityFieldMark = new RequiredFieldMark(this.identityField, "identityFieldMark");
		FScrollPane commentFieldScrollPane = new FScrollPane(this.commentField);

		this.commentField.setLineWrap(true);
		this.commentField.setWrapStyleWord(true);
		this.commentField.setRows(7);
		this.identityFieldHelpLabel.setFont(Style.getHelpLabelFont());

		FPanel content = new FPanel(new FGridBagLayout());
		content.add(identityLabel,
					FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 13, 13, 0, 0));
		content.add(this.identityField, FGridBagLayout
					.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 8, 0, 0));
		content.add(identityFieldMark,
					FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 2, 0, 13));
		content.add(this.identityFieldHelpLabel, FGridBagLayout
					.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));
		content.add(nameLabel,
					FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 13, 0, 0));
		content.add(this.nameField, FGridBagLayout
					.getSharedConstraints(1, 2, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));
		content.add(commentLabel,
					FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 8, 13, 13, 0));
		content.add(commentFieldScrollPane, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH, 8, 8, 13, 0));

		this.insertContent(this.getTitle(), content);
	}

	public void init(Host host) {
		// Read-only mode is reapplied on each init, so a change in session mode between uses takes
		// effect.
		this.setReadOnly(this.fsa.getSessionManager().isReadOnlyMode());
		this.host = host;
		this.updatedProperties = new HashMap<DomainProperty, Object>();
		this.identityField.setText(host.getHostIdentity());
		// The identity stays locked when the host uses its UID as its identity, even outside
		// read-only mode, and the help label is shown only when the field can be edited.
		this.identityField.setEditable(!this.isReadOnly() && !host.isUidUsedAsIdentity());
		this.identityFieldHelpLabel.setVisible(this.identityField.isEditable());
		this.initNameField();
		this.commentField.setText(host.getComment());
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		// The identity field is left out here because its editability also depends on the host and
		// is set in init.
		this.nameField.setEditable(!readOnly);
		this.commentField.setEditable(!readOnly);
	}

	/**
	 * Picks the name field's document from the host's state: a stored name gets a tracking
	 * document filled with that name; no name and no identity gets a view of the identity field's
	 * own document; no name but an identity gets a dimmed document holding the host's toString.
	 */
	private void initNameField() {
		if (host.getName() != null) {
			this.currentNameFieldDecorator = new BaseNameFieldDocumentDecorator(new NameFieldDocument());
			this.nameField.setDocument(this.currentNameFieldDecorator);
			// setText edits through the decorator, so for a non-empty name the change flag is
			// already true here; this is why ok also compares against the stored name.
			this.nameField.setText(this.host.getName());
		} else {
			if (this.host.getHostIdentity() == null) {
				// The decorator wraps the identity field's document, so until the name is edited
				// the name field shows whatever is typed as the identity.
				this.currentNameFieldDecorator = new IdentityFieldReflectorDocumentDecorator(this.identityField.getDocument());
				this.nameField.setDocument(this.currentNameFieldDecorator);
			} else {
				this.currentNameFieldDecorator = new SimpleNameFieldDocumentDecorator(new NameFieldDocument());
				this.nameField.setDocument(this.currentNameFieldDecorator);
				// The placeholder fill goes through updateDocument while the field is still empty,
				// so it stays dimmed and the flag stays false.
				this.nameField.setText(this.host.toString());
			}
		}
	}

	protected void ok() {
		// Whitespace-only identity is rejected like an empty one, and the base ok is then not
		// called.
		String identity = this.identityField.getText().trim();
		if (identity.length() == 0) {
			this.fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("identityIsEmpty"));
		} else {
			this.updatedProperties.put(CoreDomainProperty.IDENTITY, identity);

			String name = this.nameField.getText().trim();
			// For a host without a name, getName is null, so any edited text counts as different;
			// unedited placeholder text is never reported.
			if (this.currentNameFieldDecorator.documentChanged() && !name.equals(this.host.getName())) {
				this.updatedProperties.put(CoreDomainProperty.NAME, name);
			}
			// The comment is written on every accepted ok, trimmed, unlike in the domain dialog.
			this.updatedProperties.put(CoreDomainProperty.COMMENT, this.commentField.getText().trim());

			super.ok();
		}
	}

	public Map<DomainProperty, Object> getUpdatedProperties() {
		return this.updatedProperties;
	}

	/**
	 * Passes each edit on to the wrapped document and records that one happened; the flag is never
	 * reset, so an insert followed by a matching delete still counts as a change.
	 */
	private class BaseNameFieldDocumentDecorator extends AbstractDocumentDecorator {
		protected boolean documentChanged;

		protected BaseNameFieldDocumentDecorator(Document docToDecorate) {
			super(docToDecorate);
		}

		public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
			super.insertString(offset, text, attributes);
			this.documentChanged = true;
		}

		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
			this.documentChanged = true;
		}

		boolean documentChanged() {
			return this.documentChanged;
		}
	}

	/**
	 * Shows the name text in the dimmed colour until an edit arrives while the field already holds
	 * text; that edit restores the saved colour and sets the flag.
	 */
	private class SimpleNameFieldDocumentDecorator extends BaseNameFieldDocumentDecorator {
		protected final Color normalForeground;

		protected SimpleNameFieldDocumentDecorator(Document docToDecorate) {
			super(docToDecorate);
			// The colour is saved before dimming, so updateDocument can restore it later.
			this.normalForeground = HostPropertiesDialog.this.nameField.getForeground();
			HostPropertiesDialog.this.nameField.setForeground(DIMMED_COLOR);
		}

		/**
		 * Replaces the base behaviour, so the flag is not set on every edit; updateDocument
		 * decides that and supplies the document that receives the edit.
		 */
		public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
			this.updateDocument().insertString(offset, text, attributes);
		}

		public void remove(int offs, int len) throws BadLocationException {
			this.updateDocument().remove(offs, len);
		}

		protected Document updateDocument() throws BadLocationException {
			// An empty field means this edit is the first fill of the placeholder, so colour and
			// flag are left unchanged.
			if (!StringUtils.isNullOrEmpty(HostPropertiesDialog.this.nameField.getText())) {
				HostPropertiesDialog.this.nameField.setForeground(this.normalForeground);
				this.documentChanged = true;
			}
			return this.getDelegate();
		}
	}

	/**
	 * On the first edit in the name field, detaches from the identity field's document by copying
	 * its current text into a new document, so that later typing in one field no longer changes
	 * the other.
	 */
	private class IdentityFieldReflectorDocumentDecorator extends SimpleNameFieldDocumentDecorator {
		IdentityFieldReflectorDocumentDecorator(Document docToDecorate) {
			super(docToDecorate);
		}

		protected Document updateDocument() throws BadLocationException {
			Document document = new NameFieldDocument();
			document.insertString(0, HostPropertiesDialog.this.identityField.getText(), null);
			// setDocument moves the caret, so its position is saved and restored to keep the edit
			// offset valid; for example, with identity "web01" and "x" typed at offset 5, the copy
			// becomes "web01x".
			int caretPosition = HostPropertiesDialog.this.nameField.getCaretPosition();
			HostPropertiesDialog.this.nameField.setDocument(document);
			HostPropertiesDialog.this.nameField.setForeground(this.normalForeground);
			HostPropertiesDialog.this.nameField.setCaretPosition(caretPosition);
			// currentNameFieldDecorator still points to this object after the swap, so ok sees the
			// flag set here even though later edits go straight to the new document.
			this.documentChanged = true;
			return document;
		}
	}
}
