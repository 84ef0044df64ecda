/*
 * Final wizard page that shows the PackageInfoProvider's overview text as a grid of labels inside
 * a scrollable panel. The grid is rebuilt from that text every time the page is shown. Next is
 * always disabled, and finish hands over to the wizard.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

/***
 * Summary page of the various agent installation wizards
 * 
 */
public class SummaryPage extends WizardPage
{
    /**
     * Created by a field initializer, so it exists before the constructor adds it to the page.
     */
    private final SummaryPanel panel = new SummaryPanel();

    private final PackageInfoProvider packageInfoProvider;

    public SummaryPage(String subTitle, PackageInfoProvider packageInfoProvider)
    {
        super(new BorderLayout(), null, subTitle);
        this.packageInfoProvider = packageInfoProvider;

        add(panel, BorderLayout.CENTER);

        validate();
    }

    /**
     * Set the description text shown on the page. Lines are separated by
     * '\n' and columns by '\t'.
     * 
     * @param aText
     */
    void setMessage(String aText)
    {
        // Clearing first keeps repeated shows from stacking old labels. A null text leaves the
        // panel empty.
        panel.messagePanel.removeAll();
        if ((aText != null))
        {
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
            gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
            gbc.top = 0;
            gbc.left = 5;
            gbc.bottom = 0;
            gbc.right = 0;

            int i = 0;
            int j = 0;

            // Delimiters are returned as tokens so that row and column breaks can be seen.
            // Example: "A\tB\nC" puts A at column 0 row 0, B at column 1 row 0, C at column 0 row
            // 1, and the filler at row 2.
            StringTokenizer st = new StringTokenizer(aText, "\n\t", true);

            while (st.hasMoreElements())
            {
                String token = (String) st.nextElement();
                if (token.equals("\n"))
                {
                    i++;
                    j = 0;
                    // Only labels on the first line keep horizontal weight 1.0; labels on later
                    // lines get no extra width.
                    gbc.weightx = 0;
                    gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;

                }
                else if (!token.equals("\t"))
                {
                    // Tabs only separate labels, so two tabs in a row leave no empty column.
                    gbc.gridy = i;
                    gbc.gridx = j++;
                    panel.messagePanel.add(new FLabel(token), gbc);
                }
            }
            // The filler below the last row takes the spare vertical space, keeping the labels at
            // the top.
            gbc.gridy = ++i;
            gbc.gridx = 0;
            gbc.weighty = 10.0;
            gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
            panel.messagePanel.add(new FPanel(), gbc);

        }
        validate();
    }

    /**
     * Refreshes the overview text before the page is shown.
     */
    public void show()
    {
        setMessage(packageInfoProvider.getOverview());
        super.show();
    }

    /**
     * Next is disabled, so the summary is always the last page.
     */
    public boolean isNextEnabled()
    {
        return false;
    }

    public void finish()
    {
        getWizard().finish();
    }

    private static final class SummaryPanel extends WizardPagePanel
    {
        /**
         * Grid rebuilt by setMessage; the scroll pane around it is what goes into the layout.
         */
        final FPanel messagePanel = new FPanel(new FGridBagLayout());

        final FScrollPane sp = new FScrollPane(messagePanel);

        SummaryPanel()
        {
            setHelpText(ResourceUtils.getResourceString("helpText"));

            controlPanel.add(sp,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 2, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        }

    }

}
