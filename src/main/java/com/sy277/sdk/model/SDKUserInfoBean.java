package com.sy277.sdk.model;

/**
 * The logged-in user, as the login page hands it back.
 */
public class SDKUserInfoBean {
    private final String username;
    private final String token;

    public SDKUserInfoBean(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
