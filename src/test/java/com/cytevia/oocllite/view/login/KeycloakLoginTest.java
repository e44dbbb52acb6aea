/*
 * Drives the Keycloak sign-in flow under Robolectric. openSignIn asks the KEYCLOAK provider to
 * start sign-in and builds the WebViewOAuthActivity from the intent it started. redirect hands
 * that screen's WebViewClient the app's redirect URI with a query, and awaitAnswer waits for the
 * screen to finish. Each token reply is queued on the loopback server before the step that calls
 * it, and the provider's callback writes its result into answer, which the tests read. The last
 * test gets the client token through the JavaScript bridge of a web page fragment instead.
 */
package com.cytevia.oocllite.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cytevia.applogger.AppLogger;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.view.login.b.LoginProviderFactory;
import com.cytevia.oocllite.view.login.b.LoginType;
import com.cytevia.oocllite.view.login.c.KeycloakAuthService;
import com.cytevia.oocllite.view.login.d.KeycloakApi;
import com.cytevia.oocllite.testsupport.HostActivity;
import com.cytevia.oocllite.testsupport.LoopbackHttps;
import com.cytevia.oocllite.view.bmlogin.CommonWebViewFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Keycloak sign-in and client token; the realm's token endpoint is served from loopback. */
@RunWith(RobolectricTestRunner.class)
public class KeycloakLoginTest {

    private static final String REDIRECT = "com.cytevia.oocllite://oauth2redirect";
    @Rule
    public LoopbackHttps server = new LoopbackHttps();
    private Activity page;
    /**
     * Written by the sign-in callback and read by the test; volatile so a write from another
     * thread is seen after awaitAnswer's wait. Tests reset it to null between cases so an earlier
     * answer cannot pass a later assert.
     */
    private volatile String answer;

    @Before
    public void setUp() {
        AppLogger.instance = null; // an earlier test's logger may post to its OceanStore URL
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the sign-in screen through the provider, as the OOCLiteKeycloakLoginPage handler does. */
    private WebViewOAuthActivity openSignIn(String hint) {
        LoginProviderFactory.getProvider(LoginType.KEYCLOAK).configure(page, "prod");
        LoginProviderFactory.getProvider(LoginType.KEYCLOAK).login(page, hint, data -> answer = data);
        // Robolectric records started activities but does not launch them, so the intent that
        // login started is taken from the shadow and its activity is built by hand.
        Intent next = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewOAuthActivity.class, next).setup().get();
    }

    private void redirect(WebViewOAuthActivity screen, String query) {
        WebView webView = screen.findViewById(R.id.oauth_webview);
        // Calls shouldOverrideUrlLoading directly with, for example, REDIRECT +
        // "?code=c0de&state=s", so the screen sees the redirect without a real navigation.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, REDIRECT + query);
    }

    /** Waits until the screen closes after the token answer. */
    private String awaitAnswer(Activity screen) {
        // Polls until the screen is finishing, which it is expected to do only after it has
        // answered, so answer is set by then.
        LoopbackHttps.waitFor(screen::isFinishing);
        return answer;
    }

    private static String jwt(String payload) {
        // URL-safe, unwrapped and unpadded, so the three pieces join with dots into JWT form; only
        // the payload carries data, since the header just declares alg none and the third part is
        // fixed.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + Base64.encodeToString(payload.getBytes(), flags) + ".sig";
    }

