/*
 * Builds an XML policy report as a DOM tree, entirely inside the constructor, from a list of
 * domains and a list of MIB OIDs. For each domain it adds a domain_component element, then walks
 * the OIDs in list order and resolves each one to a MIB node at that domain's MIB version. It adds
 * a policy_data_entry for each node that passes the filters. Values, finality, inheritance flags,
 * restrictions and tables all come from one OverriddenPolicies instance that every helper shares.
 * The restriction elements are built from each leaf's default value, while validity and displayed
 * values use the domain's overridden restriction.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpTimeticks;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspm.policy.ValueCheckResult;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.policy.OverriddenPolicies;
import com.telteno.fspms.api.policy.Policies;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * The finished document stays in the inherited domDocument, nested as report, then one element
 * named from getReportTypeId, then one domain_component per domain.
 */
final class PolicyReport extends Report {
    private static final String XML_ELEMENT_REPORT = "report";

    private static final String XML_ATTRIBUTE_CREATION_TIME = "time";

    private static final String XML_ATTRIBUTE_INHERITANCE_INFO = "inheritance_info";

    private static final String XML_ELEMENT_DOMAIN_COMPONENT = "domain_component";

    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH = "path";

    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST = "host";

    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_DOMAIN = "domain";

    private static final String XML_ATTRIBUTE_INFO_STRING = "info";

    private static final String XML_ELEMENT_POLICY_DATA_ENTRY = "policy_data_entry";

    private static final String XML_ATTRIBUTE_OID = "oid";

    /**
     * Holds the string produced by getIndent for the entry's OID.
     */
    private static final String XML_ATTRIBUTE_INDENT = "indent";

    private static final String XML_ELEMENT_INHERITED = "inherited";

    private static final String XML_ELEMENT_POLICY_LABEL = "policy_label";

    private static final String XML_ELEMENT_POLICY_DATA_TYPE = "policy_data_type";

    private static final String XML_ELEMENT_RESTRICTION = "restrictions";

    private static final String XML_ELEMENT_ACCESS_RESTRICTION = "access_restrictions";

    /**
     * XML_ELEMENT_FINAL and XML_ELEMENT_TABLE_FINAL share the name "final", so leaf and table
     * access restrictions render the same way.
     */
    private static final String XML_ELEMENT_FINAL = "final";

    private static final String XML_ELEMENT_TABLE_FINAL = "final";

    private static final String XML_ELEMENT_VALUE_RESTRICTION = "value_restrictions";

    private static final String XML_ELEMENT_RANGE = "range";

    private static final String XML_ELEMENT_LOW = "low";

    private static final String XML_ELEMENT_HIGH = "high";

    private static final String XML_ELEMENT_CHOICE = "choice";

    private static final String XML_ELEMENT_TABLE = "table";

    private static final String XML_ELEMENT_TABLE_ROW = "table_row";

    private static final String XML_ELEMENT_TABLE_COLUMN = "table_column";

    private static final String XML_ATTRIBUTE_TABLE_COLUMN = "name";

    /**
     * Added to a table element only when it ended up with no rows.
     */
    private static final String XML_ELEMENT_EMPTY = "empty";

    /**
     * Marker child added to a value whose check result is anything other than VALID_VALUE.
     */
    private static final String XML_ELEMENT_INVALID = "invalid";

    /**
     * Read only in the constructor, where it yields overriddenPolicies.
     */
    private Policies policies;

    /**
     * Source of every per-domain value, final flag, inheritance flag, restriction and table this
     * report reads.
     */
    private OverriddenPolicies overriddenPolicies;

