package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.editor.EditingSession;

/**
 * Wizard that edits a single scheduling row. Each page reads its values from the row in start and
 * writes them back in finish.
 */
public class SchedulingWizard
       extends WizardDialog
{

    //
    // VARIABLES
    //

    /**
     * Instance of the edit session that created this wizard.
     *
     * @see com.telteno.fspmc.ui.editor.EditingSession
     */
    private final EditingSession editingSession;

    /**
     * The MIB Version needed to let the scheduling wizard work.
     * Contains valid number when table entry is not null.
     */
    private int mibVersion;

    /**
     * This cached copy of leaf list is needed to let the help dialog
     * of the wizard get the leaf nodes.
     */
    private MIBTableEntry tableEntry;

    /**
     * This dialog is used to edit messages.
     */
    private EditMessageDialog editMessageDialog;

    /**
     * This dialog is used to show help on wizard pages.
     */
    private HelpDialog helpDialog;


    private FspmcApi fspmc=null;


    //
    // ACCESSOR METHODS
    //

    public EditingSession getEditingSession()
    {
        return editingSession;
    }


    //
    // CONSTRUCTORS
    //

    /**
     * Creates new instance of the scheduling wizard dialog. Note that it won't be
     * visible until you call 'start' method.
     *
     * @param editingSession
     *      The session needed to work with this wizard.
     */
    public SchedulingWizard(
            final FspmcApi fspmc,
            final EditingSession editingSession)
    {
        super(fspmc.getGuiManager().getMainWindow(), ResourceUtils.getResourceString("wizardPageTitle"), true);
        this.fspmc=fspmc;
        this.editingSession = editingSession;
        // The pages are built once per wizard; SchedulingEditor creates a new wizard for every
        // edit.
        createPages();
    }


    /**
     * The session manager serves as the properties store.
     */
    PropertiesStore getPropertiesStore()
    {
        return fspmc.getSessionManager();
    }  


    //
    // UI CONSTRUCTION
    //

    private void createPages()
    {
        WizardPage frequencyPage =
            new FrequencyPage(this, ResourceUtils.getResourceString("frequencyPageTitle"));
        WizardPage processingOptionsPage =
            new ProcessingOptionsPage(this, ResourceUtils.getResourceString("processingOptionsTitle"));
        WizardPage mailboxesPage =
            new MailboxesPage(this, ResourceUtils.getResourceString("mailboxesTitle"));
        // Mailbox and public folder pages share classes and differ only by their last argument.
        WizardPage mailboxesVirusScanningPage =
            new VirusScanningPage(this,
                ResourceUtils.getResourceString("mailboxesVirusScanningTitle"),
                1);
        WizardPage mailboxesStrippingAttachmentsPage =
            new StrippingAttachmentsPage(this,
                ResourceUtils.getResourceString("mailboxesStrippingAttachmentsTitle"),
                1);
        WizardPage publicFoldersPage =
            new PublicFoldersPage(this, ResourceUtils.getResourceString("publicFoldersTitle"));
        WizardPage publicFoldersVirusScanningPage =
            new VirusScanningPage(this,
                ResourceUtils.getResourceString("publicFoldersVirusScanningTitle"),
                2);
        WizardPage publicFoldersStrippingAttachmentsPage =
            new StrippingAttachmentsPage(this,
                ResourceUtils.getResourceString("publicFoldersStrippingAttachmentsTitle"),
                2);
        WizardPage finalPage =
                new FinalPage(this, ResourceUtils.getResourceString("finalTitle"));

        // The order of addPage calls sets the page order, which start and finish follow through
        // getNext.
        addPage(frequencyPage, "frequency");
        addPage(processingOptionsPage, "processingOptions");
        addPage(mailboxesPage, "mailboxes");
        addPage(mailboxesVirusScanningPage, "mailboxesVirusScanning");
        addPage(mailboxesStrippingAttachmentsPage, "mailboxesStrippingAttachments");
        addPage(publicFoldersPage, "publicFolders");
        addPage(publicFoldersVirusScanningPage, "publicFoldersVirusScanning");
        addPage(publicFoldersStrippingAttachmentsPage, "publicFoldersStrippingAttachments");
        addPage(finalPage, "final");
    }


    //
    // METHODS
    //

    /**
     * Starts the wizard with data got from a row in a table
     * which is represented as array of string values.
     *
     * @param row     The data this wizard is initialized with.
     * @param tableEntry Handle to MIB table entry definition for this table row.
     * @param mibVersion The MIB Version needed to let the scheduling wizard work
     * accordingly.
     */
    public void start(
        final String[] row,
        final MIBTableEntry tableEntry,
        final int mibVersion)
    {
        // These are stored before the pages are set up, so that getHelpDialog can pass them on to
        // the help dialog.
        this.tableEntry = tableEntry;
        this.mibVersion = mibVersion;

        // Every page must be a SchedulingWizardPage, or this cast fails.
        for (SchedulingWizardPage page = (SchedulingWizardPage) getFirstPage();
            page != null; page = (SchedulingWizardPage) page.getNext())
        {
            // The MIB version must be set before setValue, because setValue looks up leaves with
            // getMibVersion.
            page.setMibVersion(mibVersion);
            page.setValue(row, tableEntry);
        }

        start();
    }


    /**
     * Finishes the wizard, letting every page fill its values into the row.
     */
    @Override
    public void finish()
    {
        // Every page fills its values, including pages the user never visited.
        for (SchedulingWizardPage page = (SchedulingWizardPage) getFirstPage();
            page != null; page = (SchedulingWizardPage) page.getNext())
        {
            page.fillValue();
        }

        // Not needed.
        tableEntry = null;

        // The pages fill the row before the base finish runs.
        super.finish();
    }


    /**
     * Creates, initializes, and returns a single instance of
     * 'Edit message' dialog.
     *
     * @return EditMessageDialog the edit message dialog instance.
     */
    EditMessageDialog getEditMessageDialog()
    {
        // Created on first use and reused afterwards.
        if (editMessageDialog == null)
        {
            editMessageDialog = new EditMessageDialog(this);
        }

        return editMessageDialog;
    }


    /**
     * The method returns a single instance of 'Help' dialog.
     *
     * @return The HelpDialog.
     */
    HelpDialog getHelpDialog()
    {
        if (helpDialog == null)
        {
            helpDialog = new HelpDialog(this);
        }

        // This is refreshed on every call, because HelpDialog.setHelp clears the entry after each
        // use.
        helpDialog.setTableEntry(tableEntry, mibVersion);

        return helpDialog;
    }

    //
    // UTILITY FUNCTIONS
    //

    /**
     * Gets the GUI manager.
     *
     * @return The GUI manager
     */
    GUIManagerPrv getGUIManager()
    {
        return fspmc.getGuiManager();
    }

}
