package com.telteno.fspms.api.domain.rule;

import com.telteno.common.util.SimplePattern;
import com.telteno.common.util.ad.DistinguishedName;
import com.telteno.fspms.api.domain.CoreDomainProperty;
import com.telteno.fspms.api.domain.Host;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A rule that places new hosts in a domain: a host that matches every condition of the first
 * enabled rule that it matches is moved to the rule's target domain. Conditions are patterns on
 * domain properties (by CoreDomainProperty id) and on custom properties (by custom property id);
 * an empty pattern is no condition. Patterns ignore case:
 * <ul>
 * <li>WINS name, DNS name: '*' stands for any run of characters; a DNS pattern matches if one of
 * the host's DNS names matches;</li>
 * <li>IP address: an address, a range "first-last", a mask "address/bits" or "address/mask", or
 * '*' in place of any of the four numbers; matches if one of the host's addresses matches;</li>
 * <li>distinguished name: matches a host whose computer object is directly in that container;</li>
 * <li>any other property: a simple pattern (SimplePattern) on the property's text.</li>
 * </ul>
 * The rule keeps the values it was made with (as the server stored it), so getState() tells
 * whether it is new (id 0), changed, unchanged or to be deleted.
 */
public class ImportRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Where a rule stands against the server's copy.
     */
    public enum ImportRuleState {
        /** Not stored on the server yet (id 0). */
        NEW_RULE,
        /** As the server stored it. */
        LOADED_RULE,
        /** Stored on the server and changed since. */
        MODIFIED_RULE,
        /** Stored on the server and to be deleted. */
        DELETED_RULE
    }

    private static final String LIST_SEPARATORS = "[,;\\s]+";

    private Integer id;
    private boolean deleted;
    private Values values;
    /** The values as the server stored them. */
    private Values storedValues;

    /**
     * @param id the id given by the server; 0 for a rule not stored yet
     * @param targetDomainId the id of the domain to place the matching hosts in
     * @param enabled false for a rule that matches no host
     * @param domainPropertyMap domain property id to pattern
     * @param customPropertyMap custom property id to pattern
     * @param index the position of the rule in the list of rules
     */
    public ImportRule(int id, Long targetDomainId, boolean enabled, Map<String, String> domainPropertyMap,
            Map<String, String> customPropertyMap, int index) {
        this.id = Integer.valueOf(id);
        this.values = new Values(targetDomainId, enabled, domainPropertyMap, customPropertyMap, index);
        this.storedValues = values.copy();
    }

    /**
     * @return the id given by the server; 0 for a rule not stored yet
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the id the server gave the rule when it stored it; the rule counts as stored with its
     * present values from then on.
     */
    public void setId(Integer id) {
        this.id = id;
        this.storedValues = values.copy();
    }

    public ImportRuleState getState() {
        if (deleted) {
            return ImportRuleState.DELETED_RULE;
        } else if (id == null || id.intValue() == 0) {
            return ImportRuleState.NEW_RULE;
        } else if (!values.equals(storedValues)) {
            return ImportRuleState.MODIFIED_RULE;
        }
        return ImportRuleState.LOADED_RULE;
    }

    /**
     * Marks the rule to be deleted when it is saved.
     */
    public void willBeDeleted() {
        deleted = true;
    }

    public Long getTargetDomainId() {
        return values.targetDomainId;
    }

    public void setTargetDomainId(Long targetDomainId) {
        values.targetDomainId = targetDomainId;
    }

    public boolean isEnabled() {
        return values.enabled;
    }

    public void setEnabled(boolean enabled) {
        values.enabled = enabled;
    }

    /**
     * @return domain property id to pattern; the live map
     */
    public Map<String, String> getDomainPropertyMap() {
        return values.domainPropertyMap;
    }

    public void setDomainPropertyMap(Map<String, String> domainPropertyMap) {
        values.domainPropertyMap = new HashMap<String, String>(domainPropertyMap);
    }

    /**
     * @return the pattern for the domain property, or null if there is none
     */
    public String getDomainProperty(String propertyId) {
        return values.domainPropertyMap.get(propertyId);
    }

    /**
     * @return custom property id to pattern; the live map
     */
    public Map<String, String> getCustomPropertyMap() {
        return values.customPropertyMap;
    }

    public void setCustomPropertyMap(Map<String, String> customPropertyMap) {
        values.customPropertyMap = new HashMap<String, String>(customPropertyMap);
    }

    /**
     * @return the position of the rule in the list of rules
     */
    public int getIndex() {
        return values.index;
    }

    public void setIndex(int index) {
        values.index = index;
    }

    /**
     * @return true if the rule is enabled and the host meets all of its conditions
     */
    public boolean matches(Host host) {
        if (!values.enabled) {
            return false;
        }
        for (Map.Entry<String, String> condition : values.domainPropertyMap.entrySet()) {
            if (!isEmpty(condition.getValue()) && !matchesDomainProperty(host, condition.getKey(), condition.getValue())) {
                return false;
            }
        }
        for (Map.Entry<String, String> condition : values.customPropertyMap.entrySet()) {
            if (!isEmpty(condition.getValue())
                && !matchesSimplePattern(host.getCustomProperty(condition.getKey()), condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesDomainProperty(Host host, String propertyId, String pattern) {
        CoreDomainProperty property = CoreDomainProperty.getCoreDomainPropertyById(propertyId);
        if (property == null) {
            return false;
        }
        String value = property.getVisualRepresentation(host);
        if (value == null) {
            return false;
        }
        switch (property) {
        case WINS:
            return matchesWildcard(value, pattern);
        case DNS:
            for (String name : value.split(LIST_SEPARATORS)) {
                if (name.length() > 0 && matchesWildcard(name, pattern)) {
                    return true;
                }
            }
            return false;
        case IP:
            for (String address : value.split(LIST_SEPARATORS)) {
                if (address.length() > 0 && matchesIpPattern(address, pattern)) {
                    return true;
                }
            }
            return false;
        case DISTINGUISHED_NAME:
            return isInContainer(value, pattern);
        default:
            return matchesSimplePattern(value, pattern);
        }
    }

    private static boolean matchesWildcard(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        String[] parts = pattern.trim().split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                .matcher(text.trim()).matches();
    }

    private static boolean matchesSimplePattern(String text, String pattern) {
        if (text == null || !SimplePattern.isValidSimplePattern(pattern)) {
            return false;
        }
        return SimplePattern.stringMatchesSimplePattern(text.toLowerCase(Locale.ROOT), pattern.toLowerCase(Locale.ROOT));
    }

    /**
     * @return true if the distinguished name names an object directly in the container
     */
    private static boolean isInContainer(String dn, String containerDn) {
        try {
            return DistinguishedName.compare(DistinguishedName.parseDN(dn).getContainerDn(),
                    DistinguishedName.parseDN(containerDn)) == 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean matchesIpPattern(String address, String pattern) {
        long value = parseIp(address.trim());
        if (value < 0) {
            return false;
        }
        String p = pattern.trim();
        int dash = p.indexOf('-');
        if (dash >= 0) {
            long first = parseIp(p.substring(0, dash).trim());
            long last = parseIp(p.substring(dash + 1).trim());
            return first >= 0 && last >= 0 && value >= Math.min(first, last) && value <= Math.max(first, last);
        }
        int slash = p.indexOf('/');
        if (slash >= 0) {
            long network = parseIp(p.substring(0, slash).trim());
            String maskText = p.substring(slash + 1).trim();
            long mask;
            if (maskText.indexOf('.') >= 0) {
                mask = parseIp(maskText);
            } else {
                try {
                    int bits = Integer.parseInt(maskText);
                    mask = bits < 0 || bits > 32 ? -1 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
                } catch (NumberFormatException e) {
                    mask = -1;
                }
            }
            return network >= 0 && mask >= 0 && (value & mask) == (network & mask);
        }
        String[] patternParts = p.split("\\.", -1);
        String[] addressParts = address.trim().split("\\.", -1);
        if (patternParts.length != 4 || addressParts.length != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            String part = patternParts[i].trim();
            if (!part.equals("*") && parseByte(part) != Integer.parseInt(addressParts[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the IPv4 address as a number, or -1 if the text is not an address
     */
    private static long parseIp(String text) {
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            int b = parseByte(part);
            if (b < 0) {
                return -1;
            }
            value = (value << 8) | b;
        }
        return value;
    }

    private static int parseByte(String text) {
        if (text.length() == 0 || text.length() > 3) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return -1;
            }
        }
        int value = Integer.parseInt(text);
        return value <= 255 ? value : -1;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    @Override
    public String toString() {
        return "ImportRule [id=" + id + ", state=" + getState() + ", index=" + values.index + ", target="
            + values.targetDomainId + ", enabled=" + values.enabled + ", domainProperties=" + values.domainPropertyMap
            + ", customProperties=" + values.customPropertyMap + ']';
    }

    /**
     * The values of a rule that decide whether it has changed.
     */
    private static final class Values implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long targetDomainId;
        private boolean enabled;
        private HashMap<String, String> domainPropertyMap;
        private HashMap<String, String> customPropertyMap;
        private int index;

        Values(Long targetDomainId, boolean enabled, Map<String, String> domainPropertyMap,
                Map<String, String> customPropertyMap, int index) {
            this.targetDomainId = targetDomainId;
            this.enabled = enabled;
            this.domainPropertyMap = domainPropertyMap != null
                ? new HashMap<String, String>(domainPropertyMap) : new HashMap<String, String>();
            this.customPropertyMap = customPropertyMap != null
                ? new HashMap<String, String>(customPropertyMap) : new HashMap<String, String>();
            this.index = index;
        }

        Values copy() {
            return new Values(targetDomainId, enabled, domainPropertyMap, customPropertyMap, index);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Values)) {
                return false;
            }
            Values other = (Values) o;
            return enabled == other.enabled && index == other.index
                && (targetDomainId == null ? other.targetDomainId == null : targetDomainId.equals(other.targetDomainId))
                && withoutEmptyValues(domainPropertyMap).equals(withoutEmptyValues(other.domainPropertyMap))
                && withoutEmptyValues(customPropertyMap).equals(withoutEmptyValues(other.customPropertyMap));
        }

        @Override
        public int hashCode() {
            return index;
        }

        private static Map<String, String> withoutEmptyValues(Map<String, String> map) {
            Map<String, String> result = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!isEmpty(entry.getValue())) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
            return result;
        }
    }
}
