/*
 * Runs a Keycloak authorization-code sign-in inside a WebView and returns the tokens to a
 * JavaScript bridge callback. createIntent stores the caller's callback in a static field and
 * packs the URL, the serialized AuthorizationRequest and the redirect URI. onCreate loads the URL,
 * and the WebViewClient watches for navigation to the redirect URI. handleResult rebuilds an
 * AppAuth AuthorizationResponse from that URL, records it in KeycloakAuthService.authState and
 * calls requestToken, which exchanges the code through Retrofit. Every outcome ends by calling the
 * callback with either a JSON token map or an ERR_199 message and finishing, and cookies are
 * cleared when the activity is destroyed.
 */
package com.cytevia.oocllite.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auth0.android.jwt.JWT;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.cytevia.applogger.util.PrefsUtil;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.app.AppUtil;
import com.cytevia.oocllite.util.DensityUtil;
import com.cytevia.oocllite.util.EmailValidator;
import com.cytevia.oocllite.view.login.d.KeycloakApi;
import com.cytevia.oocllite.view.login.c.KeycloakAuthService;
import com.cytevia.oocllite.view.login.c.TokenCallback;
import com.cytevia.oocllite.view.login.model.KeycloakTokenBean;
import com.cytevia.oocllite.view.login.e.ApiLogUtil;
import com.cytevia.oocllite.view.login.e.RetrofitClient;