    /**
     * Replacing the Policies after construction does not change the report, because
     * overriddenPolicies and the whole DOM are already built by then.
     */
    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    /**
     * Does all the work. The observer gets one progress message per domain, and checkCanceled is
     * called before each domain and before each OID.
     */
    PolicyReport(FspmcApi fspmc, ReportGeneration generation,
            ReportGenerationObserver observer, Properties reportConfig,
            boolean recursive, List<Domain> domains, List<String> oids) {
        super(fspmc, generation, reportConfig, recursive, domains, oids);
        // Must run before the next statement, which reads the policies field.
        setPolicies(fspmc.getBeanFactory().getBean(Policies.class));
        overriddenPolicies = policies
                .getOverriddenPolicies(new String[] {});

        // -----------------------------------------------------------------------
        // Construct root element
        // -----------------------------------------------------------------------
        Element rootReportElement = domDocument
                .createElement(XML_ELEMENT_REPORT);
        // Uses the FULL date and time styles in the JVM default locale, applied to the creation
        // time in milliseconds.
        rootReportElement
                .setAttribute(
                        XML_ATTRIBUTE_CREATION_TIME,
                        DateFormat.getDateTimeInstance(DateFormat.FULL,
                                DateFormat.FULL).format(
                                new Date(getCreationTime())));
        domDocument.appendChild(rootReportElement);

        // parseBoolean gives false when the property is missing or is anything but "true" (case
        // ignored), so inheritance markers are off by default.
        boolean inheritanceInfo = Boolean.parseBoolean(reportConfig
                .getProperty("inheritance"));

        // -----------------------------------------------------------------------
        // Construct report type specific element
        // -----------------------------------------------------------------------
        Element reportTypeElement = domDocument
                .createElement(StringUtils.toLowerCase(getReportTypeId()));
        // The raw property string is copied as it is, while the rendering decisions below use the
        // parsed boolean.
        reportTypeElement.setAttribute(XML_ATTRIBUTE_INHERITANCE_INFO,
                reportConfig.getProperty("inheritance"));
        rootReportElement.appendChild(reportTypeElement);

        // -------------------------------------------------------------------
        // Process the domain components
        // -------------------------------------------------------------------
        for (Domain domain : domains) {
            generation.checkCanceled();
            observer.reportGenerationProgressed(ResourceUtils
                    .getResourceString("progressLabel"));

            // Create domain component xml-element
            Element xmlDomainComponent = getXMLDomainComponent(domain);
            // Appended before its entries exist; all later entries for this domain are added to
            // this same element.
            reportTypeElement.appendChild(xmlDomainComponent);

            // An index loop rather than a for-each, because the skip branches below move j forward
            // past sub-OIDs.
            for (int j = 0; j < oids.size(); j++) {
                generation.checkCanceled();

                String oid = (String) oids.get(j);
                MIB mib = fspmc.getMibManager().getMib(oid);
                // An OID with no MIB is dropped on its own, and its sub-OIDs are still processed
                // one by one.
                if (mib == null) {
                    continue;
                }

                // Get MIB version for this domain
                int mibVersion = fspmc.getStatusManager()
                        .getDomainMibVersion(mib, domain);
                MIBNode mibElement = mib.getNode(oid, mibVersion);
                // A node missing at this version is skipped alone; its sub-OIDs are not stepped
                // over.
                if (null == mibElement) {
                    continue;
                }

                // Skip direct children of a MIB product, except ids 1 and 3,
                // together with their sub-OIDs
                MIBNode parent = mibElement.getParent();
                if (parent != null && parent instanceof MIBProduct
                        && mibElement.getId() != 1 && mibElement.getId() != 3) {
                    // Steps past every following OID that starts with this OID and a dot. The
                    // final j-- undoes one step because the for loop increments again, so the next
                    // pass starts at the first unrelated OID. This needs sub-OIDs to come right
                    // after their parent in the list.
                    j++;
                    while (j < oids.size()
                            && ((String) oids.get(j)).startsWith(oid + ".")) {
                        j++;
                    }
                    j--;
                    continue;
                }

                // Invisible nodes are skipped together with their sub-OIDs, using the same j
                // stepping as above. Example: with oids [a, a.1, a.2, b] and a invisible at j=0, j
                // moves to 1, 2, then 3, where "b" fails startsWith("a."). It then drops back to
                // 2, and the loop increment makes the next pass handle b.
                if (!mibElement.isVisible()) {
                    j++;
                    while (j < oids.size()
                            && ((String) oids.get(j)).startsWith(oid + ".")) {
                        j++;
                    }
                    j--;
                    continue;
                }

                // Table columns are not printed as separate entries
                if (parent != null && !(parent instanceof MIBTableEntry)
                        && !(parent instanceof MIBTable)) {

                    // Reached only when the parent exists and is neither a table nor a table
                    // entry, so nodes without a parent and column leaves get no entry. Nodes that
                    // are neither leaves nor tables still get an entry holding only a label.
                    Element xmlPolicyDataEntry = domDocument
                            .createElement(XML_ELEMENT_POLICY_DATA_ENTRY);
                    xmlPolicyDataEntry.setAttribute(XML_ATTRIBUTE_OID, oid);
                    xmlPolicyDataEntry.setAttribute(XML_ATTRIBUTE_INDENT,
                            getIndent(oid));
                    xmlDomainComponent.appendChild(xmlPolicyDataEntry);

                    xmlPolicyDataEntry.appendChild(getXMLPolicyDataLabel(
                            mibElement.getName()));

                    if (mibElement instanceof MIBLeaf
                            || mibElement instanceof MIBTable) {
                        // The inherited marker is added only when both the value and the final
                        // flag are inherited for this domain.
                        if (inheritanceInfo
                                && !isValueOrFinalOverridden(domain, mibElement)) {
                            xmlPolicyDataEntry
                                    .appendChild(domDocument
                                            .createElement(XML_ELEMENT_INHERITED));
                        }

                        if (mibElement instanceof MIBLeaf) {
                            MIBLeaf mibLeaf = (MIBLeaf) mibElement;

                            //For MIBLeaf normal value handling
                            boolean isFinal = overriddenPolicies.isFinal(
                                    domain, mibLeaf);

                            String leafValue = overriddenPolicies
                                    .getLeafSetting(domain, mibLeaf);
                            // With no setting, the entry keeps only its label and any inherited
                            // marker; no value, validity or restriction is written.
                            if (leafValue != null) {
                                Element xmlPolicyDataType = domDocument
                                        .createElement(XML_ELEMENT_POLICY_DATA_TYPE);
                                xmlPolicyDataEntry
                                        .appendChild(xmlPolicyDataType);

                                // For leaves the invalid marker goes into policy_data_type before
                                // the value element.
                                if (!isValid(domain, mibLeaf, leafValue,
                                        mibVersion)) {
                                    xmlPolicyDataType
                                            .appendChild(domDocument
                                                    .createElement(XML_ELEMENT_INVALID));
                                }

                                // The element name comes from getElementName, and the text is the
                                // value as rendered under the domain's overridden restriction,
                                // with null turned into an empty string.
                                xmlPolicyDataType
                                        .appendChild(getXMLPolicyDataType(
                                                getElementName(mibLeaf),
                                                StringUtils.normalizeNullToEmpty(
                                                        getValueVisualRepresentation(
                                                        domain, mibLeaf,
                                                        leafValue, mibVersion))));

                                // This is null when the leaf is not final and its default value
                                // carries neither a range nor a choice.
                                Element xmlRestriction = getXMLRestriction(
                                        mibLeaf, isFinal);
                                if (xmlRestriction != null) {
                                    xmlPolicyDataEntry.appendChild(xmlRestriction);
                                }
                            }
                        } else if (mibElement instanceof MIBTable) {
                            MIBTable mibTable =
                                (MIBTable) mibElement;
                            boolean isFinal = overriddenPolicies.isFinal(
                                    domain, mibTable);

                            // Built here rather than through getXMLRestriction, which takes a
                            // leaf, so a table entry only ever gets the access restriction and
                            // never value restrictions.
                            if (isFinal) {
                                Element xmlAccessRestriction = domDocument
                                        .createElement(XML_ELEMENT_ACCESS_RESTRICTION);
                                xmlAccessRestriction
                                        .appendChild(domDocument
                                                .createElement(XML_ELEMENT_TABLE_FINAL));

                                Element xmlRestriction = domDocument
                                        .createElement(XML_ELEMENT_RESTRICTION);
                                xmlRestriction.appendChild(xmlAccessRestriction);
                                xmlPolicyDataEntry.appendChild(xmlRestriction);
                            }

                            // The table may be null; getXMLTable then returns a table holding only
                            // the empty marker.
                            PolicyTable table = overriddenPolicies.getTable(
                                    domain, mibTable, mibVersion);

                            // The inheritance flag is parsed again from the config and has the
                            // same value as inheritanceInfo.
                            Element xmlTable = getXMLTable(domain,
                                    mibTable, table, mibVersion,
                                    Boolean.parseBoolean(reportConfig.getProperty("inheritance")));
                            if (xmlTable != null) {
                                Element xmlPolicyDataType = domDocument
                                        .createElement(XML_ELEMENT_POLICY_DATA_TYPE);
                                xmlPolicyDataEntry
                                        .appendChild(xmlPolicyDataType);
                                xmlPolicyDataType.appendChild(xmlTable);
                            }
                        }
                    } // end of MIBNode type check
                }
            } // end of for loop
        } // end of domain enumeration
    }

