package com.telteno.fspmc.ui.common.reporting.type;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.time.SystemTime;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;
import com.telteno.fspms.api.domain.Domain;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Base of the report types. Instances come from createReport, which picks the subclass by its
 * reporting engine id. The document is created empty here, and each subclass fills it in.
 */
public abstract class Report {

    /**
     * Date and time format instance.
     */
    static final DateFormat DATE_TIME_FORMAT = DateFormat
            .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * Reporting engine id of the "Anti-virus" report type.
     */
    public static final String ANTI_VIRUS_REPORT_TYPE = "AntiVirus";

    /**
     * Reporting engine id of the "Status" report type.
     */
    public static final String STATUS_REPORT_TYPE = "Status";

    /**
     * Reporting engine id of the "Configuration" report type.
     */
    public static final String CONFIGURATION_REPORT_TYPE = "Configuration";

    /**
     * Reporting engine id of the "Properties" report type.
     */
    public static final String PROPERTIES_REPORT_TYPE = "Properties";

    /**
     * Reporting engine id of the "Policy" report type.
     */
    public static final String POLICY_REPORT_TYPE = "Policy";

    /**
     * Reporting engine id of the "Inheritance" report type.
     */
    public static final String INHERITANCE_REPORT_TYPE = "Inheritance";

    /**
     * Reporting engine id of the "Alert" report type.
     */
    public static final String ALERT_REPORT_TYPE = "Alert";

    /**
     * Fspmc API object
     */
    protected final FspmcApi fspmc;

    /**
     * Report generation
     */
    protected final ReportGeneration generation;

    /**
     * Report configuration
     */
    protected final Properties reportConfig;

    /**
     * If status should be recursive
     */
    protected final boolean recursive;

    /**
     * List of Domains
     */
    protected final List<Domain> domains;

    /**
     * List of OIDs
     */
    protected final List<String> oids;

    /**
     * XML-document
     */
    protected final Document domDocument;

    /**
     * Time when the report was created
     */
    private final long creationTime;


    /**
     * Maps the MIB leaf type to the name of its XML element.
     */
    protected static String getElementName(MIBLeaf mibElement) {
        // Maps MIBLeaf.getType codes 0..9 to element names. Any other code throws, so a new leaf
        // type needs a case here before it can appear in a report.
        switch (mibElement.getType()) {
        case 4:
            return "gauge";
        case 3:
            return "counter";
        case 1:
            return "display_string";
        case 0:
            return "integer";
        case 5:
            return "time_ticks";
        case 6:
            return "octet_string";
        case 7:
            return "oid";
        case 9:
            return "null";
        case 8:
            return "opaque";
        case 2:
            return "ip_address";
        default:
            throw new RuntimeException("unknown MIB leaf type: " + mibElement.getType());
        }
    }

    /**
     * Creates a Report.
     * 
     * @param fspmc
     * @param generation
     * @param currentObserver ReportGenerationObserver needed for providing status of report generation.
     * @param reportName The type of the report
     * @param reportConfig
     * @param recursive
     * @param domains List of Domains for which the report will be generated
     * @param oids List of OIDs
     * @return Report
     */
    public static Report createReport(FspmcApi fspmc, ReportGeneration generation, ReportGenerationObserver currentObserver,
            String reportName, Properties reportConfig, boolean recursive, List<Domain> domains, List<String> oids) {
        // The name is matched with equals against the *_REPORT_TYPE ids, so it must match exactly,
        // including case. A null name throws NullPointerException.
        if (reportName.equals(ALERT_REPORT_TYPE)) {
            // Only the alert report also receives the current system time.
            return new AlertReport(fspmc, generation, currentObserver, reportConfig, recursive, getAllAffectedDomains(domains,
                    recursive), oids, SystemTime.systemTime());
        } else if (reportName.equals(ANTI_VIRUS_REPORT_TYPE)) {
            return new AntiVirusReport(fspmc, generation, currentObserver, reportConfig, recursive, getAllAffectedDomains(domains,
                    recursive), oids);
        } else if (reportName.equals(CONFIGURATION_REPORT_TYPE)) {
            return new ConfigurationReport(fspmc, generation, currentObserver, reportConfig, recursive, getAllAffectedDomains(
                    domains, recursive), oids);
        } else if (reportName.equals(INHERITANCE_REPORT_TYPE)) {
            return new InheritanceReport(fspmc, generation, currentObserver, reportConfig, recursive, getAllAffectedDomains(domains,
                    recursive), oids);
        } else if (reportName.equals(POLICY_REPORT_TYPE)) {
            return new PolicyReport(fspmc, generation, currentObserver, reportConfig, recursive, getAllAffectedDomains(domains, recursive), oids);
        } else if (reportName.equals(PROPERTIES_REPORT_TYPE)) {
            return new PropertiesReport(fspmc, generation, currentObserver, reportConfig, recursive, getAllAffectedDomains(domains,
                    recursive), oids);
        } else if (reportName.equals(STATUS_REPORT_TYPE)) {
            return new StatusReport(fspmc, generation, currentObserver, reportConfig, recursive, getAllAffectedDomains(domains,
                    recursive), oids);
        } else {
            // An unknown id fails at once rather than yielding null.
            throw new RuntimeException("unknown report type: " + reportName);
        }
    }

