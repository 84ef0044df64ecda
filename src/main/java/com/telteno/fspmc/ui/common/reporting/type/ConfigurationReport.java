/*
 * Builds an XML DOM report of installed product versions and hotfixes for the selected domain
 * components, writing into the inherited domDocument. The constructor does all the work: it
 * creates the report root and a type element, then handles each domain in turn. A Host gets one
 * entry per selected product, without a count. A composite domain, only when recursive is false,
 * has its whole subtree walked and its hosts tallied per product by version and hotfix set, giving
 * counted entries. getHotfixes reads each host's hotfix status table, getDomainPath builds the
 * path attribute, and getXMLConfigurationDataEntry builds each entry element.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The report class for formulating the configuration report.
 */
final class ConfigurationReport extends Report {

    private static final String XML_ELEMENT_REPORT = "report";

    private static final String XML_ATTRIBUTE_CREATION_TIME = "time";

    private static final String XML_ELEMENT_DOMAINCOMPONENT = "domain_component";

    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTPATH = "path";

    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTHOST = "host";

    private static final String XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN = "domain";

    private static final String XML_ELEMENT_CONFIGURATIONDATAENTRY = "configuration_data_entry";

    private static final String XML_ELEMENT_INSTALLEDPRODUCTDATATYPE = "installed_product";

    private static final String XML_ELEMENT_PRODUCT = "product_name";

    private static final String XML_ELEMENT_VERSION = "version";

    private static final String XML_ELEMENT_HOTFIXES = "hotfixes";
    
    private static final String XML_ELEMENT_COUNT = "count";
	
    /**
     * Checks for cancellation and reports progress before each domain, and checks for cancellation
     * once more after the last domain, so the caller can stop a long walk over many hosts.
     */
    ConfigurationReport(final FspmcApi fspmc, final ReportGeneration generation,
        final ReportGenerationObserver observer, final Properties reportConfig,
            final boolean recursive, final List<Domain> domains, final List<String> oids) {
        super(fspmc, generation, reportConfig, recursive, domains, oids);
        
		final Element xmlReport = domDocument.createElement(XML_ELEMENT_REPORT);
        // The creation time is formatted with the default locale's FULL date and time style, so
        // the attribute text depends on where the console runs.
        xmlReport.setAttribute(XML_ATTRIBUTE_CREATION_TIME, DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.FULL).format(new Date(getCreationTime())));
        domDocument.appendChild(xmlReport);
        
        // The child element is named after the lowercased type id, which gives "configuration".
        final Element xmlType = domDocument.createElement(StringUtils.toLowerCase(getReportTypeId()));
        xmlReport.appendChild(xmlType);

        // Raw list whose elements are cast to MIB below; its order fixes the order of product
        // entries in the composite-domain output.
        final List products = fspmc.getMibManager().getMibs();

