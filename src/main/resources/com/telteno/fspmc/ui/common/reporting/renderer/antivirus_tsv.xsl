<?xml version="1.0" encoding="UTF-8"?>
<!-- Virus protection report as delimited text (CSV): a header line, then one line per entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-host-or-domain" select="'Host or domain'"/>
    <xsl:param name="property-installed" select="'Virus protection installed'"/>
    <xsl:param name="property-yes" select="'Yes'"/>
    <xsl:param name="property-no" select="'No'"/>
    <xsl:param name="property-na" select="'N/A'"/>
    <xsl:param name="property-host" select="'Host'"/>
    <xsl:param name="property-product" select="'Product'"/>
    <xsl:param name="property-version" select="'Version'"/>
    <xsl:param name="property-database-id" select="'Database ID'"/>
    <xsl:param name="property-database" select="'Database'"/>
    <xsl:param name="property-database-status" select="'Status'"/>
    <xsl:param name="property-database-version" select="'Database version'"/>
    <xsl:param name="property-database-date" select="'Database date'"/>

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
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-installed"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-host"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-product"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-version"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-database-id"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-database"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-database-status"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-database-version"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-database-date"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        <xsl:apply-templates select="report/antivirus/domain_component"/>
    </xsl:template>

    <xsl:template match="domain_component">
        <xsl:choose>
            <xsl:when test="antivirus_data_entry">
                <xsl:apply-templates select="antivirus_data_entry"/>
            </xsl:when>
            <xsl:otherwise>
                <xsl:variable name="installed"><xsl:call-template name="installed"/></xsl:variable>
                <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="string($installed)"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="string(@host)"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="value" select="''"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="antivirus_data_entry">
        <xsl:variable name="installed"><xsl:call-template name="installed"/></xsl:variable>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string($installed)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(host_name | ancestor::domain_component/@host)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(antivirus_product)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(antivirus_version)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(database_id)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(database_name)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(database_status)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(database_version)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(database_date)"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
    </xsl:template>

    <xsl:template name="installed">
        <xsl:choose>
            <xsl:when test="ancestor-or-self::domain_component/@av_present = 'true'"><xsl:value-of select="$property-yes"/></xsl:when>
            <xsl:when test="ancestor-or-self::domain_component/@av_present = 'false'"><xsl:value-of select="$property-no"/></xsl:when>
            <xsl:when test="ancestor-or-self::domain_component/@av_present = 'na'"><xsl:value-of select="$property-na"/></xsl:when>
        </xsl:choose>
    </xsl:template>
</xsl:stylesheet>
