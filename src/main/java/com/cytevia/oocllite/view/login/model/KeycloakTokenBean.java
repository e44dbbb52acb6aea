/*
 * Read-only holder of a token answer; with no setters or constructor, its fields can only be
 * filled reflectively, where JSON keys must match these snake_case names exactly.
 */
package com.cytevia.oocllite.view.login.model;

/**
 * The token endpoint's answer.
 */
public class KeycloakTokenBean {

    private String access_token;
    private String refresh_token;
    /**
     * Both int lifetimes stay 0 when the answer lacks them, since int fields default to zero.
     */
    private int expires_in;
    private int refresh_expires_in;
    private String id_token;
    private String scope;
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public int getRefresh_expires_in() {
        return refresh_expires_in;
    }

    public String getId_token() {
        return id_token;
    }

    public String getScope() {
        return scope;
    }

    public String getToken_type() {
        return token_type;
    }
}
