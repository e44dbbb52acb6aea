/*
 * Holds shared login constants, including the JSON key used to read the Keycloak hint.
 */
package com.cytevia.oocllite.view.login;

public class LoginConstants {

    public static final String[] SCOPES = {"https://msmamservice.api.application/.default"};

    public static String pendingValue = "";
    public static String IDP_HINT_KEY = "username";
    public static String UNKNOWN_USER = "UNKNOWN";

}
