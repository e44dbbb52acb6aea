/*
 * The login types the factory can map; KEYCLOAK is the only one.
 */
package com.cytevia.oocllite.view.login.b;

public enum LoginType {
    KEYCLOAK
}
