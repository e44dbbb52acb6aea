/*
 * Holds login configuration strings in one bean. These are a project name, a log host URL,
 * authorization and token endpoint URIs, a scope, a base URI, a client id and secret, and a
 * redirect URI. Each field has a getter and a setter that store and return the value unchanged,
 * with no checks, so any field stays null until it is set.
 */
package com.cytevia.oocllite.view.login.model;

public class KeycloakConfigBean {

    /**
     * The field name starts with a capital, so its setter assigns it without "this": the parameter
     * name differs only in case.
     */
    private String LogHostUrl;

    private String ProjectName;
    /**
     * The snake_case fields keep the same spelling in their accessor names, for example
     * getClient_id.
     */
    private String authorization_endpoint_uri;
    private String authorization_scope;
    private String base_uri;
    private String client_id;
    private String client_secret;
    private String redirect_uri;
    private String token_endpoint_uri;

    public String getAuthorization_endpoint_uri() {
        return authorization_endpoint_uri;
    }

    public String getAuthorization_scope() {
        return authorization_scope;
    }

    public String getBase_uri() {
        return base_uri;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getLogHostUrl() {
        return LogHostUrl;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }

    public String getToken_endpoint_uri() {
        return token_endpoint_uri;
    }

    public void setAuthorization_endpoint_uri(String authorization_endpoint_uri) {
        this.authorization_endpoint_uri = authorization_endpoint_uri;
    }

    public void setAuthorization_scope(String authorization_scope) {
        this.authorization_scope = authorization_scope;
    }

    public void setBase_uri(String base_uri) {
        this.base_uri = base_uri;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setLogHostUrl(String logHostUrl) {
        LogHostUrl = logHostUrl;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    public void setToken_endpoint_uri(String token_endpoint_uri) {
        this.token_endpoint_uri = token_endpoint_uri;
    }
}
