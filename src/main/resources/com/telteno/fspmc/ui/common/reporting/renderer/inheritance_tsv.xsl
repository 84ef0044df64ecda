<?xml version="1.0" encoding="UTF-8"?>
<!-- Inheritance report as delimited text (CSV): a header line, then one line per entry. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-host-or-domain" select="'Host or domain'"/>
    <xsl:param name="property-oid" select="'OID'"/>
    <xsl:param name="property-item" select="'Setting'"/>
    <xsl:param name="property-value" select="'Value'"/>
    <xsl:param name="property-final" select="'Final'"/>
    <xsl:param name="property-invalid" select="'Invalid'"/>
    <xsl:param name="property-yes" select="'Yes'"/>
    <xsl:param name="property-empty-table" select="'(empty)'"/>
    <xsl:param name="property-all-inherited-from" select="'All settings are inherited from'"/>
    <xsl:param name="property-all-inherited" select="'No settings are changed here.'"/>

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
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-value"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-final"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="$property-invalid"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        <xsl:apply-templates select="report/inheritance/domain_component/inheritance_data_entry | report/inheritance/domain_component/all_inherited"/>
    </xsl:template>

    <xsl:template match="inheritance_data_entry">
        <xsl:variable name="final"><xsl:if test="restrictions/access_restrictions/final"><xsl:value-of select="$property-yes"/></xsl:if></xsl:variable>
        <xsl:variable name="invalid"><xsl:if test="policy_data_type/invalid"><xsl:value-of select="$property-yes"/></xsl:if></xsl:variable>
        <xsl:variable name="value">
            <xsl:value-of select="policy_data_type/*[not(self::invalid) and not(self::table)]"/>
            <xsl:if test="policy_data_type/table and not(policy_data_type/table/table_row)"><xsl:value-of select="$property-empty-table"/></xsl:if>
        </xsl:variable>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(@oid)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(inheritance_label)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string($value)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string($final)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string($invalid)"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        <xsl:for-each select="policy_data_type/table/table_row">
            <xsl:variable name="row-invalid"><xsl:if test="table_column/policy_data_type/invalid"><xsl:value-of select="$property-yes"/></xsl:if></xsl:variable>
            <xsl:variable name="row">
                <xsl:for-each select="table_column">
                    <xsl:value-of select="@name"/>: <xsl:value-of select="policy_data_type/*[not(self::invalid)]"/>
                    <xsl:if test="position() != last()">; </xsl:if>
                </xsl:for-each>
            </xsl:variable>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string(../../../@oid)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string(../../../inheritance_label)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string($row)"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
            <xsl:call-template name="field"><xsl:with-param name="value" select="string($row-invalid)"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
        </xsl:for-each>
    </xsl:template>

    <xsl:template match="all_inherited">
        <xsl:variable name="value">
            <xsl:choose>
                <xsl:when test="string(.) != ''"><xsl:value-of select="$property-all-inherited-from"/>: <xsl:value-of select="."/></xsl:when>
                <xsl:otherwise><xsl:value-of select="$property-all-inherited"/></xsl:otherwise>
            </xsl:choose>
        </xsl:variable>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@path)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string(ancestor-or-self::domain_component/@host | ancestor-or-self::domain_component/@domain)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="string($value)"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="''"/></xsl:call-template>
        <xsl:call-template name="field"><xsl:with-param name="value" select="''"/><xsl:with-param name="last" select="true()"/></xsl:call-template>
    </xsl:template>
</xsl:stylesheet>
