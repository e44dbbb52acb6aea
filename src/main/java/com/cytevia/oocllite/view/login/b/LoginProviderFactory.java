/*
 * Maps a login type to a provider object; KEYCLOAK gets a new KeycloakAuthService on every call,
 * any other value gets null, and a null type throws from the switch.
 */
package com.cytevia.oocllite.view.login.b;

import com.cytevia.oocllite.view.login.c.KeycloakAuthService;

public class LoginProviderFactory {

    public static KeycloakAuthService getProvider(LoginType type) {
        switch (type) {
            case KEYCLOAK:
                return new KeycloakAuthService();
        }
        return null;
    }
}
