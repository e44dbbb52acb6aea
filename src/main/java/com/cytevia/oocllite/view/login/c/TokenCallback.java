/*
 * Two-way outcome listener: either a failure message or a parsed KeycloakTokenBean.
 */
package com.cytevia.oocllite.view.login.c;

import com.cytevia.oocllite.view.login.model.KeycloakTokenBean;

public interface TokenCallback {

    void onFailure(String message);

    void onTokenReceived(KeycloakTokenBean tokenBean);
}
