<?xml version="1.0" encoding="UTF-8"?>
<!-- Status report as delimited text (CSV): a header line, then one line per entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-host-or-domain" select="'Host or domain'"/>
    <xsl:param name="property-oid" select="'OID'"/>
    <xsl:param name="property-item" select="'Item'"/>
    <xsl:param name="property-value" select="'Value'"/>
    <xsl:param name="property-empty-table" select="'(empty)'"/>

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
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-oid"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-item"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-value"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        <xsl:apply-templates select="report/status/domain_component/status_data_entry"/>
    </xsl:template>

    <xsl:template match="status_data_entry">
        <xsl:variable name="value">
            <xsl:value-of select="status_data_type/*[not(self::invalid) and not(self::table)]"/>
            <xsl:if test="status_data_type/table and not(status_data_type/table/table_row)"><xsl:value-of select="$property-empty-table"/></xsl:if>
        </xsl:variable>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(@oid)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(status_label)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string($value)"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        <xsl:for-each select="status_data_type/table/table_row">
            <xsl:variable name="row">
                <xsl:for-each select="table_column">
                    <xsl:value-of select="@name"/>: <xsl:value-of select="status_data_type/*[not(self::invalid)]"/>
                    <xsl:if test="position() != last()">; </xsl:if>
                </xsl:for-each>
            </xsl:variable>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string(../../../@oid)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string(../../../status_label)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string($row)"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