    /**
     * Looks up the restriction that applies to this leaf in this domain at this MIB version, and
     * lets PolicyUtils render the value with it.
     */
    private String getValueVisualRepresentation(Domain domainComponent,
            MIBLeaf mibLeaf, String leafValue, int mibVersion) {
        final PolicyRestriction restriction = overriddenPolicies
                .getRestriction(domainComponent, mibLeaf, mibVersion);
        return PolicyUtils.getValueVisualRepresentation(mibLeaf, leafValue,
                restriction);
    }

    /**
     * Returns false only when both the value and the final flag are inherited; if either one is
     * set on the domain itself, it returns true.
     */
    private boolean isValueOrFinalOverridden(Domain domain, MIBNode mibNode) {
        if ((overriddenPolicies.isValueInherited(domain, mibNode))
                && (overriddenPolicies.isFinalInherited(domain, mibNode))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the value against the domain's restriction together with the leaf's finality in that
     * domain.
     */
    private boolean isValid(Domain domain, MIBLeaf mibNode, String value,
            int mibVersion) {
        boolean finalValue = overriddenPolicies.isFinal(domain,
                mibNode);
        PolicyRestriction restriction = overriddenPolicies.getRestriction(
                domain, mibNode, mibVersion);
        final ValueCheckResult checkResult = PolicyUtils
                .checkValueAndRestrictions(mibNode, value, restriction,
                        finalValue);
        return (checkResult == ValueCheckResult.VALID_VALUE);
    }

    // Calculates the indent depth based on the number of OID components
    private String getIndent(String oid) {
        // Example: "1.2.3.4.5.6.7.8.9" has 9 components, giving (9 - 8) * 16 = "16". Each further
        // component adds 16, and OIDs with fewer than 8 components give a negative value.
        final StringTokenizer st = new StringTokenizer(oid, ".");

        return ((st.countTokens() - 8) * 16) + "";
    }

    private Element getXMLPolicyDataLabel(String label) {
        Element xmlPolicyDataLabel = domDocument
                .createElement(XML_ELEMENT_POLICY_LABEL);
        // The label goes in as a text node, so it is kept as character data rather than parsed as
        // markup.
        xmlPolicyDataLabel.appendChild(domDocument.createTextNode(label));
        return xmlPolicyDataLabel;
    }

    private Element getXMLPolicyDataType(String type, String value) {
        // The type string is used directly as an element name, so it must be a valid XML name or
        // createElement throws a DOMException.
        Element xmlPolicyDataType = domDocument.createElement(type);
        xmlPolicyDataType
                .appendChild(domDocument.createTextNode(value != null ? value
                        : ""));
        return xmlPolicyDataType;
    }

    private String getDomainPath(Domain domainComponent) {
        String path = "";
        // Walks the ancestors only, so the domain itself is not part of its path. Example: for C
        // under B under A, the loop builds "/B" and then "/A/B", which becomes "A/B" below.
        for (Domain parent = domainComponent.getParent(); parent != null; parent = parent
                .getParent()) {
            path = '/' + parent.toString() + path;
        }
        // Strips the leading slash; a domain without a parent gets an empty path.
        if (path.length() > 0) {
            path = path.substring(1);
        }
        return path;
    }

    private Element getXMLDomainComponent(Domain domain) {
        Element xmlDomainComponent = domDocument
                .createElement(XML_ELEMENT_DOMAIN_COMPONENT);
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH,
                getDomainPath(domain));
        // Hosts get a host attribute and an info attribute; any other domain gets only the domain
        // attribute, next to path.
        if (domain instanceof Host) {
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST,
                    domain.toString());

            // Status info for host
            String infoString = ResourceUtils.getResourceString("policyNotInUse");

            // When the node does not resolve for this domain, the host-side counter stays null and
            // the default text is kept.
            MIBNode node = getMibNodeForDomain("1.3.6.1.4.1.2213.11.2.14.5",
                    domain);
            String policyCounterOnServer = domain.getPolicyCounter();
            String policyCounterOnHost = null;
            if (node != null) {
                policyCounterOnHost = domain.getStatusInfo(node.getOid());
            }

            // Both counters must exist and be equal as strings.
            if (policyCounterOnServer != null && policyCounterOnHost != null
                    && policyCounterOnHost.equals(policyCounterOnServer)) {
                infoString = ResourceUtils.getResourceString("policyInUse");
            }

            node = getMibNodeForDomain("1.3.6.1.4.1.2213.11.2.14.7", domain);
            String timeString = null;
            if (node != null) {
                timeString = domain.getStatusInfo(node.getOid());
            }

            // The status text is taken as seconds and multiplied by 1000 for Date. For example,
            // "60" becomes 60000 ms. Text that does not parse as a long leaves the info without
            // the received part.
            if (timeString != null) {
                try {
                    infoString += ", "
                            + ResourceUtils.getResourceString("policyReceived")
                            + ": "
                            + Report.DATE_TIME_FORMAT
                                    .format(new Date(
                                            Long.parseLong(timeString) * 1000));
                } catch (NumberFormatException ex) {
                }
            }
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_INFO_STRING,
                    infoString);
        } else {
            xmlDomainComponent.setAttribute(
                    XML_ATTRIBUTE_DOMAIN_COMPONENT_DOMAIN, domain.toString());
        }

