<?xml version="1.0" encoding="UTF-8"?>
<!-- Alert report as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-title" select="'Alert Report'"/>
    <xsl:param name="property-created" select="'Created'"/>
    <xsl:param name="property-host" select="'Host'"/>
    <xsl:param name="property-domain" select="'Domain'"/>
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-no-data" select="'The report contains no data.'"/>
    <xsl:param name="property-severity" select="'Severity'"/>
    <xsl:param name="property-time" select="'Time'"/>
    <xsl:param name="property-product" select="'Product'"/>
    <xsl:param name="property-description" select="'Description'"/>
    <xsl:param name="property-message" select="'Message'"/>
    <xsl:param name="property-user" select="'User'"/>
    <xsl:param name="property-count" select="'Count'"/>
    <xsl:param name="property-acknowledged" select="'Acknowledged'"/>
    <xsl:param name="property-report" select="'Scanning report'"/>
    <xsl:param name="property-no-alerts" select="'No alerts.'"/>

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
        <xsl:choose>
            <xsl:when test="alert_data_entry">
                <table>
                    <tr><th><xsl:value-of select="$property-severity"/></th><th><xsl:value-of select="$property-time"/></th><th><xsl:value-of select="$property-product"/></th><th><xsl:value-of select="$property-description"/></th><th><xsl:value-of select="$property-message"/></th><th><xsl:value-of select="$property-host"/></th><th><xsl:value-of select="$property-user"/></th><th><xsl:value-of select="$property-count"/></th><th><xsl:value-of select="$property-acknowledged"/></th><th><xsl:value-of select="$property-report"/></th></tr>
                    <xsl:for-each select="alert_data_entry">
                        <tr>
                            <td><xsl:value-of select="alert_data_type/severity"/></td>
                            <td><xsl:value-of select="alert_data_type/time_stamp"/></td>
                            <td><xsl:value-of select="alert_data_type/product_name"/></td>
                            <td><xsl:value-of select="alert_data_type/description"/></td>
                            <td class="message"><xsl:value-of select="alert_data_type/message"/></td>
                            <td><xsl:value-of select="alert_data_type/host_name"/></td>
                            <td><xsl:value-of select="alert_data_type/user_name"/></td>
                            <td><xsl:value-of select="alert_data_type/trap_count"/></td>
                            <td><xsl:value-of select="alert_data_type/acknowledgement"/></td>
                            <td><xsl:value-of select="alert_data_type/report_file"/></td>
                        </tr>
                    </xsl:for-each>
                </table>
            </xsl:when>
            <xsl:otherwise>
                <p><xsl:value-of select="$property-no-alerts"/></p>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>
</xsl:stylesheet>
