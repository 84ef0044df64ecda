/*
 * Specializes the target page for public folders. The pattern and both folder lists are read from
 * and written to the SCAN_PUBLIC_FOLDERS, INCLUDED_FOLDERS and EXCLUDED_FOLDERS settings. Rows are
 * PublicFolder items with an editable name and recursive flag, and PublicFolder's own methods turn
 * the lists into setting strings and back.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.table.item.AbstractBooleanItemProperty;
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

final class TargetPublicFolderPage extends TargetPage<PublicFolder> {

    TargetPublicFolderPage(final ScheduledTaskWizard taskWizard,
	    final FspmcApi fspmc,
	    final SettingValuesEditor valuesEditor,
	    final TaskSettings settings) {
	super(TargetPublicFolderPage.class,
		taskWizard,
		fspmc,
		valuesEditor,
		TaskSetting.SCAN_PUBLIC_FOLDERS,
		TaskSetting.INCLUDED_FOLDERS,
		TaskSetting.EXCLUDED_FOLDERS,
		settings);
    }

    @Override
    protected PublicFolder createNewItem() {
	// New rows start with an empty name and recursion on; a row whose name stays empty is dropped
	// by filterItems.
	return new PublicFolder("", true);
    }

    @Override
    protected List<? extends ItemProperty<PublicFolder>> getItemTableProperties() {
	// Two columns, both editable for every row: the folder name as text and the recursive flag as
	// a boolean.
	return Arrays.asList(
		new AbstractItemProperty<PublicFolder>(
		ResourceUtils.getResourceString("nameColumn"), "name") {

		    @Override
		    public Object getValue(final PublicFolder item) {
			return item.getName();
		    }

		    @Override
		    public boolean isEditable(final PublicFolder item) {
			return true;
		    }

		    @Override
		    public void setValue(final PublicFolder item, final Object value) {
			// The edited value is cast to String, so the name cell editor must supply a String.
			item.setName((String) value);
		    }

		},
		new AbstractBooleanItemProperty<PublicFolder>(
		ResourceUtils.getResourceString("recursiveColumn"), "recursive") {

		    @Override
		    public Boolean getValue(final PublicFolder item) {
			return item.isRecursive();
		    }

		    @Override
		    public boolean isEditable(final PublicFolder item) {
			return true;
		    }

		    @Override
		    public void setValue(final PublicFolder item, final Boolean value) {
			item.setRecursive(value);
		    }

		});
    }

    @Override
    protected List<PublicFolder> filterItems(final List<PublicFolder> items) {
	// Keeps rows in order, skipping null or empty names and any later row whose name was already
	// seen; e.g. names "a", "", "a", "b" give rows "a" and "b". Names are compared exactly, case
	// included.
	final List<PublicFolder> filteredItems = new ArrayList<PublicFolder>();
	final Set<String> names = new HashSet<String>();
	for (final PublicFolder folder : items) {
	    final String name = folder.getName();
	    if (!StringUtils.isNullOrEmpty(name) && !names.contains(name)) {
		filteredItems.add(folder);
		names.add(name);
	    }
	}
	return filteredItems;
    }

    @Override
    protected List<PublicFolder> deserializeItems(final String itemsStr) {
	return PublicFolder.deserializeFolders(itemsStr);
    }

    @Override
    protected String serializeItems(final List<PublicFolder> items) {
	return PublicFolder.serializeFolders(items);
    }

}
