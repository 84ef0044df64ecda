/*
 * A Swing panel for the policy report type that shows one checkbox for including inheritance info,
 * plus a separate help panel with scrolled help text. The checkbox state is stored in the session
 * under one property key and mirrored as "inheritance" in currentReportConfig, which
 * getCurrentReportConfig hands out and PolicyReport reads. defaultReportConfig holds the session
 * value taken at construction or reset.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public final class PolicyReportTypePanel extends ReportTypePanel {
    // -----------------------------------------------------------------------
    // Private member variables
    // -----------------------------------------------------------------------

    private final FPanel panel = new FPanel(new BorderLayout());

    private final FPanel helpPanel = new FPanel(new BorderLayout());

    /**
     * Created once with defaultReportConfig as its defaults, so getProperty falls back to it until
     * the listener stores an explicit value. The same object is returned to callers, so they see
     * later changes.
     */
    private final Properties currentReportConfig;

    private Properties defaultReportConfig = null;

    private FCheckBox inheritanceInfoCB;

    // -----------------------------------------------------------------------
    // Constructor methods
    // -----------------------------------------------------------------------

    public PolicyReportTypePanel(FspmcApi fspmc) {
        super(fspmc);
        // init must run first because it creates the checkbox used below; its listener reads
        // currentReportConfig only when fired, after this constructor has assigned it.
        init();
        defaultReportConfig = new Properties();

        inheritanceInfoCB.setSelected(fspmc
                .getSessionManager().getBooleanProperty(
                        "fsa.reporting.type.policy.inheritance"));
        defaultReportConfig.setProperty("inheritance", fspmc
                .getSessionManager().getProperty(
                        "fsa.reporting.type.policy.inheritance"));

        // Must follow the filling of defaultReportConfig. Properties defaults are used by
        // getProperty but not by get, keySet or putAll.
        currentReportConfig = new Properties(defaultReportConfig);
    }

    // -----------------------------------------------------------------------
    // Public component
    // -----------------------------------------------------------------------

    @Override
    public FPanel getPanel() {
        return panel;
    }

    @Override
    public FPanel getHelpPanel() {
        return helpPanel;
    }

    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------

    public void init() {
        inheritanceInfoCB = new FCheckBox(ResourceUtils
                .getResourceString("inheritanceInfoCB"), false);
        inheritanceInfoCB.setMnemonic(UiResourceUtils.getMnemonicFromResources("inheritanceInfoCBMnemonic"));
        inheritanceInfoCB.setToolTipText(ResourceUtils
                .getResourceString("inheritanceInfoCBToolTipText"));
        // Each toggle writes both the session property and the current config, so the two stay in
        // step.
        inheritanceInfoCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fspmc.getSessionManager().setBooleanProperty(
                    "fsa.reporting.type.policy.inheritance",
                    inheritanceInfoCB.isSelected());
                currentReportConfig.setProperty(
                        "inheritance",
                        Boolean.toString(inheritanceInfoCB
                                .isSelected()));
            }
        });
        panel.add(inheritanceInfoCB, BorderLayout.NORTH);

        panel.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils
                .getResourceString("policyBorder")), new EmptyBorder(0, 5, 0,
                5)));

        FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils
                .getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(
                ResourceUtils.getResourceString("textPaneBorder")),
                new EmptyBorder(0, 3, 5, 5)));
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public Properties getCurrentReportConfig() {
        return currentReportConfig;
    }

    @Override
    public String getReportTypeId() {
        return "Policy";
    }

    @Override
    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }
    
    @Override
    public void resetDefaultConfig() {
        // A new default object. currentReportConfig still keeps the old one as its defaults, which
        // is why the values are copied in explicitly below.
        defaultReportConfig = new Properties();

        // Once the property is removed, whatever the session manager returns for the missing key
        // becomes both the checkbox state and the default.
        fspmc.getSessionManager().removeProperty(
            "fsa.reporting.type.policy.inheritance");
        
        inheritanceInfoCB.setSelected(fspmc
                .getSessionManager().getBooleanProperty(
                        "fsa.reporting.type.policy.inheritance"));
        defaultReportConfig.setProperty("inheritance", fspmc
                .getSessionManager().getProperty(
                        "fsa.reporting.type.policy.inheritance"));
        
        // Clearing and then copying leaves exactly the fresh defaults as explicit entries,
        // dropping any value the listener had stored.
        currentReportConfig.clear();
        currentReportConfig.putAll(defaultReportConfig);
    }    
}