        return xmlDomainComponent;
    }

    private Element getXMLTable(Domain domain, MIBTable mibTable,
            PolicyTable table, int mibVersion, boolean inheritanceInfo) {
        String value;
        PolicyTableRow tableRow;
        Element xmlTableColumn;
        Element xmlTableRow;
        Element xmlTable = domDocument.createElement(XML_ELEMENT_TABLE);

        // A null table and a table with no rows both end up as a table element holding only an
        // empty marker.
        if (table != null) {
            for (PolicyTableRow row : table.getRows()) {
                tableRow = row;
                xmlTableRow = domDocument.createElement(XML_ELEMENT_TABLE_ROW);
                xmlTable.appendChild(xmlTableRow);

                if (inheritanceInfo && tableRow.isInherited()) {
                    xmlTableRow.appendChild(domDocument.createElement(XML_ELEMENT_INHERITED));
                }

                // The column count comes from the MIB at this version, so each row must hold at
                // least that many values, or get(i) throws.
                int tableColumns = mibTable.getColumnCount(mibVersion);

                for (int i = 0; i < tableColumns; i++) {
                    // Null cells become an empty string before rendering and validation, so it is
                    // the empty string that gets checked.
                    value = StringUtils.normalizeNullToEmpty((String) tableRow.getValues().get(i));
                    MIBLeaf columnMibNode = mibTable.getColumnNode(i, mibVersion);

                    xmlTableColumn = domDocument
                            .createElement(XML_ELEMENT_TABLE_COLUMN);
                    xmlTableColumn.setAttribute(
                            XML_ATTRIBUTE_TABLE_COLUMN,
                            columnMibNode.getName());

                    Element xmlPolicyDataType = domDocument
                            .createElement(XML_ELEMENT_POLICY_DATA_TYPE);

                    xmlPolicyDataType.appendChild(
                            getXMLPolicyDataType(
                                    getElementName(columnMibNode), StringUtils.normalizeNullToEmpty(
                                            getValueVisualRepresentation(
                                            domain, columnMibNode, value, mibVersion))));
                    // For columns the invalid marker is appended after the value element inside
                    // policy_data_type.
                    if (!isValid(domain, columnMibNode, value, mibVersion)) {
                        xmlPolicyDataType.appendChild(domDocument
                                .createElement(XML_ELEMENT_INVALID));
                    }

                    xmlTableColumn.appendChild(xmlPolicyDataType);

                    // Columns are always passed false, so they can carry value restrictions from
                    // their default value but never the final marker.
                    Element xmlRestriction = getXMLRestriction(columnMibNode, false);
                    if (xmlRestriction != null) {
                        xmlTableColumn.appendChild(xmlRestriction);
                    }

                    xmlTableRow.appendChild(xmlTableColumn);
                }
            }
        }

        // Any row adds a child, so the empty marker appears only when there are no rows.
        if (!xmlTable.hasChildNodes()) {
            xmlTable.appendChild(domDocument.createElement(XML_ELEMENT_EMPTY));
        }

        return xmlTable;
    }

    /**
     * Restrictions come from the leaf's MIB default value, not from overriddenPolicies; the domain
     * plays a part only through the isFinal argument.
     */
    private Element getXMLRestriction(MIBLeaf mibElement, boolean isFinal) {
        PolicyRestriction restriction = null;
        SnmpVar defaultValue = mibElement.getDefVal();
        // Without a default value there is no value restriction, and only the final marker can be
        // emitted.
        if (defaultValue != null) {
            restriction = defaultValue.getPolicyRestriction();
        }
        Element xmlRestriction = domDocument
                .createElement(XML_ELEMENT_RESTRICTION);

        // Tag access restriction final element if tag is final
        if (isFinal) {
            Element xmlAccessRestriction = domDocument
                    .createElement(XML_ELEMENT_ACCESS_RESTRICTION);
            xmlRestriction.appendChild(xmlAccessRestriction);
            xmlAccessRestriction.appendChild(domDocument
                    .createElement(XML_ELEMENT_FINAL));
        }

        if (restriction != null) {
            if (restriction instanceof PolicyRange) {
                Element xmlValueRestriction = domDocument
                        .createElement(XML_ELEMENT_VALUE_RESTRICTION);
                xmlRestriction.appendChild(xmlValueRestriction);
                Element xmlRangeRestriction = domDocument
                        .createElement(XML_ELEMENT_RANGE);
                xmlValueRestriction.appendChild(xmlRangeRestriction);

                // Type 5 values are formatted as time ticks
                Element xmlRangeRestrictionLow = domDocument
                        .createElement(XML_ELEMENT_LOW);
                // For type 5 the long bounds are rendered by SnmpTimeticks.toString; other types
                // use the bound strings directly, with a null bound written as empty text.
                if (mibElement.getType() == 5) {
                    xmlRangeRestrictionLow.appendChild(domDocument
                            .createTextNode(SnmpTimeticks.toString(((PolicyRange) restriction)
                                    .getLongLower())));
                } else {
                    xmlRangeRestrictionLow.appendChild(domDocument
                            .createTextNode(((PolicyRange) restriction)
                                    .getLower() != null ? ((PolicyRange) restriction).getLower() : ""));
                }
                xmlRangeRestriction.appendChild(xmlRangeRestrictionLow);

                Element xmlRangeRestrictionHigh = domDocument
                        .createElement(XML_ELEMENT_HIGH);
                if (mibElement.getType() == 5) {
                    xmlRangeRestrictionHigh.appendChild(domDocument
                            .createTextNode(SnmpTimeticks.toString(((PolicyRange) restriction)
                                    .getLongHigher())));
                } else {
                    xmlRangeRestrictionHigh.appendChild(domDocument
                            .createTextNode(((PolicyRange) restriction)
                                    .getHigher() != null ? ((PolicyRange) restriction).getHigher() : ""));
                }
                xmlRangeRestriction.appendChild(xmlRangeRestrictionHigh);
            } else if (restriction instanceof PolicyChoice && mibElement!=null) {
                Element xmlValueRestriction = domDocument
                        .createElement(XML_ELEMENT_VALUE_RESTRICTION);
                xmlRestriction.appendChild(xmlValueRestriction);
                // Adds one choice element per enumerated value, each wrapping a policy_data_type
                // whose child is named like the leaf's value element, so choices are marked up the
                // same way as values.
                for (final Enumeration choices = ((PolicyChoice) restriction).choices(); choices
                        .hasMoreElements();) {
                    SnmpVar choice = (SnmpVar) choices.nextElement();

                    Element xmlChoiceRestriction = domDocument
                            .createElement(XML_ELEMENT_CHOICE);
                    xmlValueRestriction.appendChild(xmlChoiceRestriction);

                    Element xmlChoiceDataType = domDocument
                            .createElement(XML_ELEMENT_POLICY_DATA_TYPE);
                    xmlChoiceRestriction.appendChild(xmlChoiceDataType);

                    Element xmlChoiceDataValue = domDocument
                            .createElement(getElementName(mibElement));
                    xmlChoiceDataValue.appendChild(domDocument
                            .createTextNode(choice.toString()));
                    xmlChoiceDataType.appendChild(xmlChoiceDataValue);
                }
            }
        }

        // Returns null instead of an empty restrictions element, so callers can skip appending it.
        if (!xmlRestriction.hasChildNodes()) {
            xmlRestriction = null;
        }

        return xmlRestriction;
    }

    @Override
    public String getReportTypeId() {
        return "Policy";
    }
}
