package com.telteno.fspms.api.hostmessage;

import java.nio.charset.StandardCharsets;

/**
 * A scanning report a host sent: a description and an HTML body in UTF-8. Reports in lists may
 * come without their body; {@link HostMessages#getScanningReport(long)} gives the whole report.
 */
public final class ScanningReport extends HostMessage {

    private static final long serialVersionUID = 1L;

    private final String description;

    private final byte[] body;

    /**
     * @param description the report's description
     * @param body the HTML text of the report in UTF-8, or null when left out
     * @see HostMessage#HostMessage(long, long, String, Severity, long, String, boolean)
     */
    public ScanningReport(final long id, final long domainId, final String oid, final Severity severity,
        final long time, final String userName, final boolean ack, final String description, final byte[] body) {
        super(id, domainId, oid, severity, time, userName, ack);
        this.description = description;
        this.body = body == null ? null : body.clone();
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the HTML text in UTF-8, or null when the body was left out.
     */
    public byte[] getBody() {
        return body == null ? null : body.clone();
    }

    /**
     * Returns the HTML text, or an empty text when the body was left out.
     */
    public String getBodyAsString() {
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }
}
