/*
 * Defines the five columns of the unknown applications table. Each column reads one property of a
 * `ShownApplication`: publisher, executable name, version, description and the comma-joined host
 * domains. Column titles come from resource strings. The column order is the field numbering
 * `UnknownApplicationComparator` uses, so reordering these entries changes what each sort column
 * compares.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemPropertiesTableModel;
import com.telteno.common.util.ResourceUtils;

import java.util.Arrays;

public final class UnknownApplicationTableModel extends ItemPropertiesTableModel<ShownApplication> {
    public UnknownApplicationTableModel() {
        super(
                Arrays.<AbstractItemProperty>asList(
                        new AbstractItemProperty<ShownApplication>(ResourceUtils.getResourceString("publisher"), "publisher") {
                            public Object getValue(ShownApplication item) {
                                // May be null; the comparator sorts null values before any text.
                                return item.getApplication().getPublisher();
                            }
                        },
                        new AbstractItemProperty<ShownApplication>(ResourceUtils.getResourceString("application"), "application") {
                            public Object getValue(ShownApplication item) {
                                return item.getApplication().getExeName();
                            }
                        },
                        new AbstractItemProperty<ShownApplication>(ResourceUtils.getResourceString("version"), "version") {
                            public Object getValue(ShownApplication item) {
                                return item.getApplication().getVersion();
                            }
                        },
                        new AbstractItemProperty<ShownApplication>(ResourceUtils.getResourceString("description"), "description") {
                            public Object getValue(ShownApplication item) {
                                return item.getApplication().getDescription();
                            }
                        },
                        new AbstractItemProperty<ShownApplication>(ResourceUtils.getResourceString("source"), "source") {
                            public Object getValue(ShownApplication item) {
                                // Returns the cached joined string rather than joining `getHosts`
                                // on each paint.
                                return item.getHostsString();
                            }
                        }
                ));
    }
}
