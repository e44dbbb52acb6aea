/*
 * Covers the first-run screens. The intro pager posts IntroFinishedEvent on EventBus when its last
 * page is passed or it is skipped. The agreement screen records acceptance locally and reports
 * result 10002 by default; with TOU_ACTION it posts a terms-of-use acceptance and reports 10003.
 * Requests are checked on the local HTTPS server with the MainActivityTest helpers.
 */
package com.cytevia.oocllite.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cytevia.oocllite.R;
import com.cytevia.oocllite.model.IntroFinishedEvent;
import com.cytevia.oocllite.testsupport.LoopbackHttps;
import com.cytevia.oocllite.urls.ApiUrls;
import com.cytevia.oocllite.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class IntroAndAgreementTest {
    @Rule
    public LoopbackHttps https = new LoopbackHttps();

    /**
     * Counts IntroFinishedEvent posts, so a test can tell that exactly one event comes for each
     * finished intro.
     */
    public static class Finished {
        public int count;

        @Subscribe
        public void on(IntroFinishedEvent event) { count++; }
    }

    @Before
    public void setUp() {
        // Uses MainActivityTest's reset, so the EventBus and preference singletons do not carry
        // over from another test.
        MainActivityTest.reset();
    }

    @Test
    public void introNextAdvancesThreePagesThenFinishes() {
        Finished finished = new Finished();
        EventBus.getDefault().register(finished);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        LoopbackHttps.waitFor(() -> intro.animationView.getComposition() != null); // data.json loads in the background
        // Two clicks move from page 0 to page 2, the last page, without finishing. The third click
        // posts the event once and finishes the intro.
        intro.findViewById(R.id.next_button).performClick();
        intro.findViewById(R.id.next_button).performClick();
        assertEquals(2, intro.pageIndex);
        assertEquals(481, (int) intro.animationView.getMinFrame());
        assertEquals(0, finished.count);
        assertFalse(intro.isFinishing());
        intro.findViewById(R.id.next_button).performClick();
        assertEquals(1, finished.count);
        assertTrue(intro.isFinishing());

        // A new intro ended with skip posts a second event straight from its first page.
        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class).setup().get();
        skipped.findViewById(R.id.skip_button).performClick();
        assertEquals(2, finished.count);
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void acceptPostsAgreementAndStoresIt() throws Exception {
        AcceptActivity accept = Robolectric.buildActivity(AcceptActivity.class).setup().get();
        accept.findViewById(R.id.agreement_agree_button).performClick();
        // The flag and result 10002 are already set when the click returns, and the assertions do
        // not wait for the server.
        assertTrue(PreferenceHelper.getInstance().getBoolean("HAS_ACCEPTED_AGREEMENT"));
        assertEquals(10002, shadowOf(accept).getResultCode());
        assertTrue(accept.isFinishing());
        RecordedRequest request = https.takeRequest();
        MainActivityTest.assertTarget(ApiUrls.getAgreementUrl(), request);
        // The agreement is sent as a form field named paramString that holds URL-encoded JSON.
        // Decoding the body and dropping that prefix gives the JSON object.
        JSONObject form = new JSONObject(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").substring("paramString=".length()));
        assertEquals(1, form.getInt("agreeIndicator"));
        assertEquals("ANDROID_OOCL", form.getString("entryType"));
    }

    @Test
    public void touAcceptPostsTouRequest() throws Exception {
        // With TOU_ACTION the activity waits for the server's answer before finishing with 10003,
        // and it leaves the local agreement flag unset. The answer is queued here as an empty JSON
        // object.
        https.enqueue(new MockResponse().setBody("{}"));
        PreferenceHelper.getInstance().putString("USER_ID", "u1");
        PreferenceHelper.getInstance().putString("TOU_VER", "3");
        Intent intent = new Intent().putExtra("TOU_ACTION", true);
        AcceptActivity accept = Robolectric.buildActivity(AcceptActivity.class, intent).setup().get();
        accept.findViewById(R.id.agreement_agree_button).performClick();
        LoopbackHttps.waitFor(accept::isFinishing);
        assertEquals(10003, shadowOf(accept).getResultCode());
        assertFalse(PreferenceHelper.getInstance().getBoolean("HAS_ACCEPTED_AGREEMENT"));
        RecordedRequest request = https.takeRequest();
        MainActivityTest.assertTarget(ApiUrls.getTouAcceptanceUrl(), request);
        // The body is plain JSON. user.userId comes from USER_ID and touVersion from TOU_VER, plus
        // a fixed touCode.
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("u1", body.getJSONObject("user").getString("userId"));
        assertEquals("3", body.getString("touVersion"));
        assertEquals("TOU_OOCLLITE", body.getString("touCode"));
    }
}
