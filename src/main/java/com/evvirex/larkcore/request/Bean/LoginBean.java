/*
 * Holds the login id and the token as plain strings, and the getters return them unchanged.
 */
package com.evvirex.larkcore.request.Bean;

/**
 * The login reply's result, filled through ToJavaBean.
 */
public class LoginBean {
    private String loginId;
    private String token;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
