/*
 * Drives MainActivity through start-up, its page switching and the bridge handlers of its web
 * pages. Start-up needs the agreement flag set, and the main looper must run until the launch
 * layout is gone; the shared static helpers, also used by the other view tests, do both. Pages are
 * reached through their WebPageContainerFragment children, and their BridgeWebView fields are read
 * by reflection. Bridge messages are fed in as JSON, with the looper idled after each one so its
 * handler has already run when the test asserts.
 */
package com.cytevia.oocllite.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cytevia.applogger.AppLogger;
import com.cytevia.applogger.util.PrefsUtil;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.androidlib.net.HttpManager;
import com.cytevia.oocllite.event.LoginSuccessEvent;
import com.cytevia.oocllite.event.SignOutEvent;
import com.cytevia.oocllite.model.IntroFinishedEvent;
import com.cytevia.oocllite.testsupport.LoopbackHttps;
import com.cytevia.oocllite.urls.ApiUrls;
import com.cytevia.oocllite.util.CrashReportHandler;
import com.cytevia.oocllite.util.PreferenceHelper;
import com.cytevia.oocllite.view.bmlogin.BmLoginFragment;
import com.cytevia.oocllite.view.bmlogin.CommonWebViewFragment;
import com.cytevia.oocllite.view.bmlogin.LocalInfoFragment;
import com.cytevia.oocllite.view.bmlogin.WebPageContainerFragment;
import com.cytevia.oocllite.view.login.WebViewOAuthActivity;
import com.cytevia.versioncheck.UpdateChecker;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public LoopbackHttps https = new LoopbackHttps();

    /** Records the events the pages post. */
    public static class Events {
        /**
         * Kept in arrival order, so tests can check by index which event came first.
         */
        public final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void on(LoginSuccessEvent event) { seen.add(event); }

        @Subscribe
        public void on(SignOutEvent event) { seen.add(event); }
    }

    @Before
    public void setUp() {
        reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Drops the singletons an earlier test left with its own activity or context. */
    static void reset() {
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
        // Clearing defaultInstance gives each test a new default bus, so subscribers registered by
        // an earlier test receive nothing.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(HttpManager.class, "instance", null);
        AppLogger.instance = null;
    }

    static MainActivity launched() throws InterruptedException {
        PreferenceHelper.getInstance().putBoolean("HAS_ACCEPTED_AGREEMENT", true);
        return waitForPages(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Runs the main looper until the launch flow has shown the pages (copying the bundled modules takes a while). */
    static MainActivity waitForPages(MainActivity main) throws InterruptedException {
        // Allows the launch flow 30 seconds. Each pass runs pending main-looper work, then sleeps
        // 5 ms so that background work can post its results.
        long end = System.currentTimeMillis() + 30_000;
        while (main.findViewById(R.id.launch_layout).getVisibility() != View.GONE) {
            assertTrue("launch flow timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return main;
    }

    static List<Fragment> pages(MainActivity main) {
        // Keeps the fragment manager's order, which the tests use as page indices 0 to 4.
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebPageContainerFragment) pages.add(fragment);
        }
        return pages;
    }

    static BridgeWebView webView(Object fragment, String field) {
        return ReflectionHelpers.getField(fragment, field);
    }

    static void assertTarget(String url, RecordedRequest request) throws Exception {
        // Only the host and the file part are compared, so the scheme and port of the API URL do
        // not matter. The API host is read from the recorded Host header.
        assertEquals(new URL(url).getHost(), request.getHeader("Host"));
        assertEquals(new URL(url).getFile(), request.getPath());
    }

    static void send(BridgeWebView webView, String handler, String data) throws Exception {
        // The message is a JSON object with handlerName and data. Idling the main looper
        // afterwards lets the handler's effect be asserted straight away.
        webView.postMessage(new JSONObject().put("handlerName", handler).put("data", data).toString());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartShowsIntroThenAgreementThenLaunchFlowThenPages() throws Exception {
        // Without the agreement flag the activity starts the intro and sends nothing to the
        // server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, https.requestCount());

        // Posting IntroFinishedEvent here plays the intro's part, and the activity answers by
        // starting the agreement screen for a result.
        EventBus.getDefault().post(new IntroFinishedEvent());
        ShadowActivity.IntentForResult accept = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AcceptActivity.class.getName(), accept.intent.getComponent().getClassName());

        // Returning 10002 starts the launch flow. The app version is requested before the module
        // list, then five pages are added and the shipment module becomes the current one.
        shadowOf(main).receiveResult(accept.intent, 10002, null);
        waitForPages(main);
        assertTarget(ApiUrls.getAppVersionUrl(), https.takeRequest());
        assertTarget(ApiUrls.getModuleListUrl(), https.takeRequest());
        assertEquals(5, pages(main).size());
        assertEquals("ooclite-bm-shipment", PreferenceHelper.getInstance().getString("current_operate_module"));
    }

    @Test
    public void laterStartGoesToLaunchFlowAndMenuSwitchesPages() throws Exception {
        MainActivity main = launched();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Launch also installs CrashReportHandler as the default handler and stores the API log
        // URL for the logger.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
        assertEquals(ApiUrls.getApiLogUrl(), PrefsUtil.getString(main, "OceanStoreURL"));
        // the settings page registered the device with the push service
        assertNotNull(PreferenceHelper.getInstance().getString("Preference_JPush_Registration_ID"));
        List<Fragment> pages = pages(main);
        assertFalse(pages.get(0).isHidden());
        assertTrue(pages.get(2).isHidden());

        main.showMenu();
        // The menu is the third child of main_layout, and its list is the menu's second child. Row
        // 2 selects the tracking page.
        ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(2);
        ListView list = (ListView) menu.getChildAt(1);
        list.getAdapter().getView(2, null, list).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pages.get(0).isHidden());
        assertFalse(pages.get(2).isHidden());
        assertEquals("ooclite-bm-tracking", PreferenceHelper.getInstance().getString("current_operate_module"));
    }

    @Test
    public void pageBridgeHandlers() throws Exception {
        MainActivity main = launched();
        Events events = new Events();
        EventBus.getDefault().register(events);
        WebPageContainerFragment container = (WebPageContainerFragment) pages(main).get(0);
        BridgeWebView shipment = webView(container.findChildFragment(CommonWebViewFragment.class), "webView");
        BridgeWebView login = webView(main.getDrawerFragment(), "webView");

        for (BridgeWebView page : new BridgeWebView[] {shipment, login}) { // file pages read no other files or origins
            assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
            assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
        }
        // no USER_TOKEN: the shipment page opens the login drawer, a secure window
        assertTrue(main.getDrawerFragment().isAdded());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // LOGIN_SUCCESS from the login page posts LoginSuccessEvent, removes the drawer and clears
        // FLAG_SECURE again.
        send(login, "LOGIN_SUCCESS", "");
        assertTrue(events.seen.get(0) instanceof LoginSuccessEvent);
        assertFalse(main.getDrawerFragment().isAdded());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // LOGIN_ACTION reopens the drawer. The login page's forget handler then opens its data as
        // a URL, and its identity-provider handler starts WebViewOAuthActivity.
        send(shipment, "LOGIN_ACTION", "");
        assertTrue(main.getDrawerFragment().isAdded());
        send(login, "LOGIN_FORGET", "https://forget.example/");
        assertEquals("https://forget.example/", shadowOf(main).getNextStartedActivity().getDataString());
        send(login, "OOCLiteKeycloakLoginPage", "{\"username\":\"idp\"}");
        assertEquals(WebViewOAuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Opening the menu adds it as a third child of main_layout.
        send(shipment, "OOCLiteMCMenuOpen", "");
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.main_layout)).getChildCount());

        // OPEN_BROWSER ignores a file URL and opens an https one with ACTION_VIEW.
        send(shipment, "OPEN_BROWSER", "file:///etc/hosts");
        assertNull(shadowOf(main).getNextStartedActivity());
        send(shipment, "OPEN_BROWSER", "https://www.example/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // The common-page handler starts CommonPushWebViewActivity with the page's url as an
        // extra.
        send(shipment, "OOCLitePushCommonPage", "{\"title\":\"T\",\"url\":\"https://page.example/\"}");
        Intent common = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonPushWebViewActivity.class.getName(), common.getComponent().getClassName());
        assertEquals("https://page.example/", common.getStringExtra("url"));

        send(shipment, "SIGN_OUT", "");
        assertTrue(events.seen.get(1) instanceof SignOutEvent);

        CommonWebViewFragment page = container.findChildFragment(CommonWebViewFragment.class);
        // pageLoaded is forced to true, so finding it false afterwards proves the page was
        // reloaded. The code cn selects simplified Chinese.
        ReflectionHelpers.setField(page, "pageLoaded", true);
        send(shipment, "UPDATE_LANGUAGE", "cn");
        assertEquals(Locale.SIMPLIFIED_CHINESE, main.getResources().getConfiguration().locale);
        assertFalse((Boolean) ReflectionHelpers.getField(page, "pageLoaded")); // reloaded

        send(shipment, "registerAPIs", "[{\"name\":\"JSBADownload\"}]");
        send(shipment, "JSBADownload", "{\"action\":\"download\",\"data\":{\"id\":\"7\",\"extension\":\"pdf\",\"name\":\"a\","
                + "\"uploadedTime\":\"t\",\"URL\":\"/doc/7\",\"token\":\"tk\"}}");
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(ToDoListOpenFileOnWebviewActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("tk", ((com.cytevia.oocllite.model.entity.ToDoTaskDoc) download.getSerializableExtra("todotaskdoc")).getToken());
    }

    @Test
    public void localInfoOverlayHandlers() throws Exception {
        MainActivity main = launched();
        WebPageContainerFragment container = (WebPageContainerFragment) pages(main).get(3);
        // Page 3 is selected first; its push-local-info handler then adds the overlay fragment.
        main.selectPage(3);
        ShadowLooper.idleMainLooper();
        BridgeWebView info = webView(container.findChildFragment(CommonWebViewFragment.class), "webView");
        send(info, "OOCLitePushLocalInfoPage", "{}");
        assertTrue(main.getOverlayFragment().isAdded());
        // back: the overlay does not consume it, so its page container pops it
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(main.getOverlayFragment().isAdded());
        send(info, "OOCLitePushLocalInfoPage", "{}");

        BridgeWebView top = webView(main.getOverlayFragment(), "topWebView");
        BridgeWebView bottom = webView(main.getOverlayFragment(), "bottomWebView");
        // Link updates from the top page drive the bottom page. A news type with a country code
        // loads local_news with that code, while a no data link and a javascript: link both load
        // the no_data page.
        send(top, "OOCLiteUpdateLocalInfoLink", "{\"infoType\":\"news\",\"countryCode\":\"HK\"}");
        assertTrue(shadowOf(bottom).getLastLoadedUrl().endsWith("?page=local_news&params=HK"));
        send(top, "OOCLiteUpdateLocalInfoLink", "{\"updateLink\":\"no data\"}");
        assertTrue(shadowOf(bottom).getLastLoadedUrl().endsWith("?page=no_data"));
        send(top, "OOCLiteUpdateLocalInfoLink", "{\"updateLink\":\"javascript:alert(1)\"}");
        assertTrue(shadowOf(bottom).getLastLoadedUrl().endsWith("?page=no_data"));

        // The bottom page's news handler starts an activity with the news URL, and the dismiss
        // handler hides the loading view.
        send(bottom, "OOCLitePushNewsPage", "{\"newsTitle\":\"N\",\"newsURL\":\"https://news.example/\"}");
        assertEquals("https://news.example/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        send(bottom, "OOCLiteDismissProgressBar", "");
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());

        // The overlay's own back button removes it as well.
        main.findViewById(R.id.iv_localinfo_back).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.getOverlayFragment().isAdded());
    }

    @Test
    public void mainScreenComesBackWhenTheSystemRecreatesIt() throws Exception {
        PreferenceHelper.getInstance().putBoolean("HAS_ACCEPTED_AGREEMENT", true);
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = waitForPages(controller.get());
        main.selectPage(3);
        ShadowLooper.idleMainLooper();
        send(webView(((WebPageContainerFragment) pages(main).get(3)).findChildFragment(CommonWebViewFragment.class), "webView"),
                "OOCLitePushLocalInfoPage", "{}");

        controller.recreate(); // e.g. the screen turned, with the login drawer and the local-info overlay open
        // The containers are looked up before the relaunch finishes. Once the pages are shown
        // again, each restored child has loaded its page: the info page, the overlay's top page at
        // local_info, and the login fragment inside the shipment container.
        WebPageContainerFragment shipment = (WebPageContainerFragment) pages(controller.get()).get(0);
        WebPageContainerFragment info = (WebPageContainerFragment) pages(controller.get()).get(3);
        waitForPages(controller.get());
        assertTrue(shadowOf(webView(info.findChildFragment(CommonWebViewFragment.class), "webView")).getLastLoadedUrl().contains("/ooclite-bm-info/"));
        assertTrue(shadowOf(webView(info.findChildFragment(LocalInfoFragment.class), "topWebView")).getLastLoadedUrl().endsWith("?page=local_info"));
        assertTrue(shadowOf(webView(shipment.findChildFragment(BmLoginFragment.class), "webView")).getLastLoadedUrl().contains("/ooclite-bm-login/"));
    }
}