    @Test
    public void signInExchangesTheCodeAndCallsBackWithTheTokenMap() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"" + jwt("{\"preferred_username\":\"jdoe\"}")
                + "\",\"refresh_token\":\"r1\",\"expires_in\":300,\"refresh_expires_in\":1800,"
                + "\"id_token\":\"i1\",\"scope\":\"openid\",\"token_type\":\"Bearer\"}"));
        WebViewOAuthActivity screen = openSignIn("jdoe");

        String url = shadowOf((WebView) screen.findViewById(R.id.oauth_webview)).getLastLoadedUrl();
        // The screen must have loaded the realm's authorization endpoint with a query, with the
        // app's client id and kc_idp_hint=moc-oidc as the last parameter.
        assertTrue(url, url.startsWith(KeycloakAuthService.config.getAuthorization_endpoint_uri() + "?"));
        assertTrue(url, url.contains("client_id=ooclite-app") && url.endsWith("&kc_idp_hint=moc-oidc"));

        redirect(screen, "?code=c0de&state=s");
        JSONObject map = new JSONObject(awaitAnswer(screen));
        assertEquals("r1", map.getString("refresh_token"));
        assertEquals(300, map.getInt("expires_in"));
        assertEquals(1800, map.getInt("refresh_expires_in"));
        assertEquals("i1", map.getString("id_token"));
        assertEquals("openid", map.getString("scope"));
        assertEquals("Bearer", map.getString("token_type"));
        assertTrue(map.has("access_token") && map.has("sessionId"));
        // Joins every message logged under tag "log" into one string, so the loop below checks
        // that each step was logged as a "url" field but not the order of the steps.
        String logged = ShadowLog.getLogsForTag("log").stream().map(item -> item.msg).reduce("", String::concat);
        for (String step : new String[] {"Load Keycloak Request Begin", "Match Keycloak Redirect URL",
                "Call Keycloak Token API", "Get Keycloak Token Successfully"}) {
            assertTrue(step, logged.contains("\"url\":\"" + step + "\""));
        }

        // The first request the server got is the code exchange: its path is /auth/ plus
        // TOKEN_PATH, and its form carries the code from the redirect, a PKCE code_verifier and
        // the client secret.
        RecordedRequest request = server.takeRequest();
        assertEquals("/auth/" + KeycloakApi.TOKEN_PATH, request.getPath());
        String form = request.getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=authorization_code") && form.contains("code=c0de")
                && form.contains("code_verifier=") && form.contains("client_secret=ooclite-app-secret"));
    }

    @Test
    public void missingCodeUnreadableRequestOrRefusedTokenCallBackAnError() throws Exception {
        WebViewOAuthActivity screen = openSignIn("jdoe@carrier.example");
        redirect(screen, "?error=access_denied");
        // Asserted right after redirect returns, with no wait and no queued reply, so this failure
        // must be reported before any token call.
        assertEquals("ERR_199, Keycloak Sign-in failed", answer);
        assertTrue(screen.isFinishing());

        answer = null;
        Intent unreadable = WebViewOAuthActivity.createIntent(page, "not json", "https://sso.carrier.example/auth",
                REDIRECT, data -> answer = data);
        screen = Robolectric.buildActivity(WebViewOAuthActivity.class, unreadable).setup().get();
        redirect(screen, "?code=c0de");
        assertEquals("ERR_199, Keycloak Sign-in failed", answer);
        assertTrue(screen.isFinishing());

        answer = null;
        // Only this case queues a reply, so it alone reaches the token endpoint, and its answer is
        // read after a wait.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        screen = openSignIn("jdoe@carrier.example");
        redirect(screen, "?code=c0de");
        assertEquals("ERR_199,Keycloak Sign-in failed", awaitAnswer(screen));
    }

    @Test
    public void clientTokenReachesThePagesCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"client\"}"));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        CommonWebViewFragment fragment = CommonWebViewFragment.newInstance(host);
        fragment.loadPage("ooclite-bm-info");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        BridgeWebView webView = (BridgeWebView) ((ViewGroup) fragment.getView()).getChildAt(0);
        // onPageFinished is called by hand so the page counts as loaded; otherwise the answer
        // could stay in BridgeWebView's held messages instead of being evaluated.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///index.html");
        webView.postMessage("{\"handlerName\":\"OOCLiteGetToken\",\"callbackId\":\"js_1\"}");
        LoopbackHttps.waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("js_1"));

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The evaluated script is WebViewJavascriptBridge._receive({...}); the text from the first
        // { to the last } is the answer object, whose responseData is the token reply's body as a
        // string.
        JSONObject answer = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals("{\"access_token\":\"client\"}", answer.getString("responseData"));
        String form = server.takeRequest().getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=client_credentials") && form.contains("client_id=ooclite-app")
                && form.contains("scope=One-Emission-Platform"));
    }
}
