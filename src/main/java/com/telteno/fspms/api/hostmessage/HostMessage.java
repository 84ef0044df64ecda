package com.telteno.fspms.api.hostmessage;

import java.io.Serializable;

/**
 * A message that a host sent to the server, such as an alert or a scanning report. Messages of
 * the same class are equal when their ids are.
 */
public abstract class HostMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final long domainId;
    private final String oid;
    private final Severity severity;
    private final long time;
    private final String userName;
    private boolean ack;

    /**
     * @param id the server's id of the message
     * @param domainId the id of the host that sent the message
     * @param oid the OID that identifies the message in the product's MIB
     * @param severity the severity of the message
     * @param time when the message was sent, in milliseconds since 1970, or -1 when unknown
     * @param userName the user logged on to the host, or null
     * @param ack whether the message has been acknowledged
     */
    protected HostMessage(final long id, final long domainId, final String oid, final Severity severity,
        final long time, final String userName, final boolean ack) {
        this.id = id;
        this.domainId = domainId;
        this.oid = oid;
        this.severity = severity;
        this.time = time;
        this.userName = userName;
        this.ack = ack;
    }

    public long getId() {
        return id;
    }

    public long getDomainId() {
        return domainId;
    }

    public String getOid() {
        return oid;
    }

    public Severity getSeverity() {
        return severity;
    }

    public long getTime() {
        return time;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAck() {
        return ack;
    }

    /**
     * Changes the acknowledgement of this copy only; the server is told separately.
     */
    public void setAck(final boolean ack) {
        this.ack = ack;
    }

    @Override
    public boolean equals(final Object o) {
        return o != null && o.getClass() == getClass() && ((HostMessage) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
