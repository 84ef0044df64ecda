/*
 * Wizard page for the mailbox target. It ties TargetPage to the scan-mailboxes flag and to the
 * included and excluded mailbox settings. It supplies one editable name column, creates new rows
 * with empty names, and reads and writes the lists through Mailbox's serialize helpers. Filtering
 * runs only when a list is written out.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class TargetMailboxPage
	extends TargetPage<Mailbox>
{
	
	TargetMailboxPage(final ScheduledTaskWizard taskWizard,
					  final FspmcApi fspmc, final SettingValuesEditor valuesEditor,
					  final TaskSettings settings)
	{
		super(TargetMailboxPage.class, taskWizard, fspmc, valuesEditor,
			  TaskSetting.SCAN_MAILBOXES, TaskSetting.INCLUDED_MAILBOXES, TaskSetting.EXCLUDED_MAILBOXES, settings);
	}

	@Override
	protected Mailbox createNewItem() {
		// A new row starts with an empty name, so filterItems drops it unless the user types a
		// name.
		return new Mailbox("");
	}
	
	@Override
	protected List<? extends ItemProperty<Mailbox>> getItemTableProperties() {
		// The table has a single column, and every row is editable; setValue casts the edited
		// value to String.
		return Arrays.asList(new AbstractItemProperty<Mailbox>(ResourceUtils.getResourceString("nameColumn"),
															   "name")
		{
			@Override
			public Object getValue(final Mailbox item) {
				return item.getName();
			}
			
			@Override
			public boolean isEditable(final Mailbox item) {
				return true;
			}
			
			@Override
			public void setValue(final Mailbox item, final Object value) {
				item.setName((String) value);
			}
		});
	}
	
	@Override
	protected List<Mailbox> filterItems(final List<Mailbox> items) {
		// Keeps the first mailbox for each non-empty name and preserves the input order. Names are
		// compared exactly, since they are matched through a HashSet of Strings. For example,
		// names ["a", "", "a", "b"] give ["a", "b"].
		final List<Mailbox> filteredItems = new ArrayList<Mailbox>();
		final Set<String> names = new HashSet<String>();
		
		for (final Mailbox mailbox : items) {
			final String name = mailbox.getName();
			if (!StringUtils.isNullOrEmpty(name) && !names.contains(name)) {
				filteredItems.add(mailbox);
				names.add(name);
			}
		}
		
		return filteredItems;
	}
	
	@Override
	protected List<Mailbox> deserializeItems(final String itemsStr) {
		return Mailbox.deserializeMailboxes(itemsStr);
	}
	
	@Override
	protected String serializeItems(final List<Mailbox> items) {
		// Empty and duplicate names are filtered out here on write, while deserializeItems returns
		// the list exactly as parsed.
		return Mailbox.serializeMailboxes(filterItems(items));
	}
}
