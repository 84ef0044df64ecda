package com.telteno.fspmc.ui.common.domain;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FComboBoxModel;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.CoreDomainProperty;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainProperty;
import com.telteno.fspms.api.domain.Host;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FindDialog extends AbstractPropertiesDialog {
	private final FsaPrivateApi fsa;
	private final List<String> history = new ArrayList<String>(10);
	/**
	 * ok() looks up indices in history and applies them to this combo box, so both must hold the
	 * same items in the same order.
	 */
	private final FComboBox searchStringField = new FComboBox(new FComboBoxModel(this.history));
	private final FCheckBox caseCheckBox = new FCheckBox(ResourceUtils.getResourceString("matchCase"),
	      null, false, false, "matchCaseCheckBox");
	private final MultiLineLabel helpLabel = new MultiLineLabel(null, 300, Integer.MAX_VALUE, "helpLabel");

	/** The domain in which the search is performed. */
	private CompositeDomain searchDomain = null;
	/** The last domain found during this search. The search continues from its children, or from its following siblings. */
	private Domain lastFoundDomain = null;
	/** The properties which are included to the search. */
	private List<DomainProperty> propertiesIncludedInSearch = null;

	FindDialog(FsaPrivateApi fsa, Component parent) {
		super("findHostDialog", parent, ResourceUtils.getResourceString("title"), Dialog.ModalityType.MODELESS);
		this.fsa = fsa;

		final FPanel mainPanel = new FPanel(new FGridBagLayout());
		UiResourceUtils.setTextAndMnemonicFromResources(getOkButton(), "findNext");
		UiResourceUtils.setTextAndMnemonicFromResources(this.caseCheckBox, "matchCase");
		getCancelButton().setText(CommonStrings.CLOSE);
		this.searchStringField.setEditable(true);

		// Disable find button, since there is nothing to search yet.
		getOkButton().setEnabled(false);
		setInitiallyFocusedComponent(this.searchStringField);

		// Layouts
		mainPanel.add(this.helpLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		mainPanel.add(this.searchStringField, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));
		mainPanel.add(this.caseCheckBox, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
		insertContent(null, mainPanel);

		// Listeners.
		final JTextField editorComponent = (JTextField)this.searchStringField.getEditor().getEditorComponent();
		editorComponent.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateButtonState();
			}

			public void removeUpdate(DocumentEvent e) {
				updateButtonState();
			}

			public void changedUpdate(DocumentEvent e) {
				updateButtonState();
			}

		});
	}

	/**
	 * Updates the state of the 'Find next' button according to the search text
	 * field contents, so that if there is no text, the button is disabled and
	 * otherwise enabled.
	 */
	void updateButtonState() {
		// Deferred so the check reads the editor after the current document notification has
		// finished.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				final int selectedStringLength = searchStringField.getEditor().getItem().toString().length();
				getOkButton().setEnabled(selectedStringLength > 0);
			}
		});
	}

	void init(CompositeDomain searchDomain) {
		this.searchDomain = searchDomain;
		this.caseCheckBox.setSelected(this.fsa.getSessionManager().getBooleanProperty("fsa.ui.domain.find.matchCase"));

		// History keys must be contiguous from 0; loading stops at the first missing key.
		final int historySize = this.fsa.getSessionManager().getIntProperty("fsa.ui.domain.find.history.size");
		this.searchStringField.setMaximumRowCount(historySize);
		for (int i = 0; i < historySize; ++i) {
			final String historyItem = this.fsa.getSessionManager().getProperty("fsa.ui.domain.find.history." + i);
			if (historyItem == null) {
				break;
			}
			// Appends to history without clearing it, so init relies on dispose having emptied the
			// list.
			this.history.add(historyItem);
		}
		if (this.history.size() > 0) {
			this.searchStringField.setSelectedIndex(0);
		}
		this.searchStringField.getEditor().selectAll();
		initPropertiesIncludedIntoSearch();
		this.helpLabel.setText(ResourceUtils.getResourceString("explanation", new Object[] {searchDomain}));
	}

	/**
	 * Initializes {@link #propertiesIncludedInSearch} based on core
	 * properties and property ids which are excluded by the session
	 * property "fsa.ui.domain.find.excludedProps".
	 */
	private void initPropertiesIncludedIntoSearch() {
		// First get list of ids of the properties to be excluded..
		final Set<String> excludedProps = new HashSet<String>(17);
		// The session property must be set, since StringTokenizer does not accept null. Empty
		// tokens are skipped and spaces are kept, so "a,,b" gives a and b, while "a, b" gives a
		// and " b".
		final StringTokenizer tokenizer = new StringTokenizer(this.fsa.getSessionManager().getProperty("fsa.ui.domain.find.excludedProps"), ",");

		while (tokenizer.hasMoreTokens()) {
			excludedProps.add(tokenizer.nextToken());
		}

		// Now get list of core properties but remove those which are found in the excluded props set.
		this.propertiesIncludedInSearch = new ArrayList<DomainProperty>();
		for (DomainProperty property: CoreDomainProperty.values()) {
			if (!excludedProps.contains(property.getId())) {
				this.propertiesIncludedInSearch.add(property);
			}
		}
	}

	public void dispose() {
		super.dispose();
		// Removes the status line that ok() may have set.
		this.fsa.getGuiManager().showStatus(null);

		this.searchDomain = null;
		this.lastFoundDomain = null;
		this.propertiesIncludedInSearch = null;
		this.fsa.getSessionManager().setBooleanProperty("fsa.ui.domain.find.matchCase", this.caseCheckBox.isSelected());
		// Writes keys 0 to size - 1 in list order, which init reads back in the same order.
		for (int i = this.history.size(); --i >= 0;) {
			this.fsa.getSessionManager().setProperty("fsa.ui.domain.find.history." + i, this.history.get(i));
		}
		// Cleared only after saving, so the next init starts from an empty list.
		this.history.clear();
	}

	protected void ok() {
		final String searchString = this.searchStringField.getEditor().getItem().toString();

		// First update search strings. The search string is moved to top of history or inserted if it does not exist.
		final int existingItemIndex = this.history.indexOf(searchString);
		// Removing an existing entry first keeps each string once. History [a, b, c] searched for
		// b becomes [b, a, c].
		if (existingItemIndex != -1) {
			this.searchStringField.removeItemAt(existingItemIndex);
		}
		// Now just insert the string to top of the history
		this.searchStringField.insertItemAt(searchString, 0);
		this.searchStringField.setSelectedIndex(0);
		// Has size changed?
		final int historySize = this.fsa.getSessionManager().getIntProperty("fsa.ui.domain.find.history.size");
		// Insertion adds at most one item, so dropping the item at index historySize restores the
		// limit.
		if (this.searchStringField.getItemCount() > historySize) {
			this.searchStringField.removeItemAt(historySize);
		}

		// Now we can execute search.
		// findNextDomain may find the next host or super-domain in relatively short period of time or it can take
		// a while to find correct domain.
		final Object[] res = findNextDomain(searchString, this.caseCheckBox.isSelected());
		// Second, display the result if any.
		if (res != null) {
			// findNextDomain returns {domain, matching property}, or null when nothing more
			// matches.
			final Domain domain = (Domain)res[0];
			final DomainProperty property = (DomainProperty)res[1];
			final String propertyName = property.getName();
			final String propertyValue = property.getVisualRepresentation(domain);
			this.fsa.getGuiManager().setSelectedDomains(Collections.singletonList(domain));
			this.fsa.getGuiManager().showStatus(ResourceUtils.getResourceString((domain instanceof Host)? "foundHost": "foundSuperDomain", new Object[] {domain, propertyName, propertyValue}));
		} else {
			// Clears any earlier "found" status before reporting no match.
			this.fsa.getGuiManager().showStatus(null);
			this.fsa.getGuiManager().showInfoMessage(ResourceUtils.getResourceString("hostNotFound"));
		}
		// Select search field for the following find.
		this.searchStringField.getEditor().selectAll();
	}

	/**
	 * lastFoundDomain decides where the walk resumes. After a composite domain, its children come
	 * next. After a host, its following siblings come next. It is not reset when the search string
	 * changes, so a new string continues from the previous hit.
	 */
	private Object[] findNextDomain(String searchString, boolean caseSensitive) {
		if (this.lastFoundDomain instanceof CompositeDomain) {
			// Search among children..
			return findDomainThatMatches(this.lastFoundDomain, 0, searchString, caseSensitive);
		} else if (this.lastFoundDomain instanceof Host) {
			// Search among siblings..
			final Domain parentDomain = this.lastFoundDomain.getParent();
			return findDomainThatMatches(parentDomain, parentDomain.indexOf(this.lastFoundDomain)+1, searchString, caseSensitive);
		} else {
			// Nothing has been found yet. Search starting from the search domain.
			final DomainProperty property = findDomainPropertyThatMatches(this.searchDomain, searchString, caseSensitive);
			if (property != null) {
				this.lastFoundDomain = this.searchDomain;
				return new Object[] {this.searchDomain, property};
			} else {
				return findDomainThatMatches(this.searchDomain, 0, searchString, caseSensitive);
			}
		}
	}

	/**
	 * Walks the tree depth first without recursion, continuing after the child at currentIndex of
	 * parentDomain. It ends only on returning to searchDomain, so the start must lie inside
	 * searchDomain.
	 */
	private Object[] findDomainThatMatches(Domain parentDomain, int currentIndex, String searchString, boolean caseSensitive) {
		Domain parent = parentDomain;
		int index = currentIndex;
		while (true) {
			if (index < parent.getChildCount()) {
				final Domain domain = parent.getChildAt(index);
				final DomainProperty property = findDomainPropertyThatMatches(domain, searchString, caseSensitive);
				if (property != null) {
					this.lastFoundDomain = domain;
					return new Object[] {domain, property};
				} else {
					// The increment is lost when descending, but on climbing back the position is
					// recomputed from indexOf(sibling) + 1.
					++index;
					if (domain instanceof CompositeDomain) {
						// Restart search from the first child.
						parent = domain;
						index = 0;
					}
				}
			} else {
				if (parent == this.searchDomain) {
					break;
				} else {
					// Search among next parent node.
					final Domain sibling = parent;
					parent = sibling.getParent();
					index = parent.indexOf(sibling) + 1;
				}
			}
		}

		return null;
	}

	private DomainProperty findDomainPropertyThatMatches(final Domain domain, final String searchString, final boolean caseSensitive) {
		// Properties are tested in CoreDomainProperty order, so the first match in that order is
		// reported.
		for (DomainProperty property: CoreDomainProperty.values()) {
			// Search for domain property String only if the property has been included in the search.
			if (this.propertiesIncludedInSearch.contains(property)) {
				final String value = property.getVisualRepresentation(domain);
				if (value != null && matches(value, searchString, caseSensitive)) {
					return property;
				}
			}
		}
		return null;
	}

	/**
	 * This is a substring test; an empty search string would match every value.
	 */
	private static boolean matches(String string, String searchString, boolean caseSensitive) {
		if (string == null) {
			return false;
		}

		// Both sides are lowercased, so case-insensitive matching ignores case in the search text
		// too.
		if (!caseSensitive) {
			string = StringUtils.toLowerCase(string);
			searchString = StringUtils.toLowerCase(searchString);
		}
		return string.contains(searchString);
	}
}
