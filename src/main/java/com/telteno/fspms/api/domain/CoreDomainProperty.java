package com.telteno.fspms.api.domain;

import com.telteno.common.util.ResourceUtils;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * The properties every domain or host has. The order of the constants is the order in which they
 * are shown and searched. Names are read from the resources, key "name." + id.
 */
public enum CoreDomainProperty implements DomainProperty {

    /** The name shown for the domain or host (Domain.toString()). */
    DISPLAY_NAME("displayName") {
        @Override
        public Object getValue(Domain domain) {
            return domain.toString();
        }
    },

    /** The name given to the domain or host. Editable. */
    NAME("name") {
        @Override
        public Object getValue(Domain domain) {
            return domain.getName();
        }

        @Override
        public boolean setValue(Domain domain, Object value) {
            if (value != null && !(value instanceof String)) {
                return false;
            }
            String name = value != null ? ((String) value).trim() : null;
            domain.setName(name == null || name.length() == 0 ? null : name);
            return true;
        }
    },

    /** The identity of a host (a name or its UID). Editable unless it is the UID. */
    IDENTITY("identity") {
        @Override
        public Object getValue(Domain domain) {
            return domain instanceof Host ? ((Host) domain).getHostIdentity() : null;
        }

        @Override
        public boolean setValue(Domain domain, Object value) {
            if (!(domain instanceof Host) || !(value instanceof String)) {
                return false;
            }
            Host host = (Host) domain;
            String identity = ((String) value).trim();
            if (identity.length() == 0) {
                return false;
            }
            if (identity.equals(host.getHostIdentity())) {
                return true;
            }
            if (host.isUidUsedAsIdentity()) {
                return false;
            }
            host.setHostIdentity(identity);
            return true;
        }
    },

    /** The Windows (NetBIOS) name of a host. */
    WINS("wins") {
        @Override
        public Object getValue(Domain domain) {
            return domain instanceof Host ? ((Host) domain).getWinsName() : null;
        }
    },

    /** The DNS names of a host. */
    DNS("dns") {
        @Override
        public Object getValue(Domain domain) {
            return domain instanceof Host ? ((Host) domain).getDnsNameList() : null;
        }
    },

    /** The IP addresses of a host. */
    IP("ip") {
        @Override
        public Object getValue(Domain domain) {
            return domain instanceof Host ? ((Host) domain).getIpAddressList() : null;
        }
    },

    /**
     * The distinguished name of a host's computer object in the Windows domain (Active Directory),
     * as the host reports it in the status value 1.3.6.1.4.1.2213.11.60.
     */
    DISTINGUISHED_NAME("2213.11.60", "1.3.6.1.4.1.2213.11.60") {
        @Override
        public Object getValue(Domain domain) {
            return domain.getStatusInfo(getOids().iterator().next());
        }
    },

    /** The comment on the domain or host. Editable. */
    COMMENT("comment") {
        @Override
        public Object getValue(Domain domain) {
            return domain.getComment();
        }

        @Override
        public boolean setValue(Domain domain, Object value) {
            if (value != null && !(value instanceof String)) {
                return false;
            }
            String comment = (String) value;
            domain.setComment(comment == null || comment.length() == 0 ? null : comment);
            return true;
        }
    },

    /** The policy counter of the domain or host. */
    POLICY_COUNTER("policyCounter") {
        @Override
        public Object getValue(Domain domain) {
            return domain.getPolicyCounter();
        }
    },

    /** The time a host last reported (a Long, ms since the epoch). */
    LAST_CONNECTION_TIME("lastConnectionTime") {
        @Override
        public Object getValue(Domain domain) {
            return domain.getLastConnectionTime();
        }

        @Override
        public String getVisualRepresentation(Domain domain) {
            Long time = domain.getLastConnectionTime();
            if (time == null) {
                return null;
            }
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time.longValue()));
        }
    };

    private final String id;
    private final Collection<String> oids;

    private CoreDomainProperty(String id) {
        this.id = id;
        this.oids = Collections.emptyList();
    }

    private CoreDomainProperty(String id, String oid) {
        this.id = id;
        this.oids = Collections.singletonList(oid);
    }

    /**
     * @return the property with the id, or null if there is none
     */
    public static CoreDomainProperty getCoreDomainPropertyById(String id) {
        for (CoreDomainProperty property : values()) {
            if (property.id.equals(id)) {
                return property;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return ResourceUtils.getResourceString(CoreDomainProperty.class, "name." + id);
    }

    /**
     * @return the value as text, or null if there is none (an empty text counts as none)
     */
    public String getVisualRepresentation(Domain domain) {
        Object value = getValue(domain);
        if (value == null) {
            return null;
        }
        String text = value.toString();
        return text.length() > 0 ? text : null;
    }

    /**
     * @return false: the property cannot be edited
     */
    public boolean setValue(Domain domain, Object value) {
        return false;
    }

    public Collection<String> getOids() {
        return oids;
    }
}
