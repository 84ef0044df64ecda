package com.telteno.fsa;

import com.telteno.common.lang.AssertUtils;

/**
 * What a session is started with: the server location, the user name and the password. The
 * password is copied, because the login dialog clears its own array as soon as it has handed the
 * parameters over.
 */
public final class SessionParams {

    private final ServerLocation serverLocation;
    private final String userName;
    private final char[] password;

    private SessionParams(ServerLocation serverLocation, String userName, char[] password) {
        this.serverLocation = serverLocation;
        this.userName = userName;
        this.password = password.clone();
    }

    public static SessionParams createSessionParams(ServerLocation serverLocation, String userName, char[] password) {
        AssertUtils.checkParamIsNotNull(serverLocation);
        AssertUtils.checkParamIsNotNull(userName);
        AssertUtils.checkParamIsNotNull(password);
        return new SessionParams(serverLocation, userName, password);
    }

    public ServerLocation getServerLocation() {
        return serverLocation;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns a copy of the password.
     */
    public char[] getPassword() {
        return password.clone();
    }
}
