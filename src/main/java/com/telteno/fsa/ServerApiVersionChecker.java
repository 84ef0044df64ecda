package com.telteno.fsa;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.spring.remoting.httpinvoker.HttpAuthenticationException;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fspms.api.ApiVersion;
import com.telteno.fspms.api.FspmsInstanceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.remoting.RemoteInvocationFailureException;

/**
 * This class checks whether the server API version and the client API version are compatible.
 */
public class ServerApiVersionChecker {

    /**
     * Old-style version query URL, used only when the remote API call fails.
     */
    private final URL getVersionUrl;

    public ServerApiVersionChecker(String adminExtensionLocation) throws MalformedURLException {
        AssertUtils.checkParamIsNotNull(adminExtensionLocation);
        if (adminExtensionLocation.startsWith("https://")) {
            adminExtensionLocation = adminExtensionLocation.replaceFirst("https", "http");
        }
        getVersionUrl = new URL(adminExtensionLocation + "?FSMSCommand=GetVersion");
    }

    /**
     * Version check is done by comparing client api version with the server api version, which is returned by
     * getApiVersion() method. If the server can't be reached through the remote API, the old-style version
     * command is queried to find out whether the server is too old.
     * 
     * @param fspmsInstanceInfo server to check
     * @throws NewerPmcRequiredException - compatible client required
     * @throws NewerPmsRequiredException - newer server required
     * @throws SessionStartException - failed to connect to server
     * @throws HttpAuthenticationException - authentication failed
     */
    public void checkIfApiVersionCompatible(FspmsInstanceInfo fspmsInstanceInfo) throws NewerPmcRequiredException,
            NewerPmsRequiredException, SessionStartException, HttpAuthenticationException {
        AssertUtils.checkParamIsNotNull(fspmsInstanceInfo);
        try {
            FscVersion pmsApiVersion = fspmsInstanceInfo.getApiVersion();
            // A positive result means the client API is newer than the server's, so the server
            // must be upgraded.
            int comparisonResult = ApiVersion.FSPMS_API_VERSION.compareTo(pmsApiVersion);
            if (comparisonResult > 0) { // newer PMS required
                throw new NewerPmsRequiredException(ApiVersion.FSPMS_API_VERSION.toString(),
                        getCurrentPmsVersion(fspmsInstanceInfo, pmsApiVersion));
            } else if (comparisonResult < 0) { // newer PMC required
                // The server API is newer, so the client must be upgraded; the server version goes
                // into both arguments.
                throw new NewerPmcRequiredException(pmsApiVersion.toString(), pmsApiVersion.toString());
            }
        } catch (RemoteAccessException e) {
            // The order matters. An authentication failure is reported first. Next, a server that
            // answers the old version command is reported as too old. Only then are connection and
            // server failures considered. Anything else becomes a generic "cannotConnect".
            checkAuthenticationFailed(e);
            checkOldServerVersion(e);
            checkConnectionFailure(e);
            checkServerError(e);
            throw new SessionStartException(ResourceUtils.getDefaultResourceString("cannotConnect", new Object[]{e}),
                    e,
                    ResourceUtils.getResourceString("cannotConnect", new Object[]{e}));
        }
    }

    private void checkAuthenticationFailed(RemoteAccessException exception) throws HttpAuthenticationException {
        Throwable cause = exception.getCause();
        if (cause != null && cause instanceof HttpAuthenticationException) {
            throw (HttpAuthenticationException) cause;
        }
    }

    /**
     * Returns the server product version, or the API version if the product version can't be fetched.
     */
    private String getCurrentPmsVersion(FspmsInstanceInfo fspmsInstanceInfo, final FscVersion pmsApiVersion) {
        try {
            return fspmsInstanceInfo.getVersion().toString();
        } catch (RemoteAccessException ex) {
            return pmsApiVersion.toString();
        }
    }

    /**
     * Queries the old-style version command. If the server answers it, a newer server is required.
     */
    private void checkOldServerVersion(RemoteAccessException e) throws NewerPmsRequiredException {
        try {
            String oldServerVersion = getOldServerVersion(getVersionUrl);
            // Any answer means the server predates the remote API. The original exception is kept
            // as the cause.
            throw new NewerPmsRequiredException(ApiVersion.FSPMS_API_VERSION.toString(), oldServerVersion, e);
        } catch (IOException ex) {
            // no need to return so exception e is thrown at the end
        }
    }

    /**
     * Fetch the "getVersion" string from the old PMS server, so that we can meaningfully inform the user
     * which version of the server is needed. The version is the first comma-separated field of the response.
     */
    private String getOldServerVersion(URL getVersionUrl) throws IOException {
        // Example: "5.1 , build" splits to ["5.1", "build"], and "5.1" is returned.
        String[] splitResponse = getResponseString(getVersionUrl).split("\\s*,\\s*");
        return splitResponse[0];
    }

    /**
     * Reads the first line of the server response.
     */
    private String getResponseString(URL getVersionUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) getVersionUrl.openConnection();
        try {
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                // Only the first line is read; the rest of the response is ignored.
                String line = reader.readLine();
                if (line == null) {
                    throw new IOException("Empty version response");
                }
                return line;
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void checkConnectionFailure(RemoteAccessException e) throws SessionStartException {
        if (e instanceof RemoteConnectFailureException) {
            throw new SessionStartException(ResourceUtils.getDefaultResourceString("connectionFailure"),
                    e,
                    ResourceUtils.getResourceString("connectionFailure"));
        }
    }

    private void checkServerError(RemoteAccessException e) throws SessionStartException {
        if (e instanceof RemoteInvocationFailureException) {
            throw new SessionStartException(ResourceUtils.getDefaultResourceString("serverError"), e,
                    ResourceUtils.getResourceString("serverError"));
        }
    }
}
