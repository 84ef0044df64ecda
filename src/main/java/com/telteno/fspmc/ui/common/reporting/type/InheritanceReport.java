/*
 * Builds an XML DOM report of the policy settings that each domain overrides for a list of MIB
 * oids, and all the work happens in the constructor. It creates a "report" root with a creation
 * time and a child named after the lowercased report type id. It then walks every domain and,
 * inside it, every oid, resolving the MIB node at that domain's MIB version. Nodes that pass the
 * filters become inheritance_data_entry elements holding a label, a leaf value or table, and
 * restrictions. The helpers all write into the inherited domDocument and read the
 * overriddenPolicies field, which the constructor fills before the loops start.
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
 * Creates the inheritance report.
 */
final class InheritanceReport extends Report {

    private static final String XML_ELEMENT_REPORT="report";
    private static final String XML_ATTRIBUTE_CREATION_TIME="time";
    private static final String XML_ELEMENT_DOMAIN_COMPONENT="domain_component";
    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH="path";
    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST="host";
    private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_DOMAIN="domain";
    private static final String XML_ELEMENT_INHERITANCE_DATA_ENTRY="inheritance_data_entry";
    private static final String XML_ATTRIBUTE_OID="oid";
    private static final String XML_ATTRIBUTE_INDENT="indent";
    private static final String XML_ELEMENT_INHERITANCE_LABEL="inheritance_label";
    private static final String XML_ELEMENT_INHERITANCE_DATA_TYPE="policy_data_type";
    private static final String XML_ELEMENT_RESTRICTION="restrictions";
    private static final String XML_ELEMENT_ACCESS_RESTRICTION="access_restrictions";
    private static final String XML_ELEMENT_FINAL="final";
    private static final String XML_ELEMENT_TABLE_FINAL="final";
    private static final String XML_ELEMENT_VALUE_RESTRICTION="value_restrictions";
    private static final String XML_ELEMENT_RANGE="range";
    private static final String XML_ELEMENT_LOW="low";
    private static final String XML_ELEMENT_HIGH="high";
    private static final String XML_ELEMENT_CHOICE="choice";
    private static final String XML_ELEMENT_TABLE="table";
    private static final String XML_ELEMENT_TABLE_ROW="table_row";
    private static final String XML_ELEMENT_TABLE_COLUMN="table_column";
    private static final String XML_ATTRIBUTE_TABLE_COLUMN="name";
    private static final String XML_ELEMENT_INVALID="invalid";
    private static final String XML_ELEMENT_ALL_INHERITED="all_inherited";

    
    /**
     * Set through setPolicies from the bean factory in the constructor; it is read only to obtain
     * overriddenPolicies.
     */
    private Policies policies;
    /**
     * Shared by the constructor loop and by every helper that checks finality, restrictions or
     * values, so it must be assigned before any of them run.
     */
    private OverriddenPolicies overriddenPolicies;
   
