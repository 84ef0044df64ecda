<?xml version="1.0" encoding="UTF-8"?>
<!-- Virus protection report as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-title" select="'Virus Protection Report'"/>
    <xsl:param name="property-created" select="'Created'"/>
    <xsl:param name="property-host" select="'Host'"/>
    <xsl:param name="property-domain" select="'Domain'"/>
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-no-data" select="'The report contains no data.'"/>
    <xsl:param name="property-product" select="'Product'"/>
    <xsl:param name="property-version" select="'Version'"/>
    <xsl:param name="property-database-id" select="'Database ID'"/>
    <xsl:param name="property-database" select="'Database'"/>
    <xsl:param name="property-database-status" select="'Status'"/>
    <xsl:param name="property-database-version" select="'Database version'"/>
    <xsl:param name="property-database-date" select="'Database date'"/>
    <xsl:param name="property-status-not-available" select="'The status of this host is not available.'"/>
    <xsl:param name="property-not-installed" select="'Virus protection is not installed on this host.'"/>

    <xsl:output method="html" encoding="UTF-8" indent="yes"/>

    <xsl:template match="/">
        <html>
            <head>
                <title><xsl:value-of select="$property-title"/></title>
                <style type="text/css">
                    body { font-family: sans-serif; font-size: 10pt; }
                    table { border-collapse: collapse; margin-bottom: 1em; }
                    th, td { border: 1px solid #a0a0a0; padding: 2px 6px; text-align: left; vertical-align: top; }
                    th { background-color: #e0e0e0; }
                    .path, .info { color: #5a5a5a; margin: 0; }
                    .message { white-space: pre-wrap; }
                    .invalid { color: #c00000; }
                </style>
            </head>
            <body>
                <h1><xsl:value-of select="$property-title"/></h1>
                <p><xsl:value-of select="$property-created"/>: <xsl:value-of select="report/@time"/></p>
                <xsl:apply-templates select="report/*/domain_component"/>
                <xsl:if test="not(report/*/domain_component)">
                    <p><xsl:value-of select="$property-no-data"/></p>
                </xsl:if>
            </body>
        </html>
    </xsl:template>

    <xsl:template name="component-heading">
        <h2>
            <xsl:choose>
                <xsl:when test="@host"><xsl:value-of select="$property-host"/>: <xsl:value-of select="@host"/></xsl:when>
                <xsl:otherwise><xsl:value-of select="$property-domain"/>: <xsl:value-of select="@domain"/></xsl:otherwise>
            </xsl:choose>
        </h2>
        <xsl:if test="string(@path) != ''">
            <p class="path"><xsl:value-of select="$property-path"/>: <xsl:value-of select="@path"/></p>
        </xsl:if>
        <xsl:if test="string(@info) != ''">
            <p class="info"><xsl:value-of select="@info"/></p>
        </xsl:if>
    </xsl:template>

    <xsl:template match="domain_component">
        <xsl:call-template name="component-heading"/>
        <xsl:if test="@av_present = 'na'">
            <p><xsl:value-of select="$property-status-not-available"/></p>
        </xsl:if>
        <xsl:if test="@av_present = 'false'">
            <p><xsl:value-of select="$property-not-installed"/></p>
        </xsl:if>
        <xsl:choose>
            <xsl:when test="antivirus_data_entry">
                <table>
                    <tr>
                        <xsl:if test="antivirus_data_entry/host_name"><th><xsl:value-of select="$property-host"/></th></xsl:if>
                        <th><xsl:value-of select="$property-product"/></th><th><xsl:value-of select="$property-version"/></th><th><xsl:value-of select="$property-database-id"/></th><th><xsl:value-of select="$property-database"/></th><th><xsl:value-of select="$property-database-status"/></th><th><xsl:value-of select="$property-database-version"/></th><th><xsl:value-of select="$property-database-date"/></th>
                    </tr>
                    <xsl:for-each select="antivirus_data_entry">
                        <tr>
                            <xsl:if test="../antivirus_data_entry/host_name"><td><xsl:value-of select="host_name"/></td></xsl:if>
                            <td><xsl:value-of select="antivirus_product"/></td>
                            <td><xsl:value-of select="antivirus_version"/></td>
                            <td><xsl:value-of select="database_id"/></td>
                            <td><xsl:value-of select="database_name"/></td>
                            <td><xsl:value-of select="database_status"/></td>
                            <td><xsl:value-of select="database_version"/></td>
                            <td><xsl:value-of select="database_date"/></td>
                        </tr>
                    </xsl:for-each>
                </table>
            </xsl:when>
            <xsl:when test="@domain">
                <p><xsl:value-of select="$property-no-data"/></p>
            </xsl:when>
        </xsl:choose>
    </xsl:template>
</xsl:stylesheet>
