<?xml version="1.0" encoding="UTF-8"?>
<!-- Host properties report as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="property-title" select="'Host Properties Report'"/>
    <xsl:param name="property-created" select="'Created'"/>
    <xsl:param name="property-host" select="'Host'"/>
    <xsl:param name="property-domain" select="'Domain'"/>
    <xsl:param name="property-path" select="'Path'"/>
    <xsl:param name="property-no-data" select="'The report contains no data.'"/>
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
        <xsl:for-each select="*">
            <h3><xsl:call-template name="group-label"/></h3>
            <table>
                <xsl:for-each select="property_data_type/*">
                    <tr>
                        <th><xsl:call-template name="property-label"/></th>
                        <td><xsl:value-of select="."/></td>
                    </tr>
                </xsl:for-each>
            </table>
        </xsl:for-each>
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
