/*
 * Holds the signed-in user's email, filled by Gson from the JSON that AppPreferences.getUser
 * reads.
 */
package com.dalrinex.models;

/**
 * The signed-in user, as the host app stores it in AppPreferences.
 */
public class User {

    private String email;

    public String getEmail() {
        return email;
    }
}
