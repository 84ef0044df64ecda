package com.telteno.fspms.api.users;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * Remote interface of the management server that keeps the console's user accounts. An account is
 * either an administrator (its authorities equal ADMIN_ROLE) or a read-only (help desk) user.
 */
public interface Users {

    /** The authorities of an administrator account. */
    Set<GrantedAuthority> ADMIN_ROLE =
        Collections.<GrantedAuthority>singleton(new SimpleGrantedAuthority("ROLE_ADMIN"));

    /**
     * @return every account, without passwords
     */
    List<User> getUsers();

    /**
     * @return true if an account with the name exists
     */
    boolean userExists(String userName);

    /**
     * Creates an account.
     *
     * @param readOnly true for a read-only (help desk) account, false for an administrator
     */
    void createUser(String userName, String password, boolean readOnly);

    /**
     * Deletes an account; an unknown name is ignored.
     */
    void deleteUser(String userName);

    /**
     * Changes the password of the account that makes the call.
     *
     * @throws org.springframework.security.authentication.BadCredentialsException if oldPassword
     *         is not the account's password
     */
    void changePasswordForCurrentUser(String oldPassword, String newPassword);
}
