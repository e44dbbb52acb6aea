/*
 * Tests UpdateChecker's version check against a MockWebServer. check queues one reply, calls
 * checkVersion with codes::add as the result callback, and pumps the main looper until a result
 * code or a dialog appears; click then presses a visible dialog button. Each test first clears the
 * checker's static instance and gets a fresh activity, and its asserts pair what was shown with
 * what was reported through codes.
 */
package com.cytevia.versioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.cytevia.versioncheck.constant.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Receives every result code; synchronized so the callback's adds and the test's reads do not
     * race.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the private static instance field by reflection, so getInstance in each test
        // starts without a checker kept from an earlier test.
        Field f = UpdateChecker.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * For example, version("1.2.0", 0) gives a data object with versionCode "1.2.0" as a string,
     * forceUpdate 0 and a fixed versionURL.
     */
    private static MockResponse version(String code, int force) {
        return new MockResponse().setBody("{\"data\":{\"versionCode\":\"" + code + "\",\"forceUpdate\":" + force
                + ",\"versionURL\":\"https://downloads.example/app.apk\"}}");
    }

    /** checks against the server and waits for a dialog or a result code */
    private AlertDialog check(MockResponse answer) throws Exception {
        server.enqueue(answer);
        UpdateChecker.getInstance(activity).checkVersion(server.url("/version").toString(), codes::add);
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds; it
        // returns the latest dialog, or null when only a code arrived or nothing came in time.
        for (int i = 0; i < 500 && codes.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int which) {
        // Checks that the button is visible first, so clicking a hidden button cannot pass
        // silently; idling afterwards runs the work the click posted.
        assertEquals(View.VISIBLE, dialog.getButton(which).getVisibility());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noNetworkShowsAlertAndReportsNothing() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        UpdateChecker.getInstance(activity).checkVersion(server.url("/version").toString(), codes::add);
        // Read without check's loop: with no active network the alert must be shown before
        // checkVersion returns, and no request may be made.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.network_unabaliabke), shadowOf(alert).getTitle());
        assertEquals(0, server.getRequestCount());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void newerVersionShowsOptionalDialogAndLaterReportsLater() throws Exception {
        AlertDialog dialog = check(version("1.2.0", 0));
        assertEquals(activity.getString(R.string.new_version_message, "1.2.0"), shadowOf(dialog).getMessage());
        assertEquals("Android", server.takeRequest().getHeader("user-agent"));
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList(Constants.LATER_CODE), codes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateOffersOnlyUpgrade() throws Exception {
        // With forceUpdate 1 the dialog cannot be cancelled and offers only the positive button,
        // which opens versionURL, leaves the dialog showing and reports no code.
        AlertDialog dialog = check(version("2.0", 1));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://downloads.example/app.apk", open.getDataString());
        assertTrue(dialog.isShowing());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void recreatedActivityGetsTheDialog() throws Exception {
        // A checker first made for an activity that then finishes must still show its dialog when
        // checkVersion is called through the new activity.
        UpdateChecker.getInstance(activity);
        activity.finish();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = check(version("2.0", 1));
        assertNotNull(dialog);
    }

    @Test
    public void sameOrOlderServerVersionReportsError() throws Exception {
        assertNull(check(version("1.0.0", 1)));
        assertEquals(Collections.singletonList(Constants.ERROR_CODE), codes);
        codes.clear();
        // Sets the app's versionName to 1.0.1, so the second case is a server version with fewer
        // parts, 1.0, that is older.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0.1";
        assertNull(check(version("1.0", 1)));
        assertEquals(Collections.singletonList(Constants.ERROR_CODE), codes);
    }

    @Test
    public void answerWithoutDataShowsErrorDialogAndOkReportsCancel() throws Exception {
        // A reply with no data object gives the error dialog, and its OK button reports
        // CANCEL_CODE rather than ERROR_CODE.
        AlertDialog dialog = check(new MockResponse().setBody("{}"));
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.error_version_title), shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(Constants.CANCEL_CODE), codes);
    }

    @Test
    public void httpErrorOrFailureReportsError() throws Exception {
        assertNull(check(new MockResponse().setResponseCode(500)));
        assertEquals(Collections.singletonList(Constants.ERROR_CODE), codes);
        codes.clear();
        // DISCONNECT_AT_START drops the connection before any reply; like an HTTP 500, this
        // failure reports ERROR_CODE and shows no dialog.
        assertNull(check(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)));
        assertEquals(Collections.singletonList(Constants.ERROR_CODE), codes);
    }
}
