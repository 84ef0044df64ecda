/*
 * Panel that shows a single label with resource-loaded text inside a one-cell grid-bag layout.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ResourceUtils;

final class PolicyMigratorEditorComponent extends FPanel {
    PolicyMigratorEditorComponent() {
        super(new FGridBagLayout());
        final FLabel descriptionLabel = new FLabel(ResourceUtils.getResourceString("operation"));
        // Full weight in both directions with no fill lets the cell take all spare space while the
        // label keeps its natural size in the north-west corner.
        add(descriptionLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 16, 16, 5));
    }
}
