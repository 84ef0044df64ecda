/*
 * Wizard page where the user chooses between the default policy and a policy taken from a domain
 * or host picked in a domain selection dialog. The constructor builds a DomainPanel that holds two
 * radio buttons, a read-only field and a browse button, and then attaches listeners. Choosing the
 * domain option or pressing browse opens the selection dialog. A picked domain fills the field,
 * selects the domain option and asks the wizard dialog to refresh its buttons. Each show() checks
 * the package from the PackageInfoProvider: without anonymous policy file support the domain
 * controls are disabled and the default option is forced. getDomain and toString report the
 * resulting choice.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardDialog;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsavns.app.wizard.WizardPagePanel;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.common.domain.dialogs.SelectDomainDialog;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.installation.InstallationPackage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class PolicyPage extends WizardPage
{

    private final FsaPrivateApi fsa;

    private final FTextField domainField = new FTextField();
    private final FRadioButton defaultRadioButton = new FRadioButton(ResourceUtils.getResourceString("defaultRadioButton"));
    private final FRadioButton domainRadioButton = new FRadioButton(ResourceUtils.getResourceString("domainRadioButton"));
    private final BrowseButton browseButton = new BrowseButton();

    private final WizardDialog dialog;

    private final DomainPanel domainPanel;

    private final PackageInfoProvider packageInfoProvider;

    private SelectDomainDialog selectDomainDialog;

    /**
     * Last domain picked in the dialog. It is kept when the user switches to the default option,
     * so switching back reuses it without reopening the dialog.
     */
    private Domain domain = null;

    /**
     * Starts true, matching the enabled domain controls, so show() only redoes the help text and
     * controls when the package's support actually differs.
     */
    private boolean anonymousPolicyFilePresent = true;

    public PolicyPage(FsaPrivateApi fsa, String subTitle, WizardDialog dialog, PackageInfoProvider packageInfoProvider)
    {
        super(new BorderLayout(), null, subTitle);
        this.fsa = fsa;
        this.dialog = dialog;
        this.packageInfoProvider = packageInfoProvider;

        // DomainPanel's constructor uses the radio buttons, field and browse button, which field
        // initializers have already created before this constructor body runs.
        domainPanel = new DomainPanel();
        add(domainPanel, BorderLayout.CENTER);

        // Listeners are attached after the panel has selected the default button, so that initial
        // selection fires no wizard update.
        addListener();
    }

    public void show()
    {
        InstallationPackage installationPackage = packageInfoProvider.getPackage();
        // A missing package is treated the same as a package without anonymous policy file
        // support.
        boolean anonymousPolicyFilePresent = installationPackage != null
            && installationPackage.isAnonymousPolicyFileSupported();

        // A null help label means help text was never set, so the first show always applies it,
        // even when support equals the initial true. After that, the text is only redone when
        // support flips.
        if (this.anonymousPolicyFilePresent != anonymousPolicyFilePresent
            || domainPanel.helpLabel.getText() == null)
        {
            this.anonymousPolicyFilePresent = anonymousPolicyFilePresent;
            domainPanel.setHelpText(anonymousPolicyFilePresent);
        }

        super.show();
    }

    private void addListener()
    {
        domainRadioButton.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Item listeners also fire on deselection; only the newly selected state is acted
                // on.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    domainField.setEnabled(true);

                    // The dialog opens automatically only when no domain was picked yet. If
                    // nothing is chosen there, domain stays null and isNextEnabled returns false
                    // while this option stays selected.
                    if (domain == null)
                    {
                        browseDomain();
                    }
                    dialog.updateState();
                }
            }
        });

        defaultRadioButton.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // The field only shows the kept domain; disabling it marks it as unused while
                    // the default option is selected.
                    domainField.setEnabled(false);
                    dialog.updateState();
                }
            }
        });

        browseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                browseDomain();
            }
        });
    }

    /**
     * The selection dialog is created once on first use and reused, but init resets it to the root
     * domain on every call. A null selection leaves the previous domain and all controls as they
     * were.
     */
    void browseDomain()
    {
        if (selectDomainDialog == null)
        {
            selectDomainDialog = new SelectDomainDialog(dialog,
                ResourceUtils.getResourceString("selectDomainDialog.title"),
                fsa.getSessionManager(),
                fsa.getDomainManager(),
                (TreeObjectRenderingCustomizer) fsa.getBeanFactory().getBean(DomainRenderingCustomizer.class),
                fsa.getGuiManager().getDomainTreeModel());
        }
        selectDomainDialog.init(fsa.getDomainManager().getRootDomain(), null, true);
        selectDomainDialog.show();
        Domain selectedDomain = selectDomainDialog.getSelectedDomain();
        if (selectedDomain != null)
        {
            domain = selectedDomain;
            domainField.setText(selectedDomain.toString());
            domainField.setEnabled(true);
            // Selecting the button here fires the domain listener if it was not selected. Because
            // domain is already set, that listener does not reopen the dialog.
            domainRadioButton.setSelected(true);
            dialog.updateState();
        }
    }

    public boolean isNextEnabled()
    {
        // Next is blocked only when the domain option is selected and no domain has been picked.
        return (defaultRadioButton.isSelected() || domain != null);
    }

    public boolean isFinishEnabled()
    {
        // This page can never finish the wizard directly.
        return false;
    }

    public String toString()
    {
        // Summary text for the wizard: the "no" resource for the default choice, otherwise host or
        // domain wording with the picked name. A Host gets the host wording because it is tested
        // before the general domain case.
        if (defaultRadioButton.isSelected() || domain == null)
        {
            return ResourceUtils.getResourceString("no");
        }
        if (domain instanceof Host)
        {
            return ResourceUtils.getResourceString("host", new Object[]
            {domain.toString()});
        }
        return ResourceUtils.getResourceString("domain", new Object[]
        {domain.toString()});
    }

    public Domain getDomain()
    {
        // Returns null for the default choice even when a domain was picked earlier.
        return defaultRadioButton.isSelected() ? null : domain;
    }

    /**
     * Inner panel that lays out and configures the outer page's controls and switches them
     * according to anonymous policy support.
     */
    final class DomainPanel extends WizardPagePanel
    {

        DomainPanel()
        {
            domainField.setEditable(false);

            FButtonGroup buttonGroup = new FButtonGroup();
            buttonGroup.add(defaultRadioButton);
            buttonGroup.add(domainRadioButton);
            defaultRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("defaultRadioButtonMnemonic"));
            domainRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("domainRadioButtonMnemonic"));
            // The default option is the initial choice, so Next starts enabled.
            defaultRadioButton.setSelected(true);

            // init controlPanel
            controlPanel.add(defaultRadioButton, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            // Row 1 holds the domain radio button, the field and the browse button. Only the field
            // gets weight, so it takes spare width, while the default radio button above spans all
            // three columns.
            controlPanel.add(domainRadioButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
            controlPanel.add(domainField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 5));
            controlPanel.add(browseButton, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
        }

        /**
         * Overload that picks the help text and enables or disables the domain controls for the
         * given support.
         */
        void setHelpText(boolean anonymousPolicyFilePresent)
        {
            if (!anonymousPolicyFilePresent)
            {
                setHelpText(ResourceUtils.getResourceString("helpTextWithoutAnonymousPolicy"));
                // Forcing the default option fires its listener, which disables the field and
                // updates the wizard buttons.
                defaultRadioButton.setSelected(true);

            }
            else
            {
                setHelpText(ResourceUtils.getResourceString("helpText"));
            }

            domainRadioButton.setEnabled(anonymousPolicyFilePresent);
            browseButton.setEnabled(anonymousPolicyFilePresent);
            // Enabled only while the domain option is selected. After the forced default above,
            // the field is therefore disabled even though a domain may be kept.
            domainField.setEnabled(domainRadioButton.isSelected());

        }
    }

}
