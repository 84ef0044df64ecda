package com.telteno.fspms.api.users;

import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * Helpers for the accounts of Users.
 */
public final class UserUtils {

    private UserUtils() {
    }

    /**
     * Creates a user with the given name, no password and no authorities. Users are equal when
     * their names are, so the result stands for the account of that name (e.g. to select it in a
     * list of the accounts).
     */
    public static User user(String userName) {
        return new User(userName, "", Collections.<GrantedAuthority>emptyList());
    }
}