        for (int i = 0; i < domains.size(); i++) {
            generation.checkCanceled();
            observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));

            final Domain domainComponent = domains.get(i);
            
            // A directly selected host is listed on its own, with one uncounted entry per product.
            if (domainComponent instanceof Host) {
            			
                final Host host = (Host) domainComponent;
                final Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH,
                    getDomainPath(domainComponent));
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTHOST, domainComponent.toString());

                for (int j = 0; j < products.size(); j++) {
                    final MIBProduct productMibNode = ((MIB) products.get(j)).getCompany().getProduct();
                    final String productOID = productMibNode.getOid();
                    // The version leaf sits at the product OID plus ".2.1", so a product at
                    // "1.2.3" is read from "1.2.3.2.1".
                    final MIBNode versionMibNode = getMibNode(productOID + ".2.1");
                    // A product is reported only if its version node is a leaf and its OID was
                    // among the OIDs selected for this report.
                    if (versionMibNode != null && versionMibNode instanceof MIBLeaf && oids.contains(productOID)) {
                        String version = host.getStatusInfo(versionMibNode.getOid());
                        // An empty or missing version is replaced by a localized placeholder, so
                        // hosts lacking the product still get an entry for it.
                        if (StringUtils.isNullOrEmpty(version)) {
                            version = ResourceUtils.getResourceString("noInstalledVersionString");
                        }

                        final String hotfixes = getHotfixes(host, productOID);
                        xmlDomainComponent.appendChild(getXMLConfigurationDataEntry(productMibNode.toString(),
                            version, null, hotfixes));
                    }
                }

                // A host that matched no selected product adds no element to the report.
                if (xmlDomainComponent.getChildNodes().getLength() > 0) {
                    xmlType.appendChild(xmlDomainComponent);
                }
                
            } else if (!recursive) {
                // When recursive is true, a non-host domain takes neither branch and adds nothing
                // to the report. Otherwise its whole subtree is summarized in a single element.
                final List<Domain> newSubDomains = new ArrayList<Domain>();
                // Maps product name to a map from VersionAndHotfixes to a one-element int array
                // that holds the host count. The initial capacity is 1.5 times the number of
                // products.
                final Map productHash = new HashMap(products.size() + products.size() / 2);

                final Element xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAINCOMPONENT);
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTPATH,
                    getDomainPath(domainComponent));
                xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAINCOMPONENTDOMAIN, domainComponent.toString());

                newSubDomains.add(domainComponent);
                int subDomainCount;
                // Breadth-first walk: composite children join the queue and hosts are tallied as
                // they are reached, so hosts at every depth are counted.
                while (!newSubDomains.isEmpty()) {
                    final CompositeDomain parentDomain = (CompositeDomain) newSubDomains.get(0);
                    newSubDomains.remove(0);
                    final Domain[] subDomains = parentDomain.getChildren();
                    subDomainCount = subDomains.length;
                    // Children are visited last to first, which only changes the order of
                    // tallying, not the counts.
                    while (--subDomainCount >= 0) {
                        final Domain subDomain = subDomains[subDomainCount];
                        if (subDomain instanceof CompositeDomain) {
                            newSubDomains.add(subDomain);
                        } else {
                            final Host host = (Host) subDomain;
                            for (int j = 0; j < products.size(); j++) {
                                final MIBNode productMibNode = ((MIB) products.get(j)).getCompany().getProduct();
                                final String productName = productMibNode.toString();
                                final String productOID = productMibNode.getOid();
                                final MIBNode versionMibNode = getMibNode(productOID + ".2.1");
                                if (versionMibNode != null && versionMibNode instanceof MIBLeaf && oids.contains(productOID)) {
                                    String version = host.getStatusInfo(versionMibNode.getOid());
                                    if (StringUtils.isNullOrEmpty(version)) {
                                        version = ResourceUtils.getResourceString("noInstalledVersionString");
                                    }

                                    final String hotfixes = getHotfixes(host, productOID);
                                    final VersionAndHotfixes versionAndHotfixes =
                                        new VersionAndHotfixes(version, hotfixes);
                                    // Counts are keyed by the product's display name, so products
                                    // that share a name share one tally.
                                    Map versionHash = (HashMap) productHash.get(productName);
                                    if (versionHash == null) {
                                        versionHash = new HashMap<VersionAndHotfixes, int[]>(7);
                                        versionHash.put(versionAndHotfixes, new int[] { 1 });
                                        productHash.put(productName, versionHash);
                                    } else {
                                        // The counter is a mutable array, so it is incremented in
                                        // place without another put. Three hosts reporting "5.0"
                                        // with no hotfixes end at a count of 3.
                                        final int[] count = (int[]) (int[]) versionHash.get(versionAndHotfixes);
                                        if (count != null) {
                                            count[0] = count[0] + 1;
                                        } else {
                                            versionHash.put(versionAndHotfixes, new int[] { 1 });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Entries are emitted in MIB list order. Within a product, versions are sorted by
                // VersionAndHotfixes.compareTo, so ("5.0", "") comes before ("5.0", "Q1").
                for (int j = 0; j < products.size(); j++) {
                    final String productName = ((MIB) products.get(j)).getCompany().getProduct().toString();
                    final Map versionHash = (Map) productHash.get(productName);
                    if (versionHash != null) {
                        final List versions = new ArrayList(versionHash.keySet());
                        Collections.sort(versions);
                        for (int k = 0; k < versions.size(); k++) {
                            final VersionAndHotfixes versionAndHotfixes =
                                (VersionAndHotfixes) versions.get(k);
                            final int[] count = (int[]) (int[]) versionHash.get(versionAndHotfixes);
                            xmlDomainComponent.appendChild(getXMLConfigurationDataEntry(productName,
                                versionAndHotfixes.version, Integer.toString(count[0]),
                                versionAndHotfixes.hotfixes));
                        }
                    }
                }

                // Unlike a host, the composite element is appended even when no product matched,
                // so the domain still appears in the report.
                xmlType.appendChild(xmlDomainComponent);
            }
        }
        
        generation.checkCanceled();
    }

    /**
     * Returns the trimmed non-empty values of field 1 of each hotfix table row, joined with ", ".
     * Rows "Q1", " " and "Q2" give "Q1, Q2". It returns "" when the MIB has no node at product OID
     * plus ".2.9.10" or no status table comes back.
     */
    private String getHotfixes(final Host host, final String productOID) {
        final String hotfixesTableOID = productOID + ".2.9.10";
        if (getMibNode(hotfixesTableOID) != null) {
            final Table hotfixesTable = fspmc.getStatusManager().getStatusTable(
                host, hotfixesTableOID, EffectivePolicies.EMPTY_EFFECTIVE_POLICIES, -1);
            if (hotfixesTable != null) {
                final int hotfixesTableSize = hotfixesTable.size();
                // The capacity assumes about 12 characters per hotfix ID and separator.
                final StringBuilder hotfixesBuffer = new StringBuilder(12 * hotfixesTableSize);
                for (int rowIndex = 0; rowIndex < hotfixesTableSize; rowIndex++) {
                    final Row row = hotfixesTable.rowAt(rowIndex);
                    // Rows with fewer than two fields have no field at index 1 and are skipped.
                    if (row.size() >= 2) { // Field 1 holds the hotfix ID.
                        final SnmpVar idValue = row.fieldAt(1);
                        if (idValue != null) {
                            final String id = idValue.toString().trim();
                            if (id.length() > 0) {
                                if (hotfixesBuffer.length() > 0) {
                                    hotfixesBuffer.append(", ");
                                }
                                hotfixesBuffer.append(id);
                            }
                        }
                    }
                }

                return hotfixesBuffer.toString();
            }
        }

        return "";
    }

    /**
     * Joins the names of the ancestors, excluding the component itself, from the root down. A host
     * under B under root A gives "A/B", and a component with no parent gives "".
     */
    private String getDomainPath(final Domain domainComponent) {
        String path = "";
        Domain parent = domainComponent.getParent();
        while (parent != null) {
            path = '/' + parent.toString() + path;
            parent = parent.getParent();
        }

        if (path.length() > 0) {
            // Drops the leading slash left by the prepend loop.
            path = path.substring(1);
        }

        return path;
    }

    /**
     * Builds configuration_data_entry > installed_product with product_name, version and hotfixes
     * children, and count last only when a count is given. Host entries pass null, so only
     * composite summaries carry a count.
     */
    private Element getXMLConfigurationDataEntry(final String product, final String version,
            final String count, final String hotfixes) {
		final Element xmlProduct = domDocument.createElement(XML_ELEMENT_PRODUCT);
		xmlProduct.appendChild(domDocument.createTextNode(product));
		final Element xmlVersion = domDocument.createElement(XML_ELEMENT_VERSION);
		xmlVersion.appendChild(domDocument.createTextNode(version));
		final Element xmlHotfixes = domDocument.createElement(XML_ELEMENT_HOTFIXES);
		xmlHotfixes.appendChild(domDocument.createTextNode(hotfixes));
		final Element xmlInstalledProductDataType = domDocument.createElement(XML_ELEMENT_INSTALLEDPRODUCTDATATYPE);
		xmlInstalledProductDataType.appendChild(xmlProduct);
		xmlInstalledProductDataType.appendChild(xmlVersion);
		xmlInstalledProductDataType.appendChild(xmlHotfixes);
		// Add count only if it has been defined.
		if (count != null) {
			final Element xmlCount = domDocument.createElement(XML_ELEMENT_COUNT);
			xmlCount.appendChild(domDocument.createTextNode(count));
			xmlInstalledProductDataType.appendChild(xmlCount);
		}
		final Element xmlConfigurationDataEntry = domDocument.createElement(XML_ELEMENT_CONFIGURATIONDATAENTRY);
		xmlConfigurationDataEntry.appendChild(xmlInstalledProductDataType);
		return xmlConfigurationDataEntry;
    }
    
    /**
     * The lowercased form of this id names the type element under the report root.
     */
    public String getReportTypeId() {
        return "Configuration";
    }

    /**
     * Grouping key for the composite tally. Equality, hashing and ordering all ignore case, so
     * "5.0a" and "5.0A" merge into one count. The spelling inserted first is the one kept and
     * shown.
     */
    private final static class VersionAndHotfixes implements Comparable {

        final String version;

        final String hotfixes;

        VersionAndHotfixes(final String version, final String hotfixes) {
            this.version = version;
            this.hotfixes = hotfixes;
        }

        public int hashCode() {
            // Case-insensitive to stay consistent with equals.
            return version.toLowerCase(Locale.ROOT).hashCode() ^ hotfixes.toLowerCase(Locale.ROOT).hashCode();
        }

        /**
         * Two keys are equal when both version and hotfixes match ignoring case.
         */
        public boolean equals(final Object obj) {
            VersionAndHotfixes v;
            v = (VersionAndHotfixes) obj;
            return version.equalsIgnoreCase(v.version) && hotfixes.equalsIgnoreCase(v.hotfixes);
        }

        /**
         * Orders by version first and uses hotfixes only to break ties. For example, "4.1" sorts
         * before "5.0" whatever their hotfixes are.
         */
        public int compareTo(final Object o) {
            VersionAndHotfixes v;
            v = (VersionAndHotfixes) o;
            int res;
            res = version.compareToIgnoreCase(v.version);
            if (res == 0) {
                res = hotfixes.compareToIgnoreCase(v.hotfixes);
            }

            return res;
        }
    }
}