    /**
     * With recursive set, each domain adds itself and its descendants through
     * addDescendantsAndSelf. Otherwise only the given domains are copied. The result follows the
     * input order, and an empty list gives an empty result.
     */
    private static List<Domain> getAllAffectedDomains(List<? extends Domain> domains, boolean recursive) {
        List<Domain> retVal = new ArrayList<Domain>();
        for (Iterator<? extends Domain> iterator = domains.iterator(); iterator.hasNext();) {
            Domain domain = iterator.next();
            if (recursive) {
                domain.addDescendantsAndSelf(retVal);
            } else {
                retVal.add(domain);
            }
        }
        return retVal;
    }

    /**
     * Constructor for subclasses
     * 
     * @param fspmc
     * @param generation
     * @param reportConfig
     * @param recursive
     * @param domains List of Domains for which the report will be generated
     * @param oids List of OIDs
     */
     protected Report(FspmcApi fspmc, ReportGeneration generation, Properties reportConfig, final boolean recursive,
            final List<Domain> domains, final List<String> oids) {
        // Every argument except recursive must be non-null; the checks run before any field is
        // set.
        AssertUtils.checkParamIsNotNull(fspmc);
        AssertUtils.checkParamIsNotNull(generation);
        AssertUtils.checkParamIsNotNull(reportConfig);
        AssertUtils.checkParamIsNotNull(domains);
        AssertUtils.checkParamIsNotNull(oids);
        // Wall-clock time is used here, not the SystemTime value that createReport passes to
        // AlertReport.
        this.creationTime = System.currentTimeMillis();
        this.fspmc = fspmc;
        this.generation = generation;
        this.reportConfig = reportConfig;
        this.recursive = recursive;
        this.domains = domains;
        this.oids = oids;
        // Each report owns its own document, and getDomDocument returns this same instance.
        this.domDocument = DomFacade.createDocument();
    }

    /**
     * Simple DOM<sup>tm</sup> XML representation of this report.
     * 
     * @return DOM<sup>tm</sup> XML Document.
     */
    public final Document getDomDocument() {
        return this.domDocument;
    }

    /**
     * Report-name.
     */
    public abstract String getReportTypeId();

    /**
     * System time when the report object was created.
     * 
     * @return System time.
     */
    public final long getCreationTime() {
        return this.creationTime;
    }

    /**
     * Returns the node as defined in the last MIB version in which the oid exists. Returns null
     * when no MIB holds the oid, or when it exists in no version (-1).
     */
    protected final MIBNode getMibNode(String oid) {
        MIB mib = this.fspmc.getMibManager().getMib(oid);
        if (mib != null) {
            int mibVersion = mib.getLastVersionOfExistence(oid);
            if (mibVersion != -1)
                return mib.getNode(oid, mibVersion);
        }
        return null;
    }

    /**
     * Like getMibNode, but resolves the MIB version that the status manager reports for this
     * domain. Returns null only when no MIB holds the oid.
     */
    protected final MIBNode getMibNodeForDomain(String oid, Domain domain) {
        MIB mib = this.fspmc.getMibManager().getMib(oid);
        int mibVersion = -1;
        if (mib != null) {
            mibVersion = this.fspmc.getStatusManager().getDomainMibVersion(mib, domain);
            return mib.getNode(oid, mibVersion);
        }
        return null;
    }

}
