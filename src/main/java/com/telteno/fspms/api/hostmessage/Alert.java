package com.telteno.fspms.api.hostmessage;

/**
 * An alert a host sent. An alert defined in the MIB takes its text from the MIB trap of its OID,
 * filled with the message parameters; another alert brings its own text.
 */
public final class Alert extends HostMessage {

    private static final long serialVersionUID = 1L;

    private final boolean definedInMib;
    private final String[] messageParams;
    private final String parametrizedNonLocalizedMessage;
    private final Long reportId;
    private final String productOid;
    private final long trapCount;
    private final int trapNumber;

    /**
     * @param definedInMib whether the alert's OID names a trap in the product's MIB
     * @param messageParams the parameters of the trap's message
     * @param parametrizedNonLocalizedMessage the alert's own text, for alerts not in the MIB
     * @param reportId the id of the scanning report attached to the alert, or null
     * @param productOid the OID of the product that raised the alert, or null
     * @param trapCount how many times the host sent the alert, or -1 when unknown
     * @param trapNumber the number of the trap
     * @see HostMessage#HostMessage(long, long, String, Severity, long, String, boolean)
     */
    public Alert(final long id, final long domainId, final String oid, final Severity severity, final long time,
        final String userName, final boolean ack, final boolean definedInMib, final String[] messageParams,
        final String parametrizedNonLocalizedMessage, final Long reportId, final String productOid,
        final long trapCount, final int trapNumber) {
        super(id, domainId, oid, severity, time, userName, ack);
        this.definedInMib = definedInMib;
        this.messageParams = messageParams == null ? new String[0] : messageParams.clone();
        this.parametrizedNonLocalizedMessage = parametrizedNonLocalizedMessage;
        this.reportId = reportId;
        this.productOid = productOid;
        this.trapCount = trapCount;
        this.trapNumber = trapNumber;
    }

    public boolean isDefinedInMib() {
        return definedInMib;
    }

    public String[] getMessageParams() {
        return messageParams.clone();
    }

    public String getParametrizedNonLocalizedMessage() {
        return parametrizedNonLocalizedMessage;
    }

    public Long getReportId() {
        return reportId;
    }

    public String getProductOid() {
        return productOid;
    }

    public long getTrapCount() {
        return trapCount;
    }

    public int getTrapNumber() {
        return trapNumber;
    }
}
