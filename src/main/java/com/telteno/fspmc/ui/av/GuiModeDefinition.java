/*
 * Describes a loaded GUI-mode definition: its identity and display data, the root XML element,
 * resource string and icon lookup, database series names, and the collection of OIDs to be cached.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.common.util.Oid;
import com.telteno.fspmc.FspmcApi;

import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface GuiModeDefinition {
	
	int getFileVersion();
	
	String getId();
	
	String getName();
	
	int getMnemonic();
	
	String getDescription();
	
	Element getRootElement();

	String getResourceString(String id);
	
	String getResourceString(String id, boolean errorIfNotFound);
	
	Icon getResourceIcon(String fileName);

	List<String> getDbSeriesNames(Element outer);

    void addOidsToBeCached(FspmcApi fspmc, Set<Oid> toCache);

    void addOidsFromTree(FspmcApi fspmc, Node definition, Set<Oid> toCache);
}
