/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telteno.fspms.api.users.Users;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * The stand-in's user accounts (Users) and the password check of HTTP Basic authentication.
 * Passwords are kept as salted SHA-256 digests. The starting accounts come from users.json.
 */
final class UserAccounts implements Users {

    /** The authorities of a read-only (help desk) account. */
    static final Set<GrantedAuthority> READ_ONLY_ROLE =
        Collections.<GrantedAuthority>singleton(new SimpleGrantedAuthority("ROLE_READ_ONLY"));

    private final Object lock;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new TreeMap<String, Account>();

    UserAccounts(Object lock, JsonObject data) {
        this.lock = lock;
        for (JsonElement element : DataFiles.getArray(data, "users")) {
            JsonObject user = element.getAsJsonObject();
            createUser(DataFiles.getString(user, "name"), DataFiles.getString(user, "password"),
                    DataFiles.getBoolean(user, "readOnly", false));
        }
    }

    /**
     * @return true if the account exists and the password is its password
     */
    boolean authenticate(String userName, String password) {
        synchronized (lock) {
            Account account = accounts.get(userName);
            return account != null && password != null && account.hasPassword(password);
        }
    }

    /**
     * @return true if the account is a read-only one (an unknown account counts as one)
     */
    boolean isReadOnly(String userName) {
        synchronized (lock) {
            Account account = accounts.get(userName);
            return account == null || account.readOnly;
        }
    }

    public List<User> getUsers() {
        synchronized (lock) {
            List<User> users = new ArrayList<User>();
            for (Map.Entry<String, Account> entry : accounts.entrySet()) {
                users.add(new User(entry.getKey(), "", entry.getValue().readOnly ? READ_ONLY_ROLE : ADMIN_ROLE));
            }
            return users;
        }
    }

    public boolean userExists(String userName) {
        synchronized (lock) {
            return accounts.containsKey(userName);
        }
    }

    /**
     * @throws IllegalArgumentException if the name is empty, holds a ':' (which HTTP Basic
     *         authentication cannot carry) or is taken, or the password is empty
     */
    public void createUser(String userName, String password, boolean readOnly) {
        if (userName == null || userName.trim().length() == 0 || userName.indexOf(':') >= 0) {
            throw new IllegalArgumentException("Invalid user name: " + userName);
        }
        if (password == null || password.length() == 0) {
            throw new IllegalArgumentException("The password of " + userName + " is empty");
        }
        synchronized (lock) {
            if (accounts.containsKey(userName)) {
                throw new IllegalArgumentException("The user " + userName + " exists already");
            }
            accounts.put(userName, new Account(password, readOnly));
        }
    }

    /**
     * @throws IllegalStateException if the account is the last administrator account
     */
    public void deleteUser(String userName) {
        synchronized (lock) {
            Account account = accounts.get(userName);
            if (account == null) {
                return;
            }
            if (!account.readOnly && countAdministrators() == 1) {
                throw new IllegalStateException("The last administrator account cannot be deleted");
            }
            accounts.remove(userName);
        }
    }

    public void changePasswordForCurrentUser(String oldPassword, String newPassword) {
        String userName = CallContext.getUserName();
        synchronized (lock) {
            Account account = userName != null ? accounts.get(userName) : null;
            if (account == null) {
                throw new AccessDeniedException("No account makes this call");
            }
            if (oldPassword == null || !account.hasPassword(oldPassword)) {
                throw new BadCredentialsException("The old password of " + userName + " is wrong");
            }
            if (newPassword == null || newPassword.length() == 0) {
                throw new IllegalArgumentException("The new password is empty");
            }
            account.setPassword(newPassword);
        }
    }

    private int countAdministrators() {
        int count = 0;
        for (Account account : accounts.values()) {
            if (!account.readOnly) {
                count++;
            }
        }
        return count;
    }

    /**
     * One account: its role and its salted password digest.
     */
    private final class Account {

        private final boolean readOnly;
        private byte[] salt;
        private byte[] digest;

        Account(String password, boolean readOnly) {
            this.readOnly = readOnly;
            setPassword(password);
        }

        void setPassword(String password) {
            salt = new byte[16];
            random.nextBytes(salt);
            digest = digest(salt, password);
        }

        boolean hasPassword(String password) {
            return MessageDigest.isEqual(digest, digest(salt, password));
        }
    }

    private static byte[] digest(byte[] salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(salt);
            return sha.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
