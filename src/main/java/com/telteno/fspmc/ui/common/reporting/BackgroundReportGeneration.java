/*
 * Builds a report on a session thread and writes it to a file. The constructor copies the domains,
 * flattens the MIBs into an OID list, derives the format id from the file extension and reports
 * the start to the observer. run gathers renderer preferences, then lets createReport build the
 * Report, open the file, render into it and, for HTML, copy image resources beside it.
 * Cancellation is checked between steps, and a failure or cancellation removes the output file. In
 * every case the observer receives reportGenerationStopped at the end.
 */
package com.telteno.fspmc.ui.common.reporting;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTree;

import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.AbstractSessionRunnable;
import com.telteno.fsa.message.Message;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.type.Report;
import com.telteno.fspms.api.domain.Domain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

class BackgroundReportGeneration extends AbstractSessionRunnable implements ReportGeneration {
    protected final FspmcApi                    fspmc;
    protected final ReportGenerationObserver    observer;
    /**
     * Output path, also used as the directory root for HTML images and as the target of deletion
     * when generation fails or stops.
     */
    protected final File                        file;

    private final ReportRendererModule          reportRendererModule;
    private final String                        reportType;
    private final Properties                    reportConfig;
    private final boolean                       recursive;
    /**
     * A private copy taken in the constructor, so changes to the caller's list do not affect a
     * running generation.
     */
    private final List<Domain>                  domains;
    private final List<String>                  oids;
    private final String                        reportFormatId;

    /**
     * Set only once this run has opened the output file. The failure paths test it so they delete
     * only a file this run wrote to, not one that merely existed at that path.
     */
    private boolean                             fileSuccessfullyOpened;

    //========================================================================
    // Constructors

    BackgroundReportGeneration(FspmcApi         fspmc,
                               String           name,
                               ReportRendererModule reportRendererModule,
                               ReportGenerationObserver observer,
                               File             file,
                               String           reportType,
                               Properties       reportConfig,
                               List<MIB>        mibs,
                               List<? extends Domain>    domains,
                               boolean          recursive) {
        super(name, 4, false);
        this.reportType = reportType;
        this.reportConfig = reportConfig;
        this.recursive = recursive;
        this.domains = new ArrayList<Domain>(domains);
        this.oids = getAllAffectedOids(mibs);
        this.fspmc = fspmc;
        this.reportRendererModule = reportRendererModule;

        this.observer = observer;
        this.file = file;

        String fileName = file.getName();
        // The extension keeps its dot: for "report.html" the substring is ".html". The name must
        // contain a dot, since lastIndexOf returning -1 makes substring throw.
        this.reportFormatId = reportRendererModule.getIdStringForExtension(fileName.substring(fileName
                .lastIndexOf('.'), fileName.length()));
        // Sent from the constructor, before the thread is started. The matching stop comes from
        // the finally block in run. The maximum is one more than the domain count, e.g. 3 domains
        // give 4.
        observer.reportGenerationStarted(getProgressMaximum(), ""); //$NON-NLS-1$
    }

    //========================================================================
    // Public methods

    protected int getProgressMaximum() {
        return domains.size() + 1;
    }

    public void run() {
        try {
            reportRendererModule.gatherPreferences(reportFormatId, this);
            checkCanceled();

            // Reset before each attempt so that a flag left from an earlier run cannot cause a
            // delete.
            fileSuccessfullyOpened = false;

            createReport();

            notifyUserOnFinish();
        } catch (IOException ex) {
            // An I/O failure deletes the file only if it was opened here, then posts an error
            // message to the reporting group that includes the exception text.
            if (fileSuccessfullyOpened) {
                file.delete();
            }
            fspmc.getMessageManager().addMessage(ReportingConsts.REPORTING_MESSAGE_GROUP,
                    new Message(Message.Severity.ERROR,
                            ResourceUtils.getResourceString("ReportExportError", new Object[] {ex}), //$NON-NLS-1$
                            ResourceUtils.getDefaultResourceString("ReportExportError", new Object[] {ex}))); //$NON-NLS-1$
        } catch (ReportGenerationStoppedException ex) {
            // Generation stopped
            file.delete();
        } catch (ThreadDeath death) {
            if (fileSuccessfullyOpened) {
                file.delete();
            }
            // After deleting any file it opened, the ThreadDeath raised by checkCanceled is
            // rethrown so the thread still ends as a cancelled thread.
            throw death;
        } catch (Throwable th) {
            // Any other failure is logged and the partly written file removed. The user sees a
            // generic internal-error cause rather than the exception.
            ErrorLog.log(th);
            if (fileSuccessfullyOpened) {
                file.delete();
            }
            fspmc.getMessageManager().addMessage(ReportingConsts.REPORTING_MESSAGE_GROUP,
                    new Message(Message.Severity.ERROR,
                            ResourceUtils.getResourceString("ReportExportError", new Object[] {ResourceUtils.getCauseString("internalError")}), //$NON-NLS-1$ //$NON-NLS-2$
                            ResourceUtils.getDefaultResourceString("ReportExportError", new Object[] {ResourceUtils.getDefaultCauseString("internalError")}))); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            // Runs on every path, so the observer always gets the stop that pairs with the start
            // sent by the constructor.
            observer.reportGenerationStopped();
        }
    }

