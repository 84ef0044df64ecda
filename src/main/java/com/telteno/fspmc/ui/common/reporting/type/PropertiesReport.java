/*
 * Builds the whole DOM of a properties report in its constructor. It reads four include flags from
 * the report configuration and writes a root element stamped with the creation time. Under it goes
 * one element per applicable domain. Hosts get up to four property groups (identity, platform,
 * misc, polling), depending on the flags; other domains only get their comment, and only when misc
 * is selected. The private getXml* helpers each wrap one value in a property_data_type element,
 * and fall back to an empty child element when the value is missing, blank or not a number.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspm.platform.Platform;
import com.telteno.fspm.platform.PlatformArchitecture;
import com.telteno.fspm.platform.PlatformType;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

final class PropertiesReport extends Report {

    private static final String XML_ELEMENT_REPORT = "report";
    private static final String XML_ATTRIBUTE_CREATION_TIME = "time";
    private static final String XML_ATTRIBUTE_PROPERTY_SETS = "property_sets";
    private static final String XML_ELEMENT_DOMAIN_COMPONENT = "domain_component";
    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH = "path";
    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST = "host";
    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_DOMAIN = "domain";
    private static final String XML_ELEMENT_PROPERTY_DATA_TYPE = "property_data_type";
    private static final String XML_ELEMENT_IDENTITY_PROPERTIES = "identity_properties";
    private static final String XML_ELEMENT_IDENTITY = "identity";
    private static final String XML_ELEMENT_WINS_NAME = "wins_name";
    private static final String XML_ELEMENT_DNS_NAME = "dns_names";
    private static final String XML_ELEMENT_IPADDRESS = "ip_addresses";
    private static final String XML_ELEMENT_PLATFORM = "platform_properties";
    private static final String XML_ELEMENT_OS_NAME = "os_name";
    private static final String XML_ELEMENT_OS_VERSION = "os_version";
    private static final String XML_ELEMENT_OS_TYPE = "os_type";
    private static final String XML_ELEMENT_OS_ARCH = "os_arch";
    private static final String XML_ELEMENT_MISC = "misc_properties";
    private static final String XML_ELEMENT_ALIAS = "alias";
    private static final String XML_ELEMENT_COMMENT = "comment";
    private static final String XML_ELEMENT_POLLING = "polling_properties";
    private static final String XML_ELEMENT_STATUS_POLL = "status_poll";
    private static final String XML_ATTRIBUTE_STATUS_POLL_TIMESTAMP = "status_poll_time_stamp";
    private static final String XML_ELEMENT_POLICY_POLL = "policy_fetch";
    private static final String XML_ATTRIBUTE_POLICY_POLL_TIMESTAMP = "policy_fetch_time_stamp";
    private static final String XML_ELEMENT_FSMA_START = "fsma_start";
    private static final String XML_ATTRIBUTE_FSMA_START_TIMESTAMP = "fsma_start_time_stamp";
    /**
     * Configuration keys for the four flags, looked up as the panel's check box labels, which the
     * panel also uses as keys in its configuration. The panel never creates check box 3, so
     * propertiesCB4 is the fourth entry. The constructor reads them by position: 0 identities, 1
     * platform, 2 misc, 3 polling.
     */
    static List<String> PROPERTIES_NAMES =
            Arrays.asList(
                    ResourceUtils.getResourceString(PropertiesReportTypePanel.class, "propertiesCB0"),
                    ResourceUtils.getResourceString(PropertiesReportTypePanel.class, "propertiesCB1"),
                    ResourceUtils.getResourceString(PropertiesReportTypePanel.class, "propertiesCB2"),
                    ResourceUtils.getResourceString(PropertiesReportTypePanel.class, "propertiesCB4"));

    /**
     * All report content is produced here, appended to domDocument, a field of Report. Domains are
     * written in the order of applicableDomains.
     */
    PropertiesReport(
            final FspmcApi fspmc,
            final ReportGeneration reportGeneration,
            final ReportGenerationObserver progressObserver,
            final Properties reportConfig,
            final boolean asTable,
            final List<Domain> applicableDomains,
            final List<String> applicableMibNodes) {
        super(fspmc, reportGeneration, reportConfig, asTable, applicableDomains, applicableMibNodes);

        // A key missing from reportConfig makes parseBoolean return false, so an absent flag
        // leaves that group out.
        final boolean includeIdentitiesProperties = Boolean.parseBoolean(reportConfig.getProperty(PROPERTIES_NAMES.get(0)));
        final boolean includePlatformProperties = Boolean.parseBoolean(reportConfig.getProperty(PROPERTIES_NAMES.get(1)));
        final boolean includeMiscProperties = Boolean.parseBoolean(reportConfig.getProperty(PROPERTIES_NAMES.get(2)));
        final boolean includePollingProperties = Boolean.parseBoolean(reportConfig.getProperty(PROPERTIES_NAMES.get(3)));

        // When no group is selected, an error message is shown and the generation is cancelled.
        if (!includeIdentitiesProperties && !includePlatformProperties
                && !includeMiscProperties && !includePollingProperties) {
            fspmc.getGuiManager().showErrorMessage(
                    ResourceUtils.getResourceString("noPropertiesSelected"));
            reportGeneration.cancel();
        }

        final Element rootReportElement = domDocument.createElement(XML_ELEMENT_REPORT);
        // Uses the FULL date and time style of the default locale, applied to the creation time in
        // milliseconds.
        rootReportElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.FULL).format(new Date(getCreationTime())));

        domDocument.appendChild(rootReportElement);

        // The element is named after the lowercased report type id, so with getReportTypeId below
        // it is "properties".
        final Element reportTypeElement = domDocument.createElement(StringUtils.toLowerCase(getReportTypeId()));

        // Holds the names of the selected groups, comma separated in fixed order; with only
        // identities and polling selected it becomes "identities,polling".
        final StringBuilder propertySets = new StringBuilder();
        addPropertySet(propertySets, includeIdentitiesProperties, "identities");
        addPropertySet(propertySets, includePlatformProperties, "platform");
        addPropertySet(propertySets, includeMiscProperties, "misc");
        addPropertySet(propertySets, includePollingProperties, "polling");
        reportTypeElement.setAttribute(XML_ATTRIBUTE_PROPERTY_SETS, propertySets.toString());

        rootReportElement.appendChild(reportTypeElement);

        for (final Domain domain : applicableDomains) {
            // Cancellation is checked before each domain and between property groups, so a cancel
            // request stops generation at the next group boundary.
            reportGeneration.checkCanceled();
            progressObserver.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));

            final Element domainElement = domDocument.createElement(XML_ELEMENT_DOMAIN_COMPONENT);
            // The path lists only the ancestors, not the domain itself; see getDomainPath.
            domainElement.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH, getDomainPath(domain));

            if (domain instanceof Host) {
                final Host host = (Host) domain;

                domainElement.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST, host.toString());

                reportGeneration.checkCanceled();

                // Identity group children, in order: host identity, WINS name, DNS names, IP
                // addresses, each in its own property_data_type wrapper.
                if (includeIdentitiesProperties) {
                    final Element xmlPropertyType = domDocument.createElement(XML_ELEMENT_IDENTITY_PROPERTIES);
                    domainElement.appendChild(xmlPropertyType);

                    xmlPropertyType.appendChild(getXmlIdentity(host, XML_ELEMENT_IDENTITY));

                    Element xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
                    // The WINS value goes in exactly as read from the host status info: it is not
                    // trimmed, and null gives an empty wins_name element.
                    xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_WINS_NAME,
                            host.getStatusInfo("1.3.6.1.4.1.2213.11.2.90.6")));
                    xmlPropertyType.appendChild(xmlPropertyDataType);

                    xmlPropertyType.appendChild(getXmlDnsNames(host, XML_ELEMENT_DNS_NAME));

                    xmlPropertyType.appendChild(getXmlIpAddresses(host, XML_ELEMENT_IPADDRESS));
                }

                reportGeneration.checkCanceled();

                if (includePlatformProperties) {
                    final Element xmlPropertyType = domDocument.createElement(XML_ELEMENT_PLATFORM);
                    domainElement.appendChild(xmlPropertyType);

                    Element xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
                    // The four platform values are read up front, and each is then written in its
                    // own property_data_type wrapper: name, version, type, architecture.
                    final Platform platform = host.getPlatform();
                    final String platformVersion = platform.getVersion();
                    final PlatformType platformType = platform.getType();
                    final PlatformArchitecture platformArchitecture = platform.getArchitecture();
                    final String platformName = platform.toString();

                    xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_OS_NAME, platformName));
                    xmlPropertyType.appendChild(xmlPropertyDataType);

                    xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
                    xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_OS_VERSION, platformVersion));
                    xmlPropertyType.appendChild(xmlPropertyDataType);

                    xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
                    xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_OS_TYPE, platformType.toString()));
                    xmlPropertyType.appendChild(xmlPropertyDataType);

                    xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
                    xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_OS_ARCH, platformArchitecture.toString()));
                    xmlPropertyType.appendChild(xmlPropertyDataType);
                }

                reportGeneration.checkCanceled();

                if (includeMiscProperties) {
                    final Element xmlPropertyType = domDocument.createElement(XML_ELEMENT_MISC);
                    domainElement.appendChild(xmlPropertyType);

                    // Alias is only written for hosts; the comment is written for both hosts and
                    // plain domains.
                    xmlPropertyType.appendChild(getXMLAlias(host));
                    xmlPropertyType.appendChild(getXMLComment(domain));
                }

                reportGeneration.checkCanceled();

                if (includePollingProperties) {
                    final Element xmlPropertyType = domDocument.createElement(XML_ELEMENT_POLLING);
                    domainElement.appendChild(xmlPropertyType);

                    // Polling children, in order: policy fetch time, last connection (status poll)
                    // time, FSMA start time.
                    xmlPropertyType.appendChild(getXMLPolicyPoll(domain));
                    xmlPropertyType.appendChild(getXMLLastConnectionTime(domain));
                    xmlPropertyType.appendChild(getXmlFsmaStart(domain));
                }

                reportGeneration.checkCanceled();
            } else {
                reportGeneration.checkCanceled();

                // Non-host domains get a domain attribute instead of host, and no identity,
                // platform or polling groups.
                domainElement.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_DOMAIN, domain.toString());

                if (includeMiscProperties) {
                    final Element xmlPropertyType = domDocument.createElement(XML_ELEMENT_MISC);
                    domainElement.appendChild(xmlPropertyType);

                    xmlPropertyType.appendChild(getXMLComment(domain));
                }
            }
            reportTypeElement.appendChild(domainElement);
        }
    }

    /**
     * Appends propertySet only when include is true, putting a comma before it unless the builder
     * is still empty, so there is never a leading or trailing comma.
     */
    private void addPropertySet(final StringBuilder propertySets, final boolean include, final String propertySet) {
        if (include) {
            if (propertySets.length() > 0) {
                propertySets.append(',');
            }
            propertySets.append(propertySet);
        }
    }

    /**
     * Walks up the parent chain, prepending "/" plus each ancestor's name, then drops the leading
     * slash. Example: for C under B under A, it builds "/B", then "/A/B", and returns "A/B". A
     * domain without a parent returns "".
     */
    private String getDomainPath(final Domain domainComponent) {
        String path = "";

        Domain parent = domainComponent.getParent();

        while (parent != null) {
            path = '/' + parent.toString() + path;
            parent = parent.getParent();
        }

        if (path.length() > 0) {
            path = path.substring(1);
        }

        return path;
    }

    /**
     * Writes the policy fetch time from the domain's status info. The MIB node is looked up first,
     * and its OID is what gets read. When the node is null, the value is null, or it is not a
     * whole number, an empty policy_fetch element is written instead.
     */
    private Element getXMLPolicyPoll(final Domain domain) {
        final Element xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
        final MIBNode node = getMibNodeForDomain("1.3.6.1.4.1.2213.11.2.14.7", domain);

        String timeString = null;

        if (node != null) {
            timeString = domain.getStatusInfo(node.getOid());
        }

        if (timeString != null) {
            try {
                // The status value is in seconds.
                final long t = Long.parseLong(timeString) * 1000L;

                // The text is the formatted date and the attribute holds the raw milliseconds; for
                // example "1500" seconds gives 1500000 in the attribute.
                xmlPropertyDataType.appendChild(getXMLPropertyDataType(XML_ELEMENT_POLICY_POLL,
                        Report.DATE_TIME_FORMAT.format(new Date(t)), XML_ATTRIBUTE_POLICY_POLL_TIMESTAMP, Long.toString(t)));
                return xmlPropertyDataType;
            } catch (final java.lang.NumberFormatException ex) {
            }
        }
        // Reached when no node, no value or a NumberFormatException occurred; the element carries
        // neither text nor timestamp attribute.
        xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_POLICY_POLL));
        return xmlPropertyDataType;
    }

    /**
     * The last connection time goes straight into new Date, so it is taken as milliseconds, unlike
     * the seconds-based values of the other polling helpers. A null value yields an empty
     * status_poll element.
     */
    private Element getXMLLastConnectionTime(final Domain domain) {
        final Element element = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);

        if (domain.getLastConnectionTime() != null) {
            try {
                final long timeString = domain.getLastConnectionTime();

                element.appendChild(getXMLPropertyDataType(XML_ELEMENT_STATUS_POLL,
                        Report.DATE_TIME_FORMAT.format(new Date(timeString)), XML_ATTRIBUTE_STATUS_POLL_TIMESTAMP,
                        Long.toString(timeString)));
                return element;
            } catch (final java.lang.NumberFormatException ex) {
            }
        }
        element.appendChild(getXmlPropertyDataType(XML_ELEMENT_STATUS_POLL));
        return element;
    }

    /**
     * Same pattern as getXMLPolicyPoll: MIB node lookup, status value read by the node's OID,
     * seconds converted to milliseconds, and an empty fsma_start element on any missing or
     * non-numeric value.
     */
    private Element getXmlFsmaStart(final Domain domainComponent) {
        final Element element = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
        final MIBNode node = getMibNodeForDomain("1.3.6.1.4.1.2213.11.2.100", domainComponent);
        String timeString = null;

        if (node != null) {
            timeString = domainComponent.getStatusInfo(node.getOid());
        }
        if (timeString != null) {
            try {
                // The status value is in seconds.
                final long t = Long.parseLong(timeString) * 1000L;

                element.appendChild(getXMLPropertyDataType(XML_ELEMENT_FSMA_START, Report.DATE_TIME_FORMAT.format(new Date(t)),
                        XML_ATTRIBUTE_FSMA_START_TIMESTAMP, Long.toString(t)));
                return element;
            } catch (final java.lang.NumberFormatException ex) {
            }
        }
        element.appendChild(getXmlPropertyDataType(XML_ELEMENT_FSMA_START));
        return element;
    }

    /**
     * Uses the host's name as the alias, trimmed; a null or whitespace-only name gives an empty
     * alias element.
     */
    private Element getXMLAlias(final Host domainComponent) {
        final Element xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);

        final String alias = domainComponent.getName();
        if ((alias != null) && (alias.trim().length() != 0)) {
            xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_ALIAS, alias.trim()));

            return xmlPropertyDataType;
        }
        xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_ALIAS));

        return xmlPropertyDataType;
    }

    /**
     * Writes the trimmed comment, or an empty comment element when it is null or whitespace-only.
     */
    private Element getXMLComment(final Domain domainComponent) {
        final Element xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);

        final String comment = domainComponent.getComment();

        if ((comment != null) && (comment.trim().length() != 0)) {
            xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_COMMENT, comment.trim()));
            return xmlPropertyDataType;
        }
        xmlPropertyDataType.appendChild(getXmlPropertyDataType(XML_ELEMENT_COMMENT));

        return xmlPropertyDataType;
    }

    /**
     * Writes the trimmed host identity under elementName, or an empty element when it is null or
     * blank.
     */
    private Element getXmlIdentity(final Host domainComponent, final String elementName) {
        final Element xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
        final String identity = domainComponent.getHostIdentity();

        if ((identity != null) && (identity.trim().length() != 0)) {
            xmlPropertyDataType.appendChild(getXmlPropertyDataType(elementName, identity.trim()));

            return xmlPropertyDataType;
        }
        xmlPropertyDataType.appendChild(getXmlPropertyDataType(elementName));

        return xmlPropertyDataType;
    }

    /**
     * DNS names come from the host status info at a fixed OID and are written trimmed as a single
     * text value; null or blank gives an empty element.
     */
    private Element getXmlDnsNames(final Host host, final String elementName) {
        final Element xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
        final String dnsNames = host.getStatusInfo("1.3.6.1.4.1.2213.11.2.90.7");

        if ((dnsNames != null) && (dnsNames.trim().length() != 0)) {
            xmlPropertyDataType.appendChild(getXmlPropertyDataType(elementName, dnsNames.trim()));
            return xmlPropertyDataType;
        } else {
            xmlPropertyDataType.appendChild(getXmlPropertyDataType(elementName));
            return xmlPropertyDataType;
        }
    }

    /**
     * IP addresses are read the same way as DNS names, from a different fixed OID, trimmed, with
     * an empty element when null or blank.
     */
    private Element getXmlIpAddresses(final Host host, final String elementName) {
        final Element xmlPropertyDataType = domDocument.createElement(XML_ELEMENT_PROPERTY_DATA_TYPE);
        final String ips = host.getStatusInfo("1.3.6.1.4.1.2213.11.2.90.8");

        if ((ips != null) && (ips.trim().length() != 0)) {
            xmlPropertyDataType.appendChild(getXmlPropertyDataType(elementName, ips.trim()));
            return xmlPropertyDataType;
        } else {
            xmlPropertyDataType.appendChild(getXmlPropertyDataType(elementName));
            return xmlPropertyDataType;
        }
    }

    /**
     * Empty element named type, used as the placeholder for a missing value.
     */
    private Element getXmlPropertyDataType(final String type) {
        return getXMLPropertyDataType(type, null, null, null);
    }

    private Element getXmlPropertyDataType(final String type, final String value) {
        return getXMLPropertyDataType(type, value, null, null);
    }

    /**
     * Creates an element named by type, adds a text node only when value is non-null, and sets
     * attribute attrName only when attr is non-null; attrName is ignored otherwise.
     */
    private Element getXMLPropertyDataType(final String type, final String value, final String attrName, final String attr) {
        final Element xmlPropertyDataType = domDocument.createElement(type);

        if (value != null) {
            xmlPropertyDataType.appendChild(domDocument.createTextNode(value));
        }
        if (attr != null) {
            xmlPropertyDataType.setAttribute(attrName, attr);
        }

        return xmlPropertyDataType;
    }

    @Override
    public String getReportTypeId() {
        // Must match the panel's report type id, and also names the report type element after
        // lowercasing.
        return "Properties";
    }
}
