<?xml version="1.0" encoding="UTF-8"?>
<!-- Status report as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-title" select="'Status Report'"/>
    <xsl:param name="property-created" select="'Created'"/>
    <xsl:param name="property-host" select="'Host'"/>
    <xsl:param name="property-domain" select="'Domain'"/>
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-no-data" select="'The report contains no data.'"/>
    <xsl:param name="property-item" select="'Item'"/>
    <xsl:param name="property-value" select="'Value'"/>
    <xsl:param name="property-invalid" select="'(invalid)'"/>
    <xsl:param name="property-empty-table" select="'(empty)'"/>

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
        
        <xsl:if test="status_data_entry">
            <table>
                <tr><th><xsl:value-of select="$property-item"/></th><th><xsl:value-of select="$property-value"/></th></tr>
                <xsl:for-each select="status_data_entry">
                    <tr>
                        <td style="padding-left: {@indent}px"><xsl:value-of select="status_label"/></td>
                        <td><xsl:call-template name="value"/></td>
                        
                        
                    </tr>
                </xsl:for-each>
            </table>
        </xsl:if>
    </xsl:template>

    <xsl:template name="value">
        <xsl:choose>
            <xsl:when test="status_data_type/table">
                <xsl:apply-templates select="status_data_type/table"/>
            </xsl:when>
            <xsl:otherwise>
                <xsl:value-of select="status_data_type/*[not(self::invalid)]"/>
                <xsl:if test="status_data_type/invalid">
                    <xsl:text> </xsl:text><span class="invalid"><xsl:value-of select="$property-invalid"/></span>
                </xsl:if>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="table">
        <xsl:choose>
            <xsl:when test="table_row">
                <table>
                    <tr>
                        
                        <xsl:for-each select="table_row[1]/table_column"><th><xsl:value-of select="@name"/></th></xsl:for-each>
                    </tr>
                    <xsl:for-each select="table_row">
                        <tr>
                            
                            <xsl:for-each select="table_column">
                                <td><xsl:call-template name="value"/><xsl:apply-templates select="restrictions"/></td>
                            </xsl:for-each>
                        </tr>
                    </xsl:for-each>
                </table>
            </xsl:when>
            <xsl:otherwise>
                <xsl:value-of select="$property-empty-table"/>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>
</xsl:stylesheet>