import java.io.IOException;
import java.util.HashMap;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.TokenRequest;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewOAuthActivity extends Activity {

    private WebView webView;
    RelativeLayout toolbar;
    TextView titleView;
    ImageView backButton;
    ProgressBar progressBar;
    /**
     * Serialized AuthorizationRequest JSON from the intent. It is passed back into handleResult so
     * the response is built against the same request.
     */
    private String request;
    /**
     * Prefix that marks the end of sign-in: any navigation starting with it is treated as the
     * result.
     */
    private String redirectUri;
    private String url;
    private String idpHint = "";
    /**
     * Set in onCreate and nulled in onDestroy. It serves as the context for API logging.
     */
    Activity activity;

    /**
     * Static so createIntent can hand it over without putting it in the Intent. Only one sign-in
     * can be pending: a later createIntent replaces it, and onDestroy clears it when finishing.
     */
    public static CallBackFunction callback;

    /**
     * Each failure path reports ERR_199 to the callback and finishes: no intent, a request that
     * cannot be parsed, or no authorization code in the redirect URL. On success the response is
     * recorded in the shared authState before the token exchange, whose result also ends the
     * activity.
     */
    private void handleResult(Intent result) {
        if (result == null){
            Log.d("Keycloak", "failed to get keycloak grant code, data = null");
            if (callback != null){
                callback.onCallBack("ERR_199, Keycloak Sign-in failed");
            }
            finish();
            return;
        }
        String request;
        request = result.getStringExtra("request");
        String resultUrl = result.getStringExtra("resultURL");
        AuthorizationRequest authRequest;
        try {
            authRequest = AuthorizationRequest.jsonDeserialize(request);
        } catch (JSONException ex) {
            Log.d("Keycloak", "failed to get keycloak grant code, request = null");
            if (callback != null){
                callback.onCallBack("ERR_199, Keycloak Sign-in failed");
            }
            finish();
            return;
        }
        Uri resultUri = Uri.parse(resultUrl);
        // fromUri reads the code and related parameters out of the redirect URL's query. A
        // redirect without a code leaves authorizationCode null and takes the failure branch
        // below.
        final AuthorizationResponse authResponse = new AuthorizationResponse.Builder(authRequest)
                .fromUri(resultUri).build();
        if(authResponse.authorizationCode == null){
            Log.d("Keycloak", "failed to get keycloak grant code, authorizationCode = null");
            if (callback != null){
                callback.onCallBack("ERR_199, Keycloak Sign-in failed");
            }
            finish();
            return;
        }
        KeycloakAuthService.authState.update(authResponse, null);
        final ClientSecretBasic clientAuth = new ClientSecretBasic(KeycloakAuthService.config.getClient_secret());
        requestToken(authResponse.createTokenExchangeRequest(), clientAuth, new TokenCallback() {
            @Override
            public void onFailure(String message) {
                Log.d("Keycloak", "failed to get keycloak token = " + message);
                long current = System.currentTimeMillis();
                ApiLogUtil.logApiCall(activity, "Get Keycloak Token Fail", current, "_undefined", current, "200", "");
                if (callback != null){
                    callback.onCallBack("ERR_199,Keycloak Sign-in failed");
                }
                finish();
            }

            @Override
            public void onTokenReceived(KeycloakTokenBean tokenBean) {
                // The access token is decoded as a JWT only to read preferred_username for the API
                // log.
                String preferredUsername = new JWT(tokenBean.getAccess_token()).getClaim("preferred_username").asString();
                Log.d("Keycloak", "keycloak access token received");
                HashMap map = buildTokenMap(tokenBean);
                Log.d("Keycloak", "tokenInfo keys :" + map.keySet());
                // Cookies are removed before success is reported, and onDestroy clears them again.
                CookieManager.getInstance().removeAllCookies(null);
                long current = System.currentTimeMillis();
                ApiLogUtil.logApiCall(activity, "Get Keycloak Token Successfully", current, preferredUsername, current, "200", "");
                if (callback != null){
                    // The page receives the token map serialized as JSON, including sessionId.
                    callback.onCallBack(new Gson().toJson(map));
                }
                finish();
            }

        });
    }

    /**
     * Sends the code, grant type and PKCE code verifier from tokenRequest. The client id, secret
     * and redirect URI come from KeycloakAuthService.config. The call is logged before it is
     * queued.
     */
    private void requestToken(TokenRequest tokenRequest, ClientAuthentication clientAuth, final TokenCallback callback) {
        Call<KeycloakTokenBean> call = RetrofitClient.getInstance().getRetrofit().create(KeycloakApi.class)
                .getToken(KeycloakAuthService.config.getClient_id(), KeycloakAuthService.config.getClient_secret(),
                        tokenRequest.authorizationCode, tokenRequest.grantType, KeycloakAuthService.config.getRedirect_uri(), tokenRequest.codeVerifier);
        long current = System.currentTimeMillis();
        ApiLogUtil.logApiCall(activity, "Call Keycloak Token API", current, "_undefined", current, "200", "");
        call.enqueue(new Callback<KeycloakTokenBean>() {
            @Override
            public void onFailure(Call<KeycloakTokenBean> responseCall, Throwable throwable) {
                Log.i("jordan", "onResponse: call" + responseCall);
                callback.onFailure(throwable.getMessage());
            }

            @Override
            public void onResponse(Call<KeycloakTokenBean> responseCall, Response<KeycloakTokenBean> response) {
                // Only HTTP 200 counts as success. Any other status passes the error body text to
                // onFailure, or the read exception's message if the body cannot be read.
                if (response.code() == 200) {
                    KeycloakTokenBean tokenBean = response.body();
                    callback.onTokenReceived(tokenBean);
                } else {
                    try {
                        callback.onFailure(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(e.getMessage());
                    }
                    Log.i("jordan", "onResponse: call" + responseCall);
                }
                Log.i("jordan", "onResponse: call" + responseCall);
            }
        });
    }

    /**
     * On API 22 and above, cookies are removed and flushed to storage. Older versions go through
     * CookieSyncManager so that the removal is synced.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Copies the token fields under snake_case keys and adds sessionId from PrefsUtil, which is
     * not part of the token response.
     */
    private HashMap buildTokenMap(KeycloakTokenBean tokenResponse){
        HashMap tokenInfo = new HashMap();
        tokenInfo.put("access_token", tokenResponse.getAccess_token());
        tokenInfo.put("refresh_token", tokenResponse.getRefresh_token());
        tokenInfo.put("expires_in", tokenResponse.getExpires_in());
        tokenInfo.put("refresh_expires_in", tokenResponse.getRefresh_expires_in());
        tokenInfo.put("id_token", tokenResponse.getId_token());
        tokenInfo.put("scope", tokenResponse.getScope());
        tokenInfo.put("token_type", tokenResponse.getToken_type());
        tokenInfo.put("sessionId", PrefsUtil.getSessionUuid());
        return tokenInfo;
    }

    /**
     * Extras use the keys that onCreate reads back: url, request and redirectURI.
     */
    public static Intent createIntent(Context context, String request, String url, String redirectURI, CallBackFunction callback){
        Intent intent = new Intent(context, WebViewOAuthActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("request", request);
        intent.putExtra("redirectURI", redirectURI);
        WebViewOAuthActivity.callback = callback;
        return intent;
    }

    private void initViews() {
        webView = findViewById(R.id.oauth_webview);
        titleView = findViewById(R.id.tv_bar_title);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.ll_tool_bar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();
        // AppUtil.statusBarHeight is added to 44 before the dp conversion, so it is treated as dp.
        // For example, 24 gives a 68 dp toolbar.
        lp.height = (int) DensityUtil.dpToPx(this, 44+ AppUtil.statusBarHeight);
        toolbar.setLayoutParams(lp);
        titleView.setSelected(true);
        progressBar.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // This load runs before onCreate installs the WebViewClient. onCreate then loads the
        // possibly extended URL, which replaces it.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("url");
            String title = bundle.getString("title");
            webView.loadUrl(url);
            titleView.setText(title);

        }

        backButton = findViewById(R.id.backlayout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress bar stays visible until the page reports full progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Lets the WebView keep the identity provider's session cookies during the flow. clearCookies
     * removes them afterwards.
     */
    private void enableCookies(){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    private WebViewClient createWebViewClient(){
        return new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("Keycloak", "finished url = " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("Keycloak", "start url = " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // ERR_UNKNOWN_URL_SCHEME is raised when navigation goes to a scheme the WebView
                // cannot load, and it is ignored. Any other load error fails the sign-in with
                // ERR_199.
                if(!"net::ERR_UNKNOWN_URL_SCHEME".equals(description)){
                    if (callback != null){
                        callback.onCallBack("ERR_199, Keycloak Sign-in failed");
                    }
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("Keycloak", "OverrideUrlLoading url = " + url);
                // A prefix match on redirectUri, which onCreate guarantees is non-null. Loading is
                // stopped, and the URL plus the original request are packed into an Intent in the
                // shape handleResult reads. The method still returns the default result.
                if(url.startsWith(redirectUri)){//redirect
                    long current = System.currentTimeMillis();
                    ApiLogUtil.logApiCall(activity, "Match Keycloak Redirect URL", current, "_undefined", current, "200", "");
                    view.stopLoading();
                    Intent intent = new Intent();
                    intent.putExtra("resultURL", url);
                    intent.putExtra("request", request);
                    handleResult(intent);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oauth_webview);
        activity = this;
        initViews();
        AppUtil.setStatusBarTransparent(this);
        Intent intent = getIntent();
        request = intent.getStringExtra("request");
        redirectUri = intent.getStringExtra("redirectURI");
        idpHint = intent.getStringExtra(LoginConstants.IDP_HINT_KEY);
        url = intent.getStringExtra("url");
        // Without a valid hint, send the user to the moc-oidc identity provider
        if(url != null && !EmailValidator.isValidEmail(idpHint)){
            // The hint is appended as an extra query parameter, so url is expected to carry a
            // query already. For example, a url ending in ?client_id=a becomes
            // ?client_id=a&kc_idp_hint=moc-oidc.
            url = url.concat("&kc_idp_hint=moc-oidc");
        }
        // If any required extra is missing, the activity finishes with RESULT_OK and the callback
        // is never called.
        if(request == null || url==null || redirectUri == null){
            setResult(RESULT_OK);
            finish();
            return;
        }

        webView = findViewById(R.id.oauth_webview);
        webView.setWebViewClient(createWebViewClient());
        // Remote debugging of WebView content is on only for debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        long current = System.currentTimeMillis();
        ApiLogUtil.logApiCall(activity, "Load Keycloak Request Begin", current, "_undefined", current, "200", "");
        enableCookies();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCookies(activity);
        activity = null;
        if (isFinishing()) {
            callback = null;
        }
    }
}
