/*
 * Builds the XML document of a status report entirely in the constructor, so the report is
 * complete once construction returns. For each selected domain that is a Host, it reads the host's
 * full status map once and then walks the requested OIDs. Each OID is resolved against the MIB
 * version that host reports, and a status_data_entry is emitted with a label and, for leaves and
 * tables, values rendered through the overridden policies' restrictions. When hideEmpties is true,
 * OIDs with non-empty values and their ancestor prefixes are collected during the walk, and
 * entries outside that set are removed afterwards. Generation can be cancelled through
 * checkCanceled between domains and between OIDs.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.ExtendedVar;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.Row;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.Table;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.policy.OverriddenPolicies;
import com.telteno.fspms.api.policy.Policies;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class StatusReport extends Report {

    /**
     * The XML-element, which contains all other XML-elements.
     */
    private static final String XML_ELEMENT_REPORT = "report";

    /**
     * The XML-attribute, for the report-creation-time.
     */
    private static final String XML_ATTRIBUTE_CREATION_TIME = "time";

    /**
     * The XML-element, for the domain-component.
     */
    private static final String XML_ELEMENT_DOMAIN_COMPONENT = "domain_component";

    /**
     * The XML-attribute, for the domain-component-path.
     */
    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH = "path";

    /**
     * The XML-attribute, for the domain-component-host.
     */
    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST = "host";

    /**
     * The XML-attribute, for the info-string.
     */
    private static final String XML_ATTRIBUTE_INFO_STRING = "info";

    /**
     * The XML-element, for the status-data-entry.
     */
    private static final String XML_ELEMENT_STATUS_DATA_ENTRY = "status_data_entry";

    /**
     * The XML-attribute, for the oid.
     */
    private static final String XML_ATTRIBUTE_OID = "oid";

    /**
     * The XML-attribute, for the indent.
     */
    private static final String XML_ATTRIBUTE_INDENT = "indent";

    /**
     * The XML-element, for the status-data-label.
     */
    private static final String XML_ELEMENT_STATUS_LABEL = "status_label";

    /**
     * The XML-element, for the status-data-type.
     */
    private static final String XML_ELEMENT_STATUS_DATA_TYPE = "status_data_type";

    /**
     * The XML-element, for tables.
     */
    private static final String XML_ELEMENT_TABLE = "table";

    /**
     * The XML-element, for rows in a table.
     */
    private static final String XML_ELEMENT_TABLE_ROW = "table_row";

    /**
     * The XML-element, for columns in a row in a table.
     */
    private static final String XML_ELEMENT_TABLE_COLUMN = "table_column";

    /**
     * The XML-attribute, for the name of a column.
     */
    private static final String XML_ATTRIBUTE_TABLE_COLUMN = "name";

    /**
     * So we know for which domain component we create the report.
     */
    private Domain domainComponent;

    /**
     * Overridden policies used to look up value restrictions.
     */
    private OverriddenPolicies overriddenPolicies;

    /**
     * Key used in the StatusReportTypePanel.getCurrentReportConfig Properties.
     */
    static final String HIDE_EMPTIES_STRING = "hideEmpties";

    /**
     * Constructor only for internal use.
     * 
     * @param fspmc FSpmcApi object.
     * @param generation The ReportGeneration.
     * @param currentObserver Observer notified of the generation progress.
     * @param reportConfig Configuration of this report
     * @param recursiveStatus True if recursive
     * @param domains List of selected domains.
     * @param oids Selected interesting OIDs.
     */
    StatusReport(FspmcApi fspmc, ReportGeneration generation, ReportGenerationObserver currentObserver, Properties reportConfig,
            final boolean recursiveStatus, final List<Domain> domains, final List<String> oids) {
        // The base constructor rejects null arguments and creates the empty DOM document that
        // every step below fills in; when recursive, createReport has already expanded domains to
        // include their descendants.
        super(fspmc, generation, reportConfig, recursiveStatus, domains, oids);

        DomainTree domainTree = fspmc.getBeanFactory().getBean(DomainTree.class);
        Policies policies = fspmc.getBeanFactory().getBean(Policies.class);
        // Fetched once and reused for every leaf and table column restriction lookup below, so all
        // hosts in one report use the same OverriddenPolicies object.
        this.overriddenPolicies = policies.getOverriddenPolicies(new String[0]);

        Element rootReportElement = this.domDocument.createElement(XML_ELEMENT_REPORT);
        // Unlike DATE_TIME_FORMAT, which uses MEDIUM, the creation time attribute uses the FULL
        // style of the default locale.
        rootReportElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.FULL).format(new Date(this.getCreationTime())));
        this.domDocument.appendChild(rootReportElement);

        // The wrapper element is named after the lowercased type id, so every domain_component
        // element sits under report and then that element.
        Element reportTypeElement = this.domDocument.createElement(StringUtils.toLowerCase(this.getReportTypeId()));
        rootReportElement.appendChild(reportTypeElement);

        // Reads the same key as HIDE_EMPTIES_STRING; a missing property parses as false, so
        // empties are shown unless the config says otherwise.
        boolean hideEmpties = Boolean.parseBoolean(reportConfig.getProperty("hideEmpties"));

        // Cancellation is checked and progress is reported once per domain before any work, and
        // cancellation is checked again for each OID in the inner loop.
        for (Iterator<Domain> iterator = domains.iterator(); iterator.hasNext();) {
            // Abort the generation?
            this.generation.checkCanceled();

            // Show progress
            currentObserver.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));

            Domain domain = iterator.next();
            // Kept in a field because getXMLTable reads it for restriction lookups; it holds the
            // host currently being processed.
            this.domainComponent = domain;
                    
            // Only Host domains produce output; every other domain kind is passed over without
            // creating any element.
            if (this.domainComponent instanceof Host) {
                // The full status map is fetched once per host and then looked up by OID for every
                // leaf and table below.
                Map<String, String> statusPropertyMap = domainTree.getStatusInfo(this.domainComponent.getId(),
                        DomainTree.FULL_STATUS);

                Element xmlDomainComponent = getXMLDomainComponent(this.domainComponent);
                reportTypeElement.appendChild(xmlDomainComponent);

                // Collects the OIDs that have a shown value plus their ancestor prefixes; it stays
                // null when empties are shown, and every use is guarded by hideEmpties.
                Set nonEmptyValueOIDs;
                if (hideEmpties) {
                    nonEmptyValueOIDs = new HashSet();
                } else {
                    nonEmptyValueOIDs = null;
                }

                for (int i = 0; i < oids.size(); i++) {
                    this.generation.checkCanceled();
                    String currentOid = (String) oids.get(i);
                	
                    MIB mib = this.fspmc.getMibManager().getMib(currentOid);
                    int mibVersion = -1;
                    if (mib != null) {
                        // Each host reports its own MIB version, so the node, its children and its
                        // restrictions are all resolved against that version.
                        mibVersion = this.fspmc.getStatusManager().getDomainMibVersion(mib, this.domainComponent);
                        MIBNode mibElement = mib.getNode(currentOid, mibVersion);
		
                        // OIDs unknown to this host's MIB version are skipped without output, as
                        // are OIDs for which no MIB is found.
                        if (mibElement == null)
                            continue;
		
                        MIBNode parent = mibElement.getParent();
                        // A node directly under a product, other than ids 1 and 2, is skipped
                        // together with the requested OIDs that follow it and start with
                        // currentOid plus a dot. The final i-- offsets the loop's own i++. This
                        // only drops descendants that come right after their ancestor in the list.
                        if (parent != null && parent instanceof MIBProduct && mibElement.getId() != 1L && mibElement.getId() != 2L) {
                            // Skip this node and its descendants for product-level
                            // nodes other than ids 1 and 2.
                            i++;
                            // For example, with oids [a.3, a.3.1, a.3.2, a.4] and currentOid a.3,
                            // i stops on the index of a.4, is decremented to that of a.3.2, and
                            // the loop's i++ then resumes at a.4.
                            for (; i < oids.size() && ((String) oids.get(i)).startsWith(currentOid + "."); i++)
                                ;
                            i--;
                        } else if (!mibElement.isVisible()) {
                            // Lets also skip over the ones that are not
                            // visible
                            i++;
                            // Invisible nodes drop their listed descendants the same way.
                            for (; i < oids.size() && ((String) oids.get(i)).startsWith(currentOid + "."); i++)
                                ;
                            i--;
                        }
                        else if (parent == null || parent instanceof MIBTableEntry || parent instanceof MIBTable) {
                            // Do nothing
                        } else {
                            // Reached only for visible nodes whose parent is neither a table nor a
                            // table entry. Root nodes and table entries or columns get no entry of
                            // their own; columns appear inside the table rendered for their
                            // MIBTable.
                            Element xmlStatusDataEntry = this.domDocument.createElement(XML_ELEMENT_STATUS_DATA_ENTRY);
                            xmlStatusDataEntry.setAttribute(XML_ATTRIBUTE_OID, currentOid);
                            xmlStatusDataEntry.setAttribute(XML_ATTRIBUTE_INDENT, getIndent(currentOid));
                            xmlStatusDataEntry.appendChild(getXMLStatusDataLabel(mibElement.getName()));
		
                            // Nodes other than tables and leaves get an entry with only a label
                            // and indent, acting as headings; under hideEmpties they survive only
                            // if some descendant OID is marked non-empty.
                            if (mibElement instanceof MIBTable || mibElement instanceof MIBLeaf) {
                                Element xmlStatusDataType = this.domDocument.createElement(XML_ELEMENT_STATUS_DATA_TYPE);
                                xmlStatusDataEntry.appendChild(xmlStatusDataType);
                                if (mibElement instanceof MIBTable) {
                                    // The table's status string from the host map is passed with
                                    // the policies and the version. The resulting Table is
                                    // rendered against the entry definition of that same version.
                                    Table statusTable = this.fspmc.getStatusManager().getStatusTable((Host)this.domainComponent,
                                            mibElement.getOid(), this.overriddenPolicies, mibVersion,
                                            (String) statusPropertyMap.get(mibElement.getOid()));
                                    Element xmlStatusTableElement = getXMLTable(((MIBTable) mibElement).getEntry(mibVersion),
                                            statusTable, mibVersion);
                                    // Under hideEmpties an empty table leaves the entry unappended
                                    // and its OID unmarked, so it does not keep its ancestors
                                    // visible.
                                    if (hideEmpties && !xmlStatusTableElement.hasChildNodes())
                                        continue;
                                    xmlStatusDataType.appendChild(xmlStatusTableElement);
                                } else {
                                    MIBLeaf leaf = (MIBLeaf) mibElement;
                                    String statusString = (String) statusPropertyMap.get(leaf.getOid());
                                    PolicyRestriction r = this.overriddenPolicies.getRestriction(this.domainComponent, leaf,
                                            mibVersion);
                                    // The raw status string is rendered through the leaf's
                                    // restriction; only this rendered value is tested for
                                    // emptiness.
                                    String valueToShow = PolicyUtils.getValueVisualRepresentation(leaf, statusString, r);
                                    if (hideEmpties && StringUtils.isNullOrEmpty(valueToShow))
                                        continue;
                                    // The value element is named by the leaf's MIB type through
                                    // getElementName, which throws on an unknown type and so
                                    // aborts the whole report.
                                    xmlStatusDataType.appendChild(getXMLStatusDataType(getElementName(leaf), valueToShow));
                                }
                                // Marking happens only after a value was actually appended, since
                                // the empty cases above continue before reaching this point.
                                if (hideEmpties)
                                    nonEmptyValueOid(nonEmptyValueOIDs, currentOid);
                            }
							
                            xmlDomainComponent.appendChild(xmlStatusDataEntry);
                        }
                    }
                }
		
                // Pruning runs only after all OIDs of the host are processed, because a heading
                // entry can be judged only once its descendants have been seen.
                if (hideEmpties)
                    hideEmptyElements(nonEmptyValueOIDs, xmlDomainComponent);
            }
        }
    }

    /**
     * Adds each prefix of the OID that ends just before a dot found at index 12 or later, then the
     * OID itself, so the ancestors of a value stay in hideEmptyElements. For example,
     * 1.3.6.1.4.1.5.7 adds 1.3.6.1.4.1.5 and then itself, while prefixes ending at earlier dots
     * are not added.
     */
    private void nonEmptyValueOid(Collection nonEmptyValueOIDs, String nonEmptyValueOID) {
        // Mark every ancestor OID as non-empty, searching for separators from index 12 on
        int oidPos = nonEmptyValueOID.indexOf('.', 12);

        while (oidPos != -1) {
            String ancestorOid = nonEmptyValueOID.substring(0, oidPos);
            if (!nonEmptyValueOIDs.contains(ancestorOid))
                nonEmptyValueOIDs.add(ancestorOid);
            oidPos = nonEmptyValueOID.indexOf('.', oidPos + 1);
        }
        nonEmptyValueOIDs.add(nonEmptyValueOID);
    }

    /**
     * Scans the children from the end because removing a node from the live NodeList shifts the
     * indices of the later ones. Every direct child here is a status_data_entry created with an
     * oid attribute, so the lookup finds one.
     */
    private void hideEmptyElements(Collection nonEmptyValueOIDs, Element xmlDomainComponent) {
        NodeList nodes = xmlDomainComponent.getChildNodes();

        for (int i = nodes.getLength(); --i >= 0;) {
            Node n = nodes.item(i);
            if (!nonEmptyValueOIDs.contains(n.getAttributes().getNamedItem("oid").getNodeValue()))
                xmlDomainComponent.removeChild(n);
        }
    }

    /**
     * For example, an OID with 10 components gives (10 - 8) * 16 = 32, and one with fewer than 8
     * components gives a negative value.
     */
    private String getIndent(String oid) {
        // Indent grows by 16 per OID level below the first eight components.
        int indent = new StringTokenizer(oid, ".").countTokens() - 8;
        return indent * 16 + "";
    }

    private Element getXMLStatusDataLabel(String label) {
        Element xmlStatusDataLabel = this.domDocument.createElement(XML_ELEMENT_STATUS_LABEL);
        xmlStatusDataLabel.appendChild(this.domDocument.createTextNode(label));

        return xmlStatusDataLabel;
    }

    /**
     * A null value becomes an empty text node, so the typed element is always present.
     */
    private Element getXMLStatusDataType(String type, String statusValue) {
        if (statusValue == null)
            statusValue = "";

        Element xmlStatusDataType = this.domDocument.createElement(type);
        xmlStatusDataType.appendChild(this.domDocument.createTextNode(statusValue));
        return xmlStatusDataType;
    }

    /**
     * Walks the parents up to the root, prepending each one, then strips the leading slash; the
     * component itself is left out because it goes into the host attribute. For example, a host
     * under root R and group G gives R/G, and a component without a parent gives an empty path.
     */
    private String getDomainPath(Domain domainComponent) {
        String path = "";

        Domain parent = domainComponent.getParent();
        while (parent != null) {
            path = '/' + parent.toString() + path;
            parent = parent.getParent();
        }

        if (path.length() > 0)
            path = path.substring(1);

        return path;
    }

    private Element getXMLDomainComponent(Domain domainComponent) {
        Element xmlDomainComponent = this.domDocument.createElement(XML_ELEMENT_DOMAIN_COMPONENT);
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH, getDomainPath(domainComponent));
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST, domainComponent.toString());

        // The info attribute is set only when a last connection time is known, and it is formatted
        // with the shared MEDIUM style.
        if (domainComponent.getLastConnectionTime() != null) {
            try {
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_INFO_STRING, ResourceUtils.getResourceString("statusUpdated") + ": "
                        + DATE_TIME_FORMAT.format(new Date(domainComponent.getLastConnectionTime().longValue())));
            } catch (NumberFormatException e) {
                // Ignored; the info attribute is left out.
            }
        }

        return xmlDomainComponent;
    }

    /**
     * Returns an empty table element when statusTable is null, which hideEmpties then treats as an
     * empty table. Field j of each row is paired with child j of the entry definition, and each
     * column child is cast to MIBLeaf.
     */
    private Element getXMLTable(MIBTableEntry tableDefinition, ExtendedVar statusTable, int mibVersion) {
        Element xmlTable = this.domDocument.createElement(XML_ELEMENT_TABLE);

        if (statusTable != null) {
            for (Enumeration tableRows = ((Table)statusTable).rows(); tableRows.hasMoreElements();) {
                Element xmlTableRow = this.domDocument.createElement(XML_ELEMENT_TABLE_ROW);
                xmlTable.appendChild(xmlTableRow);
                Row row = (Row) tableRows.nextElement();

                for (int j = 0; j < tableDefinition.getChildrenNumber(mibVersion); j++) {
                    MIBLeaf columnMibNode = (MIBLeaf) tableDefinition.getChildAt(j, mibVersion);

                    SnmpVar var = row.fieldAt(j);
                    PolicyRestriction restriction = this.overriddenPolicies.getRestriction(this.domainComponent, columnMibNode,
                            mibVersion);
                    // Each cell is rendered through the column's restriction for the current
                    // domainComponent, the same way single leaves are.
                    String valueToShow = PolicyUtils.getValueVisualRepresentation(columnMibNode, var.getValue(), restriction);

                    Element xmlTableColumn = this.domDocument.createElement(XML_ELEMENT_TABLE_COLUMN);
                    xmlTableColumn.setAttribute(XML_ATTRIBUTE_TABLE_COLUMN, columnMibNode.getName());

                    Element xmlStatusDataType = this.domDocument.createElement(XML_ELEMENT_STATUS_DATA_TYPE);

                    // Each cell nests as a table_column named after the column, then
                    // status_data_type, then an element named by the column's MIB type.
                    xmlStatusDataType.appendChild(getXMLStatusDataType(getElementName(columnMibNode), valueToShow));
                    xmlTableColumn.appendChild(xmlStatusDataType);
                    xmlTableRow.appendChild(xmlTableColumn);
                }

            }
        }

        return xmlTable;

    }

    /**
     * The constructor also uses this id, lowercased, to name the wrapper element.
     */
    public String getReportTypeId() {
        return STATUS_REPORT_TYPE;
    }

}