    private void createReport() throws IOException, ReportGenerationStoppedException {
        OutputStream output = null;
        try {
            // Creates the parent directories first so that opening the FileOutputStream cannot
            // fail for want of a directory.
            IOUtils.mkdirs(file.getParentFile());

            checkCanceled();

            // Create a report
            Report report = Report.createReport(fspmc, this, observer, reportType, reportConfig, recursive, domains, oids);
            checkCanceled();

            // Create the FileOutputStream
            output = new FileOutputStream(file);
            // Set right after the stream opens. A failure while the Report is being built
            // therefore leaves any existing file at this path in place.
            fileSuccessfullyOpened = true;

            checkCanceled();

            // Output the report
            observer.reportGenerationProgressed(ResourceUtils.getResourceString("renderingReport")); //$NON-NLS-1$
            // The announcement is sent before rendering. render writes to the stream, which stays
            // owned and closed here.
            reportRendererModule.render(report, reportFormatId, output);

            checkCanceled();

            // Only HTML output gets the image files; the comparison ignores case.
            if (reportFormatId.equalsIgnoreCase("html")) { //$NON-NLS-1$
                saveHtmlReportGraphics();
            }
        } finally {
            // Closes the stream on success and on every exception path.
            ClosingUtils.closeQuietly(output);
        }
    }

    /** Creates a list of all OIDs affected by this report.
     * @param oids The MIBs we request data for
     * @return The list of all affected OIDs. */
    private List<String> getAllAffectedOids(List<MIB> oids) {
        // For each MIB, walks the product tree of its latest version. Every tree and leaf OID is
        // added. Sub-nodes are inserted at the front of the queue in enumeration order, so the
        // walk is depth-first. A node's leaf OIDs come right after its own OID, ahead of its
        // subtrees.
        List<String> affectedOids = new ArrayList<String>();

        List<MIBNode> newSubNodes = new ArrayList<MIBNode>();

        Enumeration<MIBNode> e;

        for (MIB oid : oids) {
            MIBTree mibTree = oid.getCompany().getProduct();

            // Walk the product tree: leafs are collected directly,
            // sub-trees are queued and walked in turn, other nodes (traps) are passed over.

            int version = mibTree.getMib().getLatestVersion();
            // Worked example: the root T has children L1 (leaf), S1 (tree) and S2 (tree), and S1
            // has leaf L2. The walk adds T and L1 and queues [S1, S2]. It then adds S1 and L2,
            // then S2, giving T, L1, S1, L2, S2.
            newSubNodes.add(mibTree);
            while (!newSubNodes.isEmpty()) {
                // Only MIBTree nodes are queued.
                mibTree = (MIBTree) newSubNodes.get(0);
                // Removing from the front, together with inserting at a running index, gives the
                // queue its stack-like depth-first order.
                newSubNodes.remove(0);
                affectedOids.add(mibTree.getOid());

                // Restarts at 0 for each node, so that node's subtrees go ahead of the older queue
                // entries while keeping their own order.
                int index = 0;
                e = mibTree.getChildren(version);
                while (e.hasMoreElements()) {
                    MIBNode node = (MIBNode)e.nextElement();
                    if (node instanceof MIBLeaf) {
                        affectedOids.add(node.getOid());
                    } else if (node instanceof MIBTree) {
                        // Node sub-element
                        newSubNodes.add(index++, node);
                    }
                }
            }
        }

        return affectedOids;
    }

    protected void notifyUserOnFinish() {
        fspmc.getMessageManager().addMessage(ReportingConsts.REPORTING_MESSAGE_GROUP,
                new Message(Message.Severity.INFO,
                        ResourceUtils.getResourceString("ReportExportedMessage", new Object[] {file}), //$NON-NLS-1$
                        ResourceUtils.getDefaultResourceString("ReportExportedMessage", new Object[] {file}))); //$NON-NLS-1$
    }

    /**
     * Each resource path listed in images.lst and customized-images.lst is copied to the same
     * relative path under the report's directory.
     */
    private void saveHtmlReportGraphics() {
        // Get the images and customized images' path names
        List<String> images = ResourceUtils.getResourceAsList("images.lst"); //$NON-NLS-1$
        List<String> customizedImages = ResourceUtils.getResourceAsList("customized-images.lst"); //$NON-NLS-1$

        // Copy the images into the same directory as the file
        File imagesRootDir = file.getParentFile();
        try {
            for (String imagePath : images) {
                copyResource(new File(imagesRootDir, imagePath), imagePath);
            }
            for (String destPath : customizedImages) {
                copyResource(new File(imagesRootDir, destPath), destPath);
            }
        } catch (IOException ex) {
            // An image copy failure posts an error but does not fail the report. The report file
            // is kept, and run still posts the exported message.
            fspmc.getMessageManager().addMessage(ReportingConsts.REPORTING_MESSAGE_GROUP,
                    new Message(Message.Severity.ERROR,
                            ResourceUtils.getResourceString("ReportPicsDirWriteError", new Object[] {ex}), //$NON-NLS-1$
                            ResourceUtils.getDefaultResourceString("ReportPicsDirWriteError", new Object[] {ex}))); //$NON-NLS-1$
        }
    }

    /**
     * Checks for cancellation before each copy. The resulting ThreadDeath passes through the
     * IOException handler in saveHtmlReportGraphics up to run, which deletes the report file.
     */
    private void copyResource(File destPath, String resourcePath) throws IOException {
        checkCanceled();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ResourceUtils.getResourceStream(resourcePath);
            IOUtils.mkdirs(destPath.getParentFile());
            out = new FileOutputStream(destPath);
            // Copies in 8192-byte chunks; the finally block closes both streams even if the copy
            // or opening the output fails.
            IOUtils.copyStream(in, out, 8192);
        } finally {
            ClosingUtils.closeQuietly(in);
            ClosingUtils.closeQuietly(out);
        }
    }

    /**
     * Cancellation is signalled with ThreadDeath. run() catches it, deletes the file if this run
     * opened it, and rethrows it.
     */
    public void checkCanceled() throws ThreadDeath {
        if (isCanceled()) {
            throw new ThreadDeath();
        }
    }
}
