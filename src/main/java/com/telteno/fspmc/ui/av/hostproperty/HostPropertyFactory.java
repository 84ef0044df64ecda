/*
 * Declares how host columns are built from a name, id and source, and how oids are added for a
 * named property. Unknown names raise UnknownHostPropertyException.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.util.Oid;
import com.telteno.fspms.api.domain.Host;

import java.util.Collection;

public interface HostPropertyFactory
{
    public ItemProperty<Host> createHostProperty(String name, String id, String source) throws UnknownHostPropertyException;
    public void addCachedOids(String name, Collection<Oid> oids) throws UnknownHostPropertyException;
}
