<?xml version="1.0" encoding="UTF-8"?>
<!-- Alert report as delimited text (CSV): a header line, then one line per entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-host-or-domain" select="'Host or domain'"/>
    <xsl:param name="property-host" select="'Host'"/>
    <xsl:param name="property-severity" select="'Severity'"/>
    <xsl:param name="property-time" select="'Time'"/>
    <xsl:param name="property-product" select="'Product'"/>
    <xsl:param name="property-description" select="'Description'"/>
    <xsl:param name="property-message" select="'Message'"/>
    <xsl:param name="property-user" select="'User'"/>
    <xsl:param name="property-count" select="'Count'"/>
    <xsl:param name="property-acknowledged" select="'Acknowledged'"/>
    <xsl:param name="property-report" select="'Scanning report'"/>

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
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-severity"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-time"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-product"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-description"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-message"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-host"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-user"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-count"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-acknowledged"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-report"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        <xsl:apply-templates select="report/alert/domain_component/alert_data_entry"/>
    </xsl:template>

    <xsl:template match="alert_data_entry">
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/severity)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/time_stamp)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/product_name)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/description)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/message)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/host_name)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/user_name)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/trap_count)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/acknowledgement)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(alert_data_type/report_file)"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
    </xsl:template>
</xsl:stylesheet>
