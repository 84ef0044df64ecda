package com.telteno.fspmc.ui.common.reporting.type;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.policy.impl.Row;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.Table;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Antivirus Report.
 *
 *
 */
 final class AntiVirusReport extends Report {


    /**
     * The report is built as a DOM tree in the constructor. A "report" root holds one element
     * named after the lower-cased report type id, and that element holds one domain_component
     * element per reported host or per non-recursive domain.
     */
    private static final String XML_ELEMENT_REPORT = "report";

    private static final String XML_ATTRIBUTE_CREATION_TIME = "time";


    private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";

    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";

    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";

    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";

    private static final String XML_ATTRIBUTE_AV_PRESENT = "av_present";


    private static final String XML_ELEMENT_HOSTNAME = "host_name";

    // ################## START : DEFINE XML ELEMENTS AND ATTRIBUTES

    // ANTI VIRUS
    private static final String XML_ELEMENT_ANTIVIRUSDATAENTRY = "antivirus_data_entry";

    private static final String XML_ELEMENT_ANTIVIRUSPRODUCT = "antivirus_product";

    private static final String XML_ELEMENT_ANTIVIRUSVERSION = "antivirus_version";

    // DATABASE ID
    private static final String XML_ELEMENT_DATABASEID = "database_id";

    // DATABASE NAME
    private static final String XML_ELEMENT_DATABASENAME = "database_name";

    // DATABASE STATUS
    private static final String XML_ELEMENT_DATABASESTATUS = "database_status";

    private static final String XML_ATTRIBUTE_DATABASESTATUS_ID = "id";

    // DATABASE VERSION
    private static final String XML_ELEMENT_DATABASEVERSION = "database_version";

    // DATABASE DATE
    private static final String XML_ELEMENT_DATABASEDATE = "database_date";

    private static final String XML_ATTRIBUTE_DATABASETIMESTAMP = "database_time_stamp";

    // OIDs of the antivirus workstation MIB
    private static final String AV_WKS_VERSION_OID = "1.3.6.1.4.1.2213.12.2.1";

    private static final String AV_WKS_PLUGINS_OID = "1.3.6.1.4.1.2213.12.2.12";

    // possible values that can exist in the property "database_date" and stored in
    // SnmpVar
    private static final DateFormat databaseDateFormatsInStatus[] = { new SimpleDateFormat("MM/dd/yy"),
                                                                      new SimpleDateFormat("yyyy-MM-dd"),
                                                                      new SimpleDateFormat("MM/dd/yy hh:mm:ss"),
                                                                      new SimpleDateFormat("yyyy-MM-dd hh:mm:ss") };

    /**
     * Creates a new report for the <code>domainComponents</code>.
     *
     * @param fspmc            fspmc api
     * @param reportGeneration the class keeps track of the life-cycle of the report generation process
     * @param observer         <code>ReportGenerationObserver</code> is notified of the progress made in the report
     *                         <code>Generation</code>
     * @param domainComponents the <code>Domain</code> components for which the report is generated
     */
    AntiVirusReport(final FspmcApi fspmc,
                    final ReportGeneration reportGeneration,
                    final ReportGenerationObserver observer,
                    final Properties reportConfig,
                    final boolean recursive,
                    final List<Domain> domainComponents,
                    final List<String> siteManagerURIs) {

        super(fspmc, reportGeneration, reportConfig, recursive, domainComponents, siteManagerURIs);

        // Create the report element
        final Element rootReportElement = domDocument.createElement(XML_ELEMENT_REPORT);
        // The creation time is written as full date-time text in the default locale, meant for
        // display rather than for parsing back.
        rootReportElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL,
                                                                                                   DateFormat.FULL)
                                                                       .format(new Date(getCreationTime())));

        domDocument.appendChild(rootReportElement);

        // Create element with report type
        final Element reportTypeElement = domDocument.createElement(StringUtils.toLowerCase(getReportTypeId()));
        rootReportElement.appendChild(reportTypeElement);

        // Does the a1fs av wkst mib exists in the product ?
        final boolean avWksMibAvailable = getMibNode(AV_WKS_VERSION_OID) != null;
        // Returning here still leaves the root and type element appended, so a product without
        // this MIB yields a well-formed but empty report, and the closing cancel check is skipped.
        if (!avWksMibAvailable) {
            // The required OID's don't exists, cannot produce report
            return;
        }

        // Adding one domain component element for each component the
        // report is started for
        // The data entries for each domain component are added to it
        // Type attribute of each domain component element is the domain component's
        // toString()

        Domain domainComponent;

        // Cancellation and progress are checked once per listed component; the walk of a composite
        // domain below makes no such check while it runs.
        for (int i = 0; i < domainComponents.size(); i++) {
            // Have we been cancelled
            reportGeneration.checkCanceled();

            // Call progress
            observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));

            // Start creation for this domain component
            domainComponent = domainComponents.get(i);

            // Add each component to the report
            if (domainComponent instanceof Host) {
                // A host element is kept when status is not full ("na"), when no agent version is
                // reported ("false"), or when at least one entry was added. A host with the agent
                // whose databases all fail the age filter is left out.
                boolean includeHostInReport = false;

                // Is a host
                final Host host = (Host) domainComponent;

                // Create a report element for this domain component
                final Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(host));
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, host.toString());

                // get the status information
                Table tempTable = null;
                String wksAgentVersion = null;
                String mibOID = null;
                if (avWksMibAvailable) {
                    // A null agent version means the agent is absent. mibOID then stays null and
                    // no status table is fetched, which selects av_present="false" below when
                    // status is full.
                    wksAgentVersion = host.getStatusInfo(AV_WKS_VERSION_OID);
                    if (wksAgentVersion != null) {
                        tempTable = fspmc.getStatusManager().getStatusTable(host,
                                                                            AV_WKS_PLUGINS_OID,
                                                                            EffectivePolicies.EMPTY_EFFECTIVE_POLICIES,
                                                                            -1);
                        // Product and version are looked up from this prefix: the node itself
                        // gives the product name, and prefix + ".2.1" gives the version leaf.
                        mibOID = "1.3.6.1.4.1.2213.12";
                    }
                }

                // Data available ?
                if (!host.isFullStatus()) {
                    // Not full status available
                    xmlDomainComponent.setAttribute(XML_ATTRIBUTE_AV_PRESENT, "na"); // N/A
                                                                                     // (not
                                                                                     // available)
                    includeHostInReport = true;
                } else if (mibOID == null) {
                    // Full status is available but there is no AVWKS agent on this host
                    xmlDomainComponent.setAttribute(XML_ATTRIBUTE_AV_PRESENT, "false");
                    includeHostInReport = true;
                } else {
                    // There is AVWKS agent available
                    xmlDomainComponent.setAttribute(XML_ATTRIBUTE_AV_PRESENT, "true");
                }

                // The data for this domain component host is added to it.
                // Goes through the table and creates an antivirus data element
                // for each entry with its values.
                // Antivirus data elements are added to the domain component element of this host.
                if (tempTable != null && tempTable.size() > 0) {
                    // Row columns are read by position: 0 id, 1 name, 2 status, 3 version, 4 date.
                    // A change to the table layout needs every fieldAt index here and in the
                    // composite walk changed.
                    int size = tempTable.size();
                    for (int j = 0; j < size; j++) {
                        final Row row = tempTable.rowAt(j);
                        SnmpVar dateVal = (SnmpVar) row.fieldAt(4);
                        // The database date is in whole seconds since the epoch. A missing or
                        // unparsable date gives 0, which always passes the age filter below.
                        long reqPolicyDate = getDatabaseDateInMillis(dateVal) / 1000;
                        // "value" is an age in seconds, or -1 for all rows. A missing or
                        // non-numeric value makes parseLong throw NumberFormatException.
                        long currentDate = Long.parseLong((String) reportConfig.getProperty("value"));
                        // Keeps rows whose database is at least "value" seconds old. Example: with
                        // value 86400 and now at 1,000,000 s, dates up to 913,600 s are kept.
                        if (currentDate == -1
                            || reqPolicyDate <= (System.currentTimeMillis() / 1000 - currentDate)) {
                            // BUILD XML start
                            final Element xmlAntiVirusDataEntry = domDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);

                            Element xmlAntiVirus = getAntiVirusProductElement(getMibNode(mibOID));
                            xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                            xmlAntiVirus = getAntiVirusVersionElement(domainComponent,
                                                                        getMibNode(mibOID + ".2.1"));
                            xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                            xmlAntiVirus = getDatabaseIDElement((SnmpVar) row.fieldAt(0));
                            xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                            xmlAntiVirus = getDatabaseNameElement((SnmpVar) row.fieldAt(1));
                            xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                            xmlAntiVirus = getDatabaseStatusElement((SnmpVar) row.fieldAt(2));
                            xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                            xmlAntiVirus = getDatabaseVersionElement((SnmpVar) row.fieldAt(3));
                            xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                            xmlAntiVirus = getDatabaseDateElement((SnmpVar) row.fieldAt(4),
                                                                    reqPolicyDate);
                            xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                            // Add the antivirus data entry element to the domain component element
                            xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
                            includeHostInReport = true;
                        }
                    }
                } else if (wksAgentVersion != null) {
                    // No table to build data element from.
                    // Still must add antivirus product and version element,
                    // after which the domain component element is ready for this host.
                    final Element xmlAntiVirusDataEntry = domDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);
                    // With the agent present but no table rows, one entry is still written with
                    // only product and version, so the host shows as having the agent.
                    Element xmlAntiVirus = getAntiVirusProductElement(getMibNode(mibOID));
                    xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);
                    xmlAntiVirus = getAntiVirusVersionElement(domainComponent, getMibNode(mibOID + ".2.1"));
                    xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);
                    // Add the antivirus data_entry element to the domain component element
                    xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
                    includeHostInReport = true;
                }

                // Finally, add the domain component element to report
                if (includeHostInReport) {
                    reportTypeElement.appendChild(xmlDomainComponent);
                }

            } else if (recursive == false) {
                // Not leaf of tree. Used only for strange cases... Company > ... > Company ... The
                // OU tree should be leafs only !
                final List<Domain> domainQueue = new ArrayList<Domain>();
                // Create a report element for this domain component
                final Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                // Unlike a host element, this element is appended even if no host below it
                // produces an entry.
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH, getDomainPath(domainComponent));
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domainComponent.toString());
                reportTypeElement.appendChild(xmlDomainComponent);
                // Breadth-first walk: domainQueue is used as a queue, taken from the front with composite
                // children appended at the back, so hosts on shallower levels come first.
                domainQueue.add(domainComponent);
                while (!(domainQueue.isEmpty())) {
                    // The starting component and every queued child are cast to CompositeDomain;
                    // children that are not composite are cast to Host below.
                    final CompositeDomain compCurrent = (CompositeDomain) domainQueue.get(0);
                    domainQueue.remove(0);
                    // Added to the element of this domain component.
                    final Domain[] subdoms = compCurrent.getChildren();
                    int subdomscount = subdoms.length;
                    Domain dom = null;
                    for (int h = 0; h < subdomscount; h++) {
                        dom = subdoms[h];
                        if (dom instanceof CompositeDomain) {
                            domainQueue.add(dom);
                        } else {
                            // Hosts without the agent add nothing here, and no av_present
                            // attribute is set, because all hosts share the one domain element.
                            final Host host = (Host) dom;
                            Table tempTable = null;
                            String wksAgentVersion = null;
                            String mibOID = null;
                            // get the status information
                            if (avWksMibAvailable) {
                                wksAgentVersion = host.getStatusInfo(AV_WKS_VERSION_OID);
                                // Set of plugin info will be returned as a table
                                if (wksAgentVersion != null) {
                                    tempTable = fspmc.getStatusManager().getStatusTable(host,
                                                                                        AV_WKS_PLUGINS_OID,
                                                                                        EffectivePolicies.EMPTY_EFFECTIVE_POLICIES,
                                                                                        -1);
                                    mibOID = "1.3.6.1.4.1.2213.12";
                                }
                            }
                            if (tempTable != null && tempTable.size() > 0) {
                                int size = tempTable.size();
                                for (int j = 0; j < size; j++) {
                                    final Row row = tempTable.rowAt(j);
                                    SnmpVar dateVal = row.fieldAt(4);
                                    long reqPolicyDate = getDatabaseDateInMillis(dateVal) / 1000;
                                    // Same age filter and row layout as for a single host above.
                                    long currentDate = Long.parseLong((String) reportConfig.getProperty("value"));
                                    if (currentDate == -1
                                        || reqPolicyDate <= (System.currentTimeMillis() / 1000 - currentDate)) {
                                        // BUILD XML start
                                        final Element xmlAntiVirusDataEntry = domDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);
                                        // Add the host name element to the antivirus data entry
                                        Element xmlAntiVirus = getHostNameElement(host);
                                        // Entries under a domain element start with host_name,
                                        // because entries from several hosts sit side by side in
                                        // it.
                                        xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                                        xmlAntiVirus = getAntiVirusProductElement(getMibNode(mibOID));
                                        xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                                        xmlAntiVirus = getAntiVirusVersionElement(host,
                                                                                    getMibNode(mibOID + ".2.1"));
                                        xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                                        xmlAntiVirus = getDatabaseIDElement((SnmpVar) row.fieldAt(0));
                                        xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                                        xmlAntiVirus = getDatabaseNameElement((SnmpVar) row.fieldAt(1));
                                        xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                                        xmlAntiVirus = getDatabaseStatusElement((SnmpVar) row.fieldAt(2));
                                        xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                                        xmlAntiVirus = getDatabaseVersionElement((SnmpVar) row.fieldAt(3));
                                        xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                                        xmlAntiVirus = getDatabaseDateElement((SnmpVar) row.fieldAt(4),
                                                                                reqPolicyDate);
                                        xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);

                                        // Add the antivirus data entry element to the domain component element
                                        xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
                                    }
                                }
                            } else if (wksAgentVersion != null) {
                                // No table to build data element from.
                                // Still must add antivirus product and version element,
                                // after which the domain component element is ready for this host.
                                final Element xmlAntiVirusDataEntry = domDocument.createElement(XML_ELEMENT_ANTIVIRUSDATAENTRY);
                                Element xmlAntiVirus = getHostNameElement(host);
                                xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);
                                xmlAntiVirus = getAntiVirusProductElement(getMibNode(mibOID));
                                xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);
                                xmlAntiVirus = getAntiVirusVersionElement(host, getMibNode(mibOID + ".2.1"));
                                xmlAntiVirusDataEntry.appendChild(xmlAntiVirus);
                                // Add the antivirus data_entry element to the domain component element
                                xmlDomainComponent.appendChild(xmlAntiVirusDataEntry);
                            }
                        }
                    }
                }
            }
        }

        // Have we been cancelled
        reportGeneration.checkCanceled();
    }

    /**
     * Return the path of the <code>Domain</code>'s parents.
     *
     * @param domainComponent <code>Domain</code> component.
     *
     * @return String containing all the parents' names with a "/" between them.A leading "/" will not be
     *         added at the beginning
     */
    private String getDomainPath(final Domain domainComponent) {
        // Builds the parents' path from the top down, excluding the component itself. Example: a
        // host under A, then B, gives "A/B"; a component with no parent gives "".
        String path = "";
        Domain parent = domainComponent.getParent();

        while (parent != null) {
            path = "/" + parent.toString() + path;
            parent = parent.getParent();

        }

        if (path.length() > 0) {
            // No need for a leading "/"
            path = path.substring(1);
        }

        return path;
    }

    /**
     * Returns an element for the host name. The host name is given by the <code>domainComponent</code> component.
     *
     * @param domainComponent the host
     *
     * @return an element for the host's name.
     */
    private Element getHostNameElement(final Domain domainComponent) {
        return getXMLAntiVirusDataType(XML_ELEMENT_HOSTNAME, domainComponent.toString());
    }


    /**
     * Returns an element for the antivirus plugin's name. The plugin's name is given by the
     * <code>mibElement</code> node.
     *
     * @param mibElement the mib node of the antivirus plugin
     *
     * @return an element for the antivirus plugin's name.
     */
    private Element getAntiVirusProductElement(final MIBNode mibElement) {
        String mibName;
        // The product text is the MIB node's name. A missing node or name gives an element with
        // empty text rather than no element, so every entry has the same children.
        if (mibElement != null && (mibName = mibElement.getName()) != null) {
            return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSPRODUCT, mibName);
        } else {
            return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSPRODUCT, "");
        }
    }

    /**
     * Returns an element for the antivirus plugin's version. The plugin's version is given by the
     * <code>domainComponent</code> component and <code>mibElement</code>
     *
     * @param domainComponent the domain component
     * @param mibElement      mib for which the status value exists
     *
     * @return an element for the antivirus plugin's version.
     */
    private Element getAntiVirusVersionElement(final Domain domainComponent, final MIBNode mibElement) {
        String version;
        // Only a MIBLeaf carries a status value. The version is read from the component's status
        // under that leaf's OID, with empty text when absent.
        if (mibElement != null && mibElement instanceof MIBLeaf) {
            version = domainComponent.getStatusInfo(mibElement.getOid());
            if (version != null) {
                return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSVERSION, version);
            }
        }
        return getXMLAntiVirusDataType(XML_ELEMENT_ANTIVIRUSVERSION, "");
    }

    /**
     * Returns an element for the database id. The database id value is given by the <code>domainComponent</code>
     * component
     *
     * @param domainComponent the domain component
     *
     * @return an element for the database id.
     */
    private Element getDatabaseIDElement(final SnmpVar domainComponent) {

        // Missing column values yield empty text, so each entry keeps a fixed set of child
        // elements; the name, status and version builders follow the same rule.
        if (domainComponent != null) {
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEID, domainComponent.toString());
        } else {
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEID, "");
        }
    }

    /**
     * Returns an element for the database name. The database name is given by the <code>domainComponent</code>
     * component
     *
     * @param domainComponent the domain component
     *
     * @return an element for the database name.
     */
    private Element getDatabaseNameElement(final SnmpVar domainComponent) {
        if (domainComponent != null) {
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASENAME, domainComponent.toString());
        } else {
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASENAME, "");
        }
    }

    /**
     * Returns element for database status
     *
     * @return an element for the database status, with the status id as attribute.
     */
    private Element getDatabaseStatusElement(final SnmpVar domainComponent) {
        // The text comes from toString(), while the id attribute takes the raw getValue() cast to
        // String; a value of another type makes the cast throw ClassCastException.
        if (domainComponent != null) {
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASESTATUS,
                                           domainComponent.toString(),
                                           XML_ATTRIBUTE_DATABASESTATUS_ID,
                                           (String) domainComponent.getValue());
        } else {
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASESTATUS,
                                           "",
                                           XML_ATTRIBUTE_DATABASESTATUS_ID, "");
        }
    }

    /**
     * Returns element for database version
     *
     * @return an element for the database version.
     */
    private Element getDatabaseVersionElement(final SnmpVar domainComponent) {
        if (domainComponent != null) {
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEVERSION, domainComponent.toString());
        } else {
            return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEVERSION, "");
        }
    }

    /**
     * Returns element for database date
     *
     * @return an element for the database date, with the time stamp as attribute.
     */
    private Element getDatabaseDateElement(final SnmpVar domainComponent, long databaseDateInMillis) {

        // The text is the date as reported. The time-stamp attribute is the number passed in,
        // which holds seconds here because callers pass millis / 1000; an unparsable date shows as
        // 0.
        String attributeVal = (domainComponent != null) ? domainComponent.toString() : "";
        return getXMLAntiVirusDataType(XML_ELEMENT_DATABASEDATE,
                                       attributeVal,
                                       XML_ATTRIBUTE_DATABASETIMESTAMP,
                                       Long.toString(databaseDateInMillis));
    }

    /**
     * Returns the time in millis for database date
     *
     * @param domainComponent the database date value
     *
     * @return the parsed time in millis, or 0 if the value is missing or cannot be parsed.
     */
    private long getDatabaseDateInMillis(SnmpVar domainComponent) {
        // Returns 0 for null, blank or unparsable input, so callers cannot tell a missing date
        // from the epoch.
        Date dbdate = null;
        if (domainComponent != null && domainComponent.toString().trim().length() > 0) {
            int size = databaseDateFormatsInStatus.length;
            // Formats are tried from last to first, so the forms with a time come before the
            // date-only ones. Parsing with a ParsePosition accepts a matching prefix, so
            // "MM/dd/yy" alone would read "01/02/03 10:20:30" and drop the time.
            while (--size >= 0) {
                dbdate = databaseDateFormatsInStatus[size].parse(domainComponent.toString(), new ParsePosition(0));
                if (dbdate != null) {
                    break;
                }
            }
        }
        if (dbdate != null) {
            return dbdate.getTime();
        } else {
            return 0;
        }
    }

    /**
     * Returns element for the given <code>type</code> and with the given <code>value</code>. The
     * <code>type</code> string is used as the element's tag name.
     *
     * @param type  the element's tag name.
     * @param value the element's value.
     *
     * @return the element.
     */
    private Element getXMLAntiVirusDataType(final String type, final String value) {
        // Two-argument form: no attribute is set.
        return getXMLAntiVirusDataType(type, value, null, null);
    }

    /**
     * Returns element for the given <code>type</code> and with the given <code>value</code>. The
     * <code>type</code> string is used as the element's tag name.
     *
     * @param type    the element's tag name.
     * @param value   the element's value.
     * @param attr    the element's attribute.
     * @param attrVal the element's attribute's value.
     *
     * @return the element.
     */
    private Element getXMLAntiVirusDataType(final String type,
                                          final String value,
                                          final String attr,
                                          final String attrVal) {
        // A null value leaves the element without text, and the attribute is set only when both
        // its name and value are non-null. type must be a valid XML name, or createElement throws
        // DOMException.
        final Element xmlAntiVirusDataType = domDocument.createElement(type);
        if (value != null) {
            xmlAntiVirusDataType.appendChild(domDocument.createTextNode(value));
        }

        if (attr != null && attrVal != null) {
            xmlAntiVirusDataType.setAttribute(attr, attrVal);
        }

        return xmlAntiVirusDataType;
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmc.ui.common.reporting.type.Report#getReportTypeId()
     */
    @Override
    public String getReportTypeId() {
        // The constructor lower-cases this id to name the type element, giving "antivirus".
        return "AntiVirus";
    }

}
