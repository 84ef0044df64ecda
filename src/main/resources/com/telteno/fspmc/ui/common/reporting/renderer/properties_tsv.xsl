<?xml version="1.0" encoding="UTF-8"?>
<!-- Host properties report as delimited text (CSV): a header line, then one line per entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-host-or-domain" select="'Host or domain'"/>
    <xsl:param name="property-group" select="'Group'"/>
    <xsl:param name="property-property" select="'Property'"/>
    <xsl:param name="property-value" select="'Value'"/>
    <xsl:param name="property-identity-properties" select="'Identity'"/>
    <xsl:param name="property-platform-properties" select="'Platform'"/>
    <xsl:param name="property-misc-properties" select="'Other'"/>
    <xsl:param name="property-polling-properties" select="'Connections'"/>
    <xsl:param name="property-identity" select="'Identity'"/>
    <xsl:param name="property-wins-name" select="'WINS name'"/>
    <xsl:param name="property-dns-names" select="'DNS names'"/>
    <xsl:param name="property-ip-addresses" select="'IP addresses'"/>
    <xsl:param name="property-os-name" select="'Operating system'"/>
    <xsl:param name="property-os-version" select="'Version'"/>
    <xsl:param name="property-os-type" select="'Type'"/>
    <xsl:param name="property-os-arch" select="'Architecture'"/>
    <xsl:param name="property-alias" select="'Name'"/>
    <xsl:param name="property-comment" select="'Comment'"/>
    <xsl:param name="property-policy-fetch" select="'Policy received'"/>
    <xsl:param name="property-status-poll" select="'Last connection'"/>
    <xsl:param name="property-fsma-start" select="'Management agent started'"/>

    <xsl:output method="text" encoding="UTF-8"/>

    <xsl:param name="csv-delimiter" select="','"/>
    <xsl:variable name="newline" select="'&#13;&#10;'"/>

    <!-- Writes one field and the delimiter after it (a line break after the last one). A field that
         holds the delimiter, a quote or a line break is quoted, its quotes doubled. -->
    <xsl:template name="field">
        <xsl:param name="value"/>
        <xsl:param name="last" select="false()"/>
        <xsl:choose>
            <xsl:when test="contains($value, $csv-delimiter) or contains($value, '&quot;') or contains($value, '&#10;') or contains($value, '&#13;')">
                <xsl:text>"</xsl:text>
                <xsl:call-template name="double-quotes">
                    <xsl:with-param name="text" select="$value"/>
                </xsl:call-template>
                <xsl:text>"</xsl:text>
            </xsl:when>
            <xsl:otherwise>
                <xsl:value-of select="$value"/>
            </xsl:otherwise>
        </xsl:choose>
        <xsl:choose>
            <xsl:when test="$last"><xsl:value-of select="$newline"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="$csv-delimiter"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template name="double-quotes">
        <xsl:param name="text"/>
        <xsl:choose>
            <xsl:when test="contains($text, '&quot;')">
                <xsl:value-of select="substring-before($text, '&quot;')"/>
                <xsl:text>""</xsl:text>
                <xsl:call-template name="double-quotes">
                    <xsl:with-param name="text" select="substring-after($text, '&quot;')"/>
                </xsl:call-template>
            </xsl:when>
            <xsl:otherwise>
                <xsl:value-of select="$text"/>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="/">
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-path"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-host-or-domain"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-group"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-property"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-value"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        <xsl:apply-templates select="report/properties/domain_component/*/property_data_type/*"/>
    </xsl:template>

    <xsl:template match="property_data_type/*">
        <xsl:variable name="group"><xsl:for-each select="../.."><xsl:call-template name="group-label"/></xsl:for-each></xsl:variable>
        <xsl:variable name="property"><xsl:call-template name="property-label"/></xsl:variable>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string($group)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string($property)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(.)"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
    </xsl:template>

    <xsl:template name="group-label">
        <xsl:choose>
            <xsl:when test="local-name() = 'identity_properties'"><xsl:value-of select="$property-identity-properties"/></xsl:when>
            <xsl:when test="local-name() = 'platform_properties'"><xsl:value-of select="$property-platform-properties"/></xsl:when>
            <xsl:when test="local-name() = 'misc_properties'"><xsl:value-of select="$property-misc-properties"/></xsl:when>
            <xsl:when test="local-name() = 'polling_properties'"><xsl:value-of select="$property-polling-properties"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="local-name()"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template name="property-label">
        <xsl:choose>
            <xsl:when test="local-name() = 'identity'"><xsl:value-of select="$property-identity"/></xsl:when>
            <xsl:when test="local-name() = 'wins_name'"><xsl:value-of select="$property-wins-name"/></xsl:when>
            <xsl:when test="local-name() = 'dns_names'"><xsl:value-of select="$property-dns-names"/></xsl:when>
            <xsl:when test="local-name() = 'ip_addresses'"><xsl:value-of select="$property-ip-addresses"/></xsl:when>
            <xsl:when test="local-name() = 'os_name'"><xsl:value-of select="$property-os-name"/></xsl:when>
            <xsl:when test="local-name() = 'os_version'"><xsl:value-of select="$property-os-version"/></xsl:when>
            <xsl:when test="local-name() = 'os_type'"><xsl:value-of select="$property-os-type"/></xsl:when>
            <xsl:when test="local-name() = 'os_arch'"><xsl:value-of select="$property-os-arch"/></xsl:when>
            <xsl:when test="local-name() = 'alias'"><xsl:value-of select="$property-alias"/></xsl:when>
            <xsl:when test="local-name() = 'comment'"><xsl:value-of select="$property-comment"/></xsl:when>
            <xsl:when test="local-name() = 'policy_fetch'"><xsl:value-of select="$property-policy-fetch"/></xsl:when>
            <xsl:when test="local-name() = 'status_poll'"><xsl:value-of select="$property-status-poll"/></xsl:when>
            <xsl:when test="local-name() = 'fsma_start'"><xsl:value-of select="$property-fsma-start"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="local-name()"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>
</xsl:stylesheet>
