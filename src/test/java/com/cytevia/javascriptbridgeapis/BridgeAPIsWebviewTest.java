/*
 * Robolectric tests of BridgeAPIsWebview's JavaScript bridge, driven as the page would drive it.
 * post hands a JSON message to the JsBridgeNative interface, fromPage builds a handler call, and
 * toPage reads back the last message the native side evaluated into the page. Each test first
 * sends registerAPIs with a list of API names, after which the named handlers answer picker,
 * logger, stored-value, QR scan, download and life-cycle calls. AppLogger and its database are
 * reset per test because the logger handler writes through them.
 */
package com.cytevia.javascriptbridgeapis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.cytevia.applogger.AppLogger;
import com.cytevia.applogger.database.DatabaseManager;
import com.cytevia.applogger.entity.LogEntity;
import com.cytevia.applogger.storage.LogStore;
import com.cytevia.javascriptbridgeapis.callback.CloseCallback;
import com.cytevia.javascriptbridgeapis.callback.MessageCallback;
import com.cytevia.javascriptbridgeapis.qrcode.JSBAQRCode;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeAPIsWebviewTest {
    /**
     * Five known API names plus one unknown name with options; only the known ones become
     * handlers.
     */
    private static final String ALL_APIS = "[{\"name\":\"JSBAPicker\"},{\"name\":\"JSBALogger\"},{\"name\":\"JSBAUserDefault\"},"
            + "{\"name\":\"JSBAQRCode\"},{\"name\":\"JSBADownload\"},{\"name\":\"JSBAUnknown\",\"options\":{}}]";

    private Activity activity;
    private BridgeAPIsWebview webView;
    /**
     * Handler names in registration order, filled by the subclass made in setUp.
     */
    private final List<String> registered = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh logger and database for each test, so logger tests see only their own rows.
        AppLogger.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass records each handler name before delegating, so tests can see
        // which handlers registerAPIs added.
        webView = new BridgeAPIsWebview(activity) {
            @Override
            public void registerHandler(String handlerName, BridgeHandler handler) {
                registered.add(handlerName);
                super.registerHandler(handlerName, handler);
            }
        };
        // Fires the page-finished callback as if the page had loaded, since no real page loads
        // under Robolectric, before registerApisHandler adds the registerAPIs handler.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
        webView.registerApisHandler();
    }

    /** The page posts to the bridge's JavaScript interface. */
    private void post(String json) {
        ((BridgeWebView) shadowOf(webView).getJavascriptInterface("JsBridgeNative")).postMessage(json);
        // Idles the main looper so work the bridge posted there has run before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fromPage(String handlerName, String data, String callbackId) throws Exception {
        // putOpt leaves callbackId out entirely when it is null.
        post(new JSONObject().put("handlerName", handlerName).put("data", data).putOpt("callbackId", callbackId).toString());
    }

    /** The last message the native side sent to the page. */
    private JSONObject toPage() throws Exception {
        // The evaluated script wraps the message JSON in one call, and the text between the first
        // '(' and the last ')' is that JSON; for example, f({"a":1}) gives {"a":1}.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    @Test
    public void registerApisRegistersTheNamedHandlersOnly() throws Exception {
        fromPage("registerAPIs", ALL_APIS, null);
        // JSBAUnknown is skipped, and the registerAPIs handler from setUp comes first.
        assertEquals(Arrays.asList("registerAPIs", "JSBAPicker", "JSBALogger", "JSBAUserDefault", "JSBAQRCode", "JSBADownload"), registered);
    }

    @Test
    public void pickerShowsOptionsAndSendsThePickedOneToThePage() throws Exception {
        fromPage("registerAPIs", ALL_APIS, null);
        fromPage("JSBAPicker", "{\"data\":[\"20GP\",\"40HC\"]}", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"20GP", "40HC"}, shadowOf(dialog).getItems());
        // Clicking index 1 sends its label, 40HC, back under the JSBAPicker handler name.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("JSBAPicker", toPage().getString("handlerName"));
        assertEquals("40HC", toPage().getString("data"));
    }

    @Test
    public void loggerStoresThePageDataThroughAppLogger() throws Exception {
        AppLogger.getInstance(activity).setEnabled(true);
        fromPage("registerAPIs", ALL_APIS, null);
        // The data field holds the log entry as a JSON string; it ends up in the stored content
        // and is found again by its event name.
        fromPage("JSBALogger", "{\"data\":\"{\\\"event\\\":\\\"openBooking\\\"}\"}", null);
        StringBuilder stored = new StringBuilder();
        // Reads up to 100 rows through LogStore, apart from the logger.
        for (LogEntity log : new LogStore(activity).queryLogs(100))
            stored.append(log.getContent());
        assertTrue(stored.toString().contains("openBooking"));
    }

    @Test
    public void logEventConfiguresAppLoggerAndStartsTheUpload() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        AppLogger.getInstance(activity).setEnabled(true).log("{\"event\":\"openSchedule\"}");
        // Passes the upload URL, the JSON array "[]", a user id, a device id and a flag; the entry
        // logged just before must reach /logs.
        webView.logEvent(server.url("/logs").toString(), "[]", "user-1", "device-1", true);
        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        // the upload timer outlives the test: with no network its later rounds do nothing
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.shutdown();
        assertEquals("/logs", request.getPath());
        // The upload body is URL-encoded, so it is decoded before the search.
        assertTrue(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").contains("openSchedule"));
    }

    @Test
    public void userDefaultSavesForTheAppAndGetsPlainOrWrapped() throws Exception {
        fromPage("registerAPIs", ALL_APIS, null);
        // save writes the value into the app's default SharedPreferences under the given key.
        fromPage("JSBAUserDefault", "{\"action\":\"save\",\"data\":{\"key\":\"USER_ID\",\"value\":\"u-7\"}}", null);
        assertEquals("u-7", PreferenceManager.getDefaultSharedPreferences(activity).getString("USER_ID", null));

        // With isSecurity true, the value comes back wrapped as a JSON string with a data field;
        // without it, as the plain value. Each answer's responseId echoes the callbackId.
        fromPage("JSBAUserDefault", "{\"action\":\"get\",\"data\":{\"key\":\"USER_ID\",\"isSecurity\":true}}", "js_1");
        assertEquals("js_1", toPage().getString("responseId"));
        assertEquals("u-7", new JSONObject(toPage().getString("responseData")).getString("data"));

        fromPage("JSBAUserDefault", "{\"action\":\"get\",\"data\":{\"key\":\"USER_ID\"}}", "js_2");
        assertEquals("u-7", toPage().getString("responseData"));
    }

    @Test
    public void userDefaultRoutesToTheAppNotificationSettings() throws Exception {
        fromPage("registerAPIs", ALL_APIS, null);
        // This action opens the system notification settings for this app's package.
        fromPage("JSBAUserDefault", "{\"action\":\"routeToNotificationSetting\"}", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void qrCodeScanStartsTheScannerAndSendsScanDoneToThePage() throws Exception {
        fromPage("registerAPIs", ALL_APIS, null);
        fromPage("JSBAQRCode", "{\"action\":\"scan\",\"scanTip\":\"Scan the container code\"}", null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The scanner is built from the intent the handler started, so the scanTip passed along
        // shows as its tip text.
        JSBAQRCode scanner = Robolectric.buildActivity(JSBAQRCode.class, started).setup().get();
        assertEquals("Scan the container code", ((TextView) scanner.findViewById(R.id.jsba_qrcode_tip)).getText().toString());

        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Sized as a YUV 4:2:0 preview frame: width×height luma bytes plus half as many chroma
        // bytes. All 255 is a blank white frame with no code, so the scanner stays open.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        scanner.onPreviewFrame(frame, camera);
        assertFalse(scanner.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("MSKU1234565", BarcodeFormat.QR_CODE, size.width, size.height);
        // Only the luma plane, the first width×height bytes, is overwritten: dark modules become 0
        // and light ones 255.
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
        scanner.onPreviewFrame(frame, camera);
        // Runs the main-thread work that finishes the scanner and sends the result to the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        // The page gets the action scanDone with the decoded text as data.
        JSONObject result = new JSONObject(toPage().getString("data"));
        assertEquals("scanDone", result.getString("action"));
        assertEquals("MSKU1234565", result.getString("data"));
    }

    @Test
    public void downloadHandsOnlyDownloadMessagesToTheListener() throws Exception {
        final List<JSONObject> received = new ArrayList<>();
        webView.setDownListener(new MessageCallback() {
            @Override
            public void onMessage(JSONObject message) {
                received.add(message);
            }
        });
        fromPage("registerAPIs", ALL_APIS, null);
        // A preview action is not passed to the listener; only the download one is.
        fromPage("JSBADownload", "{\"action\":\"preview\",\"url\":\"a.pdf\"}", null);
        fromPage("JSBADownload", "{\"action\":\"download\",\"url\":\"b.pdf\"}", null);
        assertEquals(1, received.size());
        assertEquals("b.pdf", received.get(0).getString("url"));
    }

    @Test
    public void lifeCycleClosesOnlyWhenThePageAnswersTrue() throws Exception {
        final int[] closed = {0};
        webView.setCloseListener(new CloseCallback() {
            @Override
            public void close() {
                closed[0]++;
            }
        });
        // Calls the page's JSBALifeCycle handler with the action isExitApp and a callbackId, which
        // the page's answer must carry as responseId.
        webView.registerLifeCycleHandler();
        JSONObject call = toPage();
        assertEquals("JSBALifeCycle", call.getString("handlerName"));
        assertEquals("isExitApp", new JSONObject(call.getString("data")).getString("action"));
        // The answer "false" leaves the close listener uncalled.
        post(new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "false").toString());
        assertEquals(0, closed[0]);

        // Each call gets a new callbackId, so it is read again before answering "true", which
        // closes exactly once.
        webView.registerLifeCycleHandler();
        post(new JSONObject().put("responseId", toPage().getString("callbackId")).put("responseData", "true").toString());
        assertEquals(1, closed[0]);
    }

    @Test
    public void malformedMessagesAreIgnored() throws Exception {
        // Data that is not JSON registers nothing beyond the registerAPIs handler itself.
        fromPage("registerAPIs", "not json", null);
        assertEquals(Arrays.asList("registerAPIs"), registered);

        fromPage("registerAPIs", ALL_APIS, null);
        fromPage("JSBAPicker", "not json", null);
        // A get without data produces no answer carrying js_1.
        fromPage("JSBAUserDefault", "{\"action\":\"get\"}", "js_1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(shadowOf(webView).getLastEvaluatedJavascript().contains("js_1"));
    }
}
