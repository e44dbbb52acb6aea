/*
 * Exercises the JPush integration under Robolectric. Simulated JPush broadcasts go to the app's
 * package, and the tests check what is stored through PreferenceHelper, which notifications are
 * posted, which activities start, and how CommonPushWebViewActivity shows a pushed page. The
 * broadcast helper sends the intent and then idles the main looper, so the receiver has run before
 * any assertion. PreferenceHelper's singleton is reset before each test, so every test reads
 * preferences through a new instance.
 */
package com.cytevia.oocllite.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.service.NotificationService;
import com.cytevia.oocllite.util.PreferenceHelper;
import com.cytevia.oocllite.view.CommonPushWebViewActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The field is cleared by reflection because it cannot be reached from this package;
        // without this, a helper from an earlier test would be reused.
        Field instance = PreferenceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void broadcast(String action, String key, String value, String key2, String value2) {
        // The action and extra names both get the JPush prefixes, so callers pass only the
        // suffixes; a null value still adds the extra key.
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android." + key, value).putExtra("cn.jpush.android." + key2, value2));
        // Robolectric queues the broadcast on the paused main looper, so idling it runs the
        // receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject deviceInfo() throws Exception {
        return new JSONObject(PreferenceHelper.getInstance().getString("DEVICE_INFO"));
    }

    @Test
    public void registrationStoresIdAndDeviceInfo() throws Exception {
        // init is expected to start NotificationService and, once the looper has run, to store a
        // registration id and copy it into DEVICE_INFO.
        JPushInterface.init(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        String regId = PreferenceHelper.getInstance().getString("Preference_JPush_Registration_ID");
        assertNotNull(regId);
        JSONObject info = deviceInfo();
        assertEquals(regId, info.getString("deviceToken"));
        // On the first registration there is no previous token, so oldDeviceToken is the empty
        // string.
        assertEquals("", info.getString("oldDeviceToken"));
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        assertTrue(info.has("deviceId"));
    }

    @Test
    public void deviceInfoIsRewrittenOnlyWhenTheTokenChanged() throws Exception {
        // Seeds device info with token t1 and a marker model; receiving t1 again must leave the
        // marker in place, which shows that nothing was rewritten.
        PreferenceHelper.getInstance().putString("DEVICE_INFO", "{\"deviceToken\":\"t1\",\"deviceModel\":\"kept\"}");
        broadcast("REGISTRATION", "REGISTRATION_ID", "t1", "EXTRA", null);
        assertEquals("kept", deviceInfo().getString("deviceModel"));

        // A new token t2 rewrites the record and keeps t1 as oldDeviceToken.
        broadcast("REGISTRATION", "REGISTRATION_ID", "t2", "EXTRA", null);
        assertEquals("t2", deviceInfo().getString("deviceToken"));
        assertEquals("t1", deviceInfo().getString("oldDeviceToken"));
    }

    @Test
    public void customMessagesShowNotificationsThatOpenTheirOwnPushPages() {
        // Each custom message carries its page url and title as JSON in the EXTRA field.
        broadcast("MESSAGE_RECEIVED", "MESSAGE", "Vessel arrived",
                "EXTRA", "{\"url\":\"https://app.carrier.example/news\",\"title\":\"News\"}");
        // The two messages arrive 5 ms apart; the test expects two notifications, so the second
        // must not replace the first.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        broadcast("MESSAGE_RECEIVED", "MESSAGE", "Berth changed",
                "EXTRA", "{\"url\":\"https://app.carrier.example/berth\",\"title\":\"Berth\"}");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel named after the package must exist, because posting a notification on API 26
        // and later requires one.
        assertNotNull(nm.getNotificationChannel("com.cytevia.oocllite"));
        assertEquals(2, shadowOf(nm).size());
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            // Notifications are matched back to their messages by text, so the test does not
            // depend on the order that getAllNotifications returns.
            boolean news = "Vessel arrived".equals(notification.extras.getString(Notification.EXTRA_TEXT));
            // API 35 is past Android 5 (Lollipop): the notification takes the full-screen intent
            assertNotNull(notification.fullScreenIntent);
            // The content intent is a PendingIntent; its saved intent shows which activity a tap
            // opens and with which extras.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(CommonPushWebViewActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(news ? "https://app.carrier.example/news" : "https://app.carrier.example/berth", tap.getStringExtra("url"));
            assertEquals(news ? "News" : "Berth", tap.getStringExtra("title"));
        }
    }

    @Test
    public void openedNotificationStartsPushPageWithPayloadUrl() {
        // The payload inside EXTRA is itself a string that holds single-quoted JSON, and the url
        // is read from that.
        broadcast("NOTIFICATION_OPENED", "ALERT", "Schedule changed",
                "EXTRA", "{\"payload\":\"{'url':'https://app.carrier.example/schedule'}\"}");

        // The receiver starts the page from the application context rather than from an activity,
        // which needs the NEW_TASK flag checked below.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonPushWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://app.carrier.example/schedule", started.getStringExtra("url"));
        assertEquals("Schedule changed", started.getStringExtra("title"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a notification without extra data opens the push page with its title and no url
        broadcast("NOTIFICATION_OPENED", "ALERT", "Berth changed", "EXTRA", null);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("Berth changed", started.getStringExtra("title"));
        assertNull(started.getStringExtra("url"));
    }

    @Test
    public void pushPageLoadsUrlShowsTitleAndFinishesOnBack() {
        Intent intent = new Intent(app, CommonPushWebViewActivity.class)
                .putExtra("url", "https://app.carrier.example/news").putExtra("title", "News");
        // setup() runs through onResume, by which time the page has read its url and title from
        // the intent.
        CommonPushWebViewActivity activity = Robolectric.buildActivity(CommonPushWebViewActivity.class, intent).setup().get();

        assertEquals("https://app.carrier.example/news", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("News", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        // Reporting full progress through the chrome client must hide the progress bar.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushPageLoadsRedirectsInPlaceAndOpensTappedLinksOutside() {
        // Started with no extras; only the clients installed on the web view are exercised.
        CommonPushWebViewActivity activity = Robolectric.setupActivity(CommonPushWebViewActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // With no hit test result set, the URL is handled as a redirect: the method returns true
        // and loads the URL in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app.carrier.example/next"));
        assertEquals("https://app.carrier.example/next", shadowOf(webView).getLastLoadedUrl());

        // A hit test result of anchor type marks the URL as a tapped link. It is handed to an
        // ACTION_VIEW intent, and the web view stays on its last page.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://other.example/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/", view.getDataString());
        assertEquals("https://app.carrier.example/next", shadowOf(webView).getLastLoadedUrl());

        // a tapped link that no installed app opens leaves the page open
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "unknown-app://open"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aliasAndTagResultsReachOperatorResultHelper() {
        // An alias set before init is expected to fail with error code 6001 in the log; the calls
        // after init are expected to succeed.
        JPushInterface.setAlias(app, 1, "early");
        JPushInterface.init(app);
        JPushInterface.setAlias(app, 2, "u1001");
        JPushInterface.setTags(app, 3, Collections.singleton("berth"));
        // Idling once lets all three operation results arrive before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        String logs = "";
        // The messages logged under the JPush tag are joined, so a failed assertion prints all of
        // them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
            logs += item.msg + "\n";
        }
        assertTrue(logs, logs.contains("alias operation 1 failed, error code 6001"));
        assertTrue(logs, logs.contains("alias operation 2 succeeded: u1001"));
        assertTrue(logs, logs.contains("tags operation 3 succeeded: [berth]"));
    }
}
