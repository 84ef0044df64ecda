package com.telteno.fspms.api.installation;

import java.io.Serializable;

/**
 * The result of a policy-based installation operation on one host. When the operation does not
 * apply to the host, the product version found on the host is given (null when the host lacks the
 * product); when it failed, the trap that the host sent tells why.
 */
public final class HostOperationStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean applicable;
    private final boolean successful;
    private final ProductVersion actualProductVersion;
    private final String trapOid;
    private final String[] messageParams;

    /**
     * @param applicable whether the operation applies to the host
     * @param successful whether the operation succeeded on the host
     * @param actualProductVersion the product version on the host, or null
     * @param trapOid the OID of the trap the host sent about the operation, or null
     * @param messageParams the parameters of that trap's message, or null
     */
    public HostOperationStatus(final boolean applicable, final boolean successful,
        final ProductVersion actualProductVersion, final String trapOid, final String[] messageParams) {
        this.applicable = applicable;
        this.successful = successful;
        this.actualProductVersion = actualProductVersion;
        this.trapOid = trapOid;
        this.messageParams = messageParams == null ? new String[0] : messageParams.clone();
    }

    public boolean isApplicable() {
        return applicable;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public ProductVersion getActualProductVersion() {
        return actualProductVersion;
    }

    public String getTrapOid() {
        return trapOid;
    }

    public String[] getMessageParams() {
        return messageParams.clone();
    }
}
