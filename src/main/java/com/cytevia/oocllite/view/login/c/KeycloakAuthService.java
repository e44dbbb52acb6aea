/*
 * Reads one environment's Keycloak settings from a bundled JSON file and builds an
 * authorization-code request from them with AppAuth. The settings and the authorization state are
 * static, so every instance shares them, and init or configure must run before login reads config.
 * login does not exchange the code itself: it hands the request, its URL, the redirect and the
 * callback to WebViewOAuthActivity.
 */
package com.cytevia.oocllite.view.login.c;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.cytevia.oocllite.util.FileUtils;
import com.cytevia.oocllite.view.login.LoginConstants;
import com.cytevia.oocllite.view.login.WebViewOAuthActivity;
import com.cytevia.oocllite.view.login.model.KeycloakConfigBean;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keycloak login provider. The settings of each env come from assets/keycloak_config.json.
 */
public class KeycloakAuthService {

    /**
     * Static and shared by every instance, so a later init for another env replaces it for all of
     * them.
     */
    public static KeycloakConfigBean config;
    public static AuthState authState;

    /** Loads the settings of env into config. */
    public void init(Activity activity, String env) {
        try {
            JSONObject envs = new JSONObject(FileUtils.readAssetText(activity, "keycloak_config.json"));
            // The file's top level is keyed by env name, so env "test" maps only the object under
            // "test"; a missing env throws JSONException, which leaves config as it was.
            config = new Gson().fromJson(envs.getJSONObject(env).toString(), KeycloakConfigBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Loads the settings of env and starts a new authorization state. */
    public void configure(Activity activity, String env) {
        init(activity, env);
        // A fresh AuthState on every configure drops any earlier authorization state.
        authState = new AuthState();
    }

    /** Opens the Keycloak sign-in page; the token map or an error reaches callback. */
    public void login(Activity activity, String idpHint, CallBackFunction callback) {
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                Uri.parse(config.getAuthorization_endpoint_uri()), Uri.parse(config.getToken_endpoint_uri()));
        // Asks for an authorization code with the config's scope, to be sent back to the config's
        // redirect URI.
        AuthorizationRequest request = new AuthorizationRequest.Builder(serviceConfig, config.getClient_id(),
                ResponseTypeValues.CODE, Uri.parse(config.getRedirect_uri()))
                .setScope(config.getAuthorization_scope())
                .build();
        Intent intent = WebViewOAuthActivity.createIntent(activity, request.jsonSerializeString(),
                request.toUri().toString(), config.getRedirect_uri(), callback);
        intent.putExtra(LoginConstants.IDP_HINT_KEY, idpHint);
        activity.startActivity(intent);
    }
}