    /**
     * Sets the policies
     *
     * @param policies Policies class to set
     */
    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    InheritanceReport(FspmcApi fspmc, ReportGeneration generation, ReportGenerationObserver observer,
                      Properties reportConfig, boolean recursive, List <Domain> domains, List <String> oids) {
        super(fspmc,generation,reportConfig,recursive,domains,oids);
        setPolicies(fspmc.getBeanFactory().getBean(Policies.class));
        // Depends on the previous line having set policies; it is fetched with an empty String
        // array.
        overriddenPolicies=policies.getOverriddenPolicies(new String[]{});
        Element reportRootElement=domDocument.createElement(XML_ELEMENT_REPORT);
        // The time is formatted with the FULL date and time style of the default locale, so its
        // text varies with the platform locale.
        reportRootElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME,DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL).format(new Date(getCreationTime())));
        domDocument.appendChild(reportRootElement);
        // The element name comes from getReportTypeId, which yields "inheritance" here; every
        // domain_component element hangs below it.
        Element xmlType=domDocument.createElement(StringUtils.toLowerCase(getReportTypeId()));
        reportRootElement.appendChild(xmlType);
        // Both are reassigned for every oid, because each oid may belong to a different MIB and
        // each domain may run a different MIB version.
        MIB mib=null;
        int mibVersion=-1;
        for (int i=0;i<domains.size();i++) {
            // Cancellation is checked once per domain here and again for every oid inside the
            // inner loop.
            generation.checkCanceled();
            // Progress is reported once per domain, always with the same resource label.
            observer.reportGenerationProgressed(ResourceUtils.getResourceString("progressLabel"));
            Domain domainComponent=(Domain) domains.get(i);
            // In recursive mode a domain without any override for these oids is left out entirely.
            // Otherwise every domain gets an element, which falls back to all_inherited when
            // nothing is found.
            if (recursive && !overriddenPolicies.isThereOverrideOnDomain(domainComponent,oids)) {
                continue;
            }           
            Element xmlDomainComponent=getXMLDomainComponent(domainComponent);
            xmlType.appendChild(xmlDomainComponent);
            for (int j=0;j<oids.size();j++) {
                generation.checkCanceled();
                String oid=(String)oids.get(j);
                // An oid with no known MIB adds nothing for this domain.
                mib=fspmc.getMibManager().getMib(oid);
                if (mib!=null) {
                    mibVersion=fspmc.getStatusManager().getDomainMibVersion(mib,domainComponent);
                    MIBNode mibElement=mib.getNode(oid,mibVersion);
                    if (mibElement!=null) {
                        MIBNode parent=mibElement.getParent();
                        // Nodes directly under a MIBProduct are reported only when their id is 1
                        // or 3. The loop relies on descendants following their ancestor in oids,
                        // and it skips every following oid that lies below this oid in the
                        // tree.
                        if (parent!=null && (parent instanceof MIBProduct) && mibElement.getId()!=1 && mibElement.getId() !=3) {
                            // Skips the following oids that begin with this oid plus ".", so for
                            // 1.3.6.1.4.1.10048.1.2 it skips ...1.2.1 but keeps ...1.20. The j--
                            // offsets the outer loop's j++ so that the first oid outside the
                            // subtree is not lost.
                            for (j++;j<oids.size() && ((String)oids.get(j)).startsWith(oid+".");j++);
                            j--;
                            continue;
                        }
                        // A hidden node also hides every following oid that lies below this oid
                        // in the tree.
                        if (!mibElement.isVisible()) {
                            for (j++;j<oids.size() && ((String)oids.get(j)).startsWith(oid+".");j++);
                            j--;
                            continue;
                        }
                        // Table columns and entry nodes are never reported on their own, only
                        // through their table, and neither is a node with no parent. An entry
                        // appears only when its subtree holds an override for this domain.
                        if (parent!=null && !(parent instanceof MIBTableEntry) && !(parent instanceof MIBTable) && overriddenPolicies.isMibSubtreeOverridden(domainComponent,mibElement)) {
                            Element xmlInheritanceDataEntry=domDocument.createElement(XML_ELEMENT_INHERITANCE_DATA_ENTRY);
                            xmlInheritanceDataEntry.setAttribute(XML_ATTRIBUTE_OID,oid);
                            xmlInheritanceDataEntry.setAttribute(XML_ATTRIBUTE_INDENT,getIndent(oid));
                            xmlInheritanceDataEntry.appendChild(getXMLInheritanceDataLabel(mibElement.getName()));
                            xmlDomainComponent.appendChild(xmlInheritanceDataEntry);
                            if (mibElement instanceof MIBLeaf) {
                                MIBLeaf mibLeaf=(MIBLeaf)mibElement;
                                boolean isFinal=overriddenPolicies.isFinal(domainComponent,mibLeaf);
                                String leafValue;
                                // The setting is cast to String. When it is null the entry keeps
                                // only its label, with no value and no restrictions.
                                leafValue=(String)overriddenPolicies.getLeafSetting(domainComponent,mibLeaf);
                                if (leafValue!=null) {
                                    Element xmlInheritanceDataType=domDocument.createElement(XML_ELEMENT_INHERITANCE_DATA_TYPE);
                                    xmlInheritanceDataEntry.appendChild(xmlInheritanceDataType);
                                    // For leaves the invalid marker is placed before the value
                                    // element inside policy_data_type.
                                    if (!isValid(domainComponent,mibLeaf,leafValue,mibVersion)) {
                                        xmlInheritanceDataType.appendChild(domDocument.createElement(XML_ELEMENT_INVALID));
                                    }
                                    // The element name comes from getElementName, and a null
                                    // visual representation becomes an empty text node.
                                    xmlInheritanceDataType.appendChild(getXMLInheritanceDataType(getElementName(mibLeaf),StringUtils.normalizeNullToEmpty(getValueVisualRepresentation(domainComponent,mibLeaf,leafValue,mibVersion))));
                                    // Restrictions come from the leaf's default value, with the
                                    // final marker added when the override is final; nothing is
                                    // appended when neither applies.
                                    Element xmlRestriction=getXMLRestriction(mibLeaf,isFinal);
                                    if (xmlRestriction!=null) {
                                        xmlInheritanceDataEntry.appendChild(xmlRestriction);
                                    }
                                }
                            }
                            else if (mibElement instanceof MIBTable) {
                                MIBTable mibTable=(MIBTable)mibElement;
                                // A final table gets only the access restriction; no value
                                // restrictions are written at table level.
                                boolean isFinal=overriddenPolicies.isFinal(domainComponent,mibElement);
                                if (isFinal) {
                                    Element xmlAccessRestriction=domDocument.createElement(XML_ELEMENT_ACCESS_RESTRICTION);
                                    xmlAccessRestriction.appendChild(domDocument.createElement(XML_ELEMENT_FINAL));
                                    Element xmlRestriction=domDocument.createElement(XML_ELEMENT_RESTRICTION);
                                    xmlRestriction.appendChild(xmlAccessRestriction);
                                    xmlInheritanceDataEntry.appendChild(xmlRestriction);
                                }
                                List <PolicyTableRow> tableOverriddenRows=overriddenPolicies.getTable(domainComponent,mibTable,mibVersion).getRows();
                                // The rows are the overridden rows at this MIB version. With no
                                // rows the table element is still added, only empty.
                                Element xmlTable=getXMLTable(domainComponent,mibTable,tableOverriddenRows,mibVersion);
                                if (xmlTable!=null) {
                                    Element xmlInheritanceDataType=domDocument.createElement(XML_ELEMENT_INHERITANCE_DATA_TYPE);
                                    xmlInheritanceDataEntry.appendChild(xmlInheritanceDataType);
                                    xmlInheritanceDataType.appendChild(xmlTable);
                                }                                
                            }
                        }
                    }
                } // if mib
            } // for j (oids)
            // Entries are the only children appended to the domain element, so zero children means
            // no override was reported for it.
            if (xmlDomainComponent.getChildNodes().getLength()==0) {
                xmlDomainComponent.appendChild(getXMLAllInherited(domainComponent));
            }
        } // for i (domains)
    }        

    /**
     * 
     * @param domainComponent
     * @param mibLeaf
     * @param mibVersion
     * @return return the value visualized according to restrictions.
     */
    private String getValueVisualRepresentation(Domain domainComponent, MIBLeaf mibLeaf, String leafValue, int mibVersion) {
        // Formats the raw value with the restriction in effect for this domain at the given MIB
        // version, through PolicyUtils.
        return PolicyUtils.getValueVisualRepresentation(mibLeaf,leafValue,overriddenPolicies.getRestriction(domainComponent,mibLeaf,mibVersion));
    }
    
    /**
     * 
     * @param mibNode
     * @param value
     * @return true if the given value doesn't break leaf node final setting or restriction setting
     */
    private boolean isValid(Domain domain, MIBLeaf mibNode, String value, int mibVersion) {
        // Finality and restriction are both taken from the domain's overrides. Any check result
        // other than VALID_VALUE counts as invalid.
        boolean finalValue=overriddenPolicies.isFinal(domain,mibNode);
        PolicyRestriction restriction=overriddenPolicies.getRestriction(domain,mibNode,mibVersion);
        ValueCheckResult checkResult=PolicyUtils.checkValueAndRestrictions(mibNode,value,restriction,finalValue);
        return (checkResult==ValueCheckResult.VALID_VALUE);
    }

    /**
     * Construct the value of the indent attribute for a MIBElement xml element.
     * The tabs here are derived from numeric oid.
	 * @param oid <code>String</code> with oid
     * @return <code>String</code> for example "0" for 1.3.6.1.4.1.10048.1 and "16" for 1.3.6.1.4.1.10048.1.1
     */
    private String getIndent(String oid) {
        // The indent is 16 for each oid component past the eighth. For example,
        // 1.3.6.1.4.1.10048.1 has 8 tokens and gives "0", and 1.3.6.1.4.1.10048.1.1 gives "16". An
        // oid with 7 tokens would give "-16".
        return String.valueOf(((new StringTokenizer(oid, ".")).countTokens() - 8) * 16);
    }    

    /**
     * Names the parent domain in the text. A domain with no parent yields an empty all_inherited
     * element.
     */
    private Element getXMLAllInherited(Domain domainComponent) {
        Element xmlAllInherited=domDocument.createElement(XML_ELEMENT_ALL_INHERITED);
        Domain parent=domainComponent.getParent();
        if (parent!=null) {
            xmlAllInherited.appendChild(domDocument.createTextNode(parent.toString()));
        }
        return xmlAllInherited;
    }

    /**
     * Wraps the node name in an inheritance_label element.
     */
    private Element getXMLInheritanceDataLabel(String label) {
        Element xmlInheritanceDataLabel=domDocument.createElement(XML_ELEMENT_INHERITANCE_LABEL);
        xmlInheritanceDataLabel.appendChild(domDocument.createTextNode(label));
        return xmlInheritanceDataLabel;
    }

    /**
     * Constructs a XML Element for policy data
     * <data>value</data>
     * @param type
     * @param value
     * @return
     */
    private Element getXMLInheritanceDataType(String type, String value) {
        // The type string becomes the element name, so it must be a legal XML name or the DOM
        // raises an exception. A null value becomes empty text.
        Element xmlInheritanceDataType=domDocument.createElement(type);
        xmlInheritanceDataType.appendChild(domDocument.createTextNode(value!=null?value:new String()));
        return xmlInheritanceDataType;
    }


    /**
     * Lists only the ancestors, root first, and leaves the domain itself out. For C under B under
     * A, the path grows as "/B" and then "/A/B", and the leading slash is cut to give "A/B". A
     * root domain gives "".
     */
    private String getDomainPath(Domain domainComponent) {
        String path=new String();
        Domain parent=domainComponent.getParent();
        while (parent!=null) {
            path='/'+parent.toString()+path;
            parent=parent.getParent();
        }
        if (path.length()>0) {
            path=path.substring(1);
        }
        return path;
    }    

    /**
     * The path attribute is always set. The name goes into the host attribute for a Host and into
     * the domain attribute for any other domain.
     */
    private Element getXMLDomainComponent(Domain domain) {
        Element xmlDomainComponent=domDocument.createElement(XML_ELEMENT_DOMAIN_COMPONENT);
        xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH,getDomainPath(domain));
        if (domain instanceof Host) {
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST,domain.toString());
        }
        else {
            xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_DOMAIN,domain.toString());
        }
        return xmlDomainComponent;
    }
    
    /**
     * Builds table, table_row and table_column elements, with the column name taken from the MIB.
     * Null or empty rows give an empty table element, never null.
     */
    private Element getXMLTable(Domain domain, MIBTable mibTable, List <PolicyTableRow> tableRows, int mibVersion) {
        Element xmlTable=domDocument.createElement(XML_ELEMENT_TABLE);
        if (tableRows!=null && !tableRows.isEmpty()) {
            // Iterate rows
            for (PolicyTableRow row:tableRows) {
                Element xmlTableRow=domDocument.createElement(XML_ELEMENT_TABLE_ROW);
                xmlTable.appendChild(xmlTableRow);
                // Each row's values are read by column index, so a row must hold at least as many
                // values as the table has columns at this version.
                int tableColumns=mibTable.getColumnCount(mibVersion);
                for (int i=0;i<tableColumns;i++) {
                    String value=StringUtils.normalizeNullToEmpty((String)row.getValues().get(i));
                    MIBLeaf columnMibNode=mibTable.getColumnNode(i,mibVersion);
                    Element xmlTableColumn=domDocument.createElement(XML_ELEMENT_TABLE_COLUMN);
                    xmlTableColumn.setAttribute(XML_ATTRIBUTE_TABLE_COLUMN,columnMibNode.getName());
                    Element xmlInheritanceDataType=domDocument.createElement(XML_ELEMENT_INHERITANCE_DATA_TYPE);
                    xmlInheritanceDataType.appendChild(getXMLInheritanceDataType(getElementName(columnMibNode),
                                StringUtils.normalizeNullToEmpty(getValueVisualRepresentation(domain, columnMibNode, value,mibVersion))));
                    // Unlike leaves, the invalid marker here follows the value element.
                    if (!isValid(domain,columnMibNode,value,mibVersion)) {
                        xmlInheritanceDataType.appendChild(domDocument.createElement(XML_ELEMENT_INVALID));
                    }                                            
                    xmlTableColumn.appendChild(xmlInheritanceDataType);
                    // Column restrictions never carry the final marker, since finality is reported
                    // at table level.
                    Element xmlRestriction=getXMLRestriction(columnMibNode,false);
                    if (xmlRestriction!=null) {
                        xmlTableColumn.appendChild(xmlRestriction);
                    }
                    xmlTableRow.appendChild(xmlTableColumn);
                }
            }
        }
        return xmlTable;
    }
    
    /**
     * Value restrictions are read from the leaf's default value, not from the domain overrides
     * that isValid uses.
     */
    private Element getXMLRestriction(MIBLeaf mibElement, boolean isFinal) {
        PolicyRestriction restriction=null;
        // With no default value, only the final marker can make the result non-null.
        SnmpVar defaultValue=mibElement.getDefVal();
        if (defaultValue!=null) {
            restriction=defaultValue.getPolicyRestriction();
        }
        Element xmlRestriction=domDocument.createElement(XML_ELEMENT_RESTRICTION);
        if (isFinal) {
            Element xmlAccessRestriction=domDocument.createElement(XML_ELEMENT_ACCESS_RESTRICTION);
            xmlRestriction.appendChild(xmlAccessRestriction);
            xmlAccessRestriction.appendChild(domDocument.createElement(XML_ELEMENT_FINAL));
        }
        if (restriction!=null) {
            if (restriction instanceof PolicyRange) {
                Element xmlValueRestriction=domDocument.createElement(XML_ELEMENT_VALUE_RESTRICTION);
                xmlRestriction.appendChild(xmlValueRestriction);
                Element xmlRangeRestriction=domDocument.createElement(XML_ELEMENT_RANGE);
                xmlValueRestriction.appendChild(xmlRangeRestriction);               
                Element xmlRangeRestrictionLow=domDocument.createElement(XML_ELEMENT_LOW);
                // type 5: time ticks
                if (mibElement.getType()==5) {
                    // Timetick bounds are formatted from their long values, while other types use
                    // the bound string, or "" when it is null.
                    xmlRangeRestrictionLow.appendChild(domDocument.createTextNode(SnmpTimeticks.toString(((PolicyRange)restriction).getLongLower())));
                }
                else {
                    xmlRangeRestrictionLow.appendChild(domDocument.createTextNode(((PolicyRange)restriction).getLower() != null ? ((PolicyRange)restriction).getLower() : ""));
                }
                xmlRangeRestriction.appendChild(xmlRangeRestrictionLow);                
                Element xmlRangeRestrictionHigh=domDocument.createElement(XML_ELEMENT_HIGH);
                if (mibElement.getType()==5) {
                    xmlRangeRestrictionHigh.appendChild(domDocument.createTextNode(SnmpTimeticks.toString(((PolicyRange)restriction).getLongHigher())));
                }
                else {
                    xmlRangeRestrictionHigh.appendChild(domDocument.createTextNode(((PolicyRange)restriction).getHigher() != null ? ((PolicyRange)restriction).getHigher() : ""));
                }
                xmlRangeRestriction.appendChild(xmlRangeRestrictionHigh);
            }
            else if (restriction instanceof DataFellows.TelteNo.policy.impl.PolicyChoice && mibElement!=null) {
                Element xmlValueRestriction=domDocument.createElement(XML_ELEMENT_VALUE_RESTRICTION);
                xmlRestriction.appendChild(xmlValueRestriction);
                // Each choice becomes a choice element holding a policy_data_type element and a
                // value element named for the leaf, in the enumeration's order.
                Enumeration choices=((PolicyChoice)restriction).choices();
                while (choices.hasMoreElements()) {
                    SnmpVar choice=(SnmpVar)choices.nextElement();
                    Element xmlChoiceRestriction=domDocument.createElement(XML_ELEMENT_CHOICE);
                    xmlValueRestriction.appendChild(xmlChoiceRestriction);
                    Element xmlChoiceDataType=domDocument.createElement(XML_ELEMENT_INHERITANCE_DATA_TYPE);
                    xmlChoiceRestriction.appendChild(xmlChoiceDataType);
                    Element xmlChoiceDataValue=domDocument.createElement(getElementName(mibElement));
                    xmlChoiceDataValue.appendChild(domDocument.createTextNode(choice.toString()));
                    xmlChoiceDataType.appendChild(xmlChoiceDataValue);
                }
            }
        }
        // Returning null when nothing was added lets callers skip appending an empty restrictions
        // element.
        if (!xmlRestriction.hasChildNodes()) {
            xmlRestriction=null;
        }
        return xmlRestriction;
    }
    
    /**
     * @return "Inheritance"
     */
    @Override
    public String getReportTypeId() {
        // The constructor lowercases this id to name the report's type element. It matches the id
        // that InheritanceReportTypePanel returns.
        return "Inheritance";
    }    
}
