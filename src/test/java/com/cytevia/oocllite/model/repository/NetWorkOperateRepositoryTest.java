/*
 * Drives NetWorkOperateRepository's get, post, formPost and jsonPost against the LoopbackHttps
 * rule, which answers the app's https hosts from a local MockWebServer. It checks what reaches the
 * server and the order of ResultCallback events. Each call is asynchronous: the test waits with
 * LoopbackHttps.waitFor, which runs the main looper until the Events recorder has ended, and then
 * pulls the recorded request with takeRequest. One repository and one HostActivity serve every
 * call in a test, and the first test relies on cookies from its earlier responses being replayed
 * on later requests.
 */
package com.cytevia.oocllite.model.repository;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cytevia.oocllite.androidlib.base.BaseFragment;
import com.cytevia.oocllite.androidlib.net.ApiException;
import com.cytevia.oocllite.callback.ResultCallback;
import com.cytevia.oocllite.testsupport.HostActivity;
import com.cytevia.oocllite.testsupport.LoopbackHttps;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkOperateRepositoryTest {
    @Rule
    public LoopbackHttps https = new LoopbackHttps();

    private HostActivity activity;
    private final NetWorkOperateRepository repository = new NetWorkOperateRepository();

    /** Records the callback events in order. */
    static class Events implements ResultCallback<Object> {
        /**
         * Event names in arrival order, with the data appended to success, so one assertion can
         * compare the whole sequence.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Set by onError; ended() checks it, and assertError casts it to ApiException.
         */
        Throwable error;

        public void onStart() { seen.add("start"); }
        public void onSuccess(Object data) { seen.add("success:" + data); }
        public void onError(Throwable e) { error = e; seen.add("error"); }
        public void onComplete() { seen.add("complete"); }

        /**
         * The stop condition for waitFor: a completed call or any error, so a call that fails
         * without completing still ends the wait.
         */
        boolean ended() { return seen.contains("complete") || error != null; }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is a live host when
        // it is passed to the repository.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Clears the userinfo preferences so that nothing an earlier test stored there carries
        // over.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
    }


    @Test
    public void getSendsHeadersSavesCookiesAndReplaysThem() throws Exception {
        // A thread-safe list, because the log handler may be called from network threads while the
        // test thread reads the list.
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler log = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        // Captures records from the java.util.logging logger named after OkHttpClient; the final
        // assertions use them.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(log);
        // The three queued responses are used in order, one per request: the first sets SID, the
        // second sets lang, and the third sets no cookie.
        https.enqueue(new MockResponse().addHeader("Set-Cookie", "SID=42; Path=/").setBody("first"));
        https.enqueue(new MockResponse().addHeader("Set-Cookie", "lang=en; Path=/").setBody("second"));
        https.enqueue(new MockResponse().setBody("third"));
        Events plain = new Events();
        // The first call has no query and one extra header; the checks below show that the
        // repository adds a user-agent of Android and passes the extra header through.
        repository.get(activity, "https://app.carrier.example/list", null, Collections.singletonMap("X-Extra", "1"), plain);
        LoopbackHttps.waitFor(plain::ended);
        assertEquals(List.of("start", "success:first", "complete"), plain.seen);
        RecordedRequest first = https.takeRequest();
        assertEquals("/list", first.getPath());
        // The Host header keeps the real host name even though the request travelled through the
        // loopback proxy tunnel.
        assertEquals("app.carrier.example", first.getHeader("Host"));
        assertEquals("Android", first.getHeader("user-agent"));
        assertEquals("1", first.getHeader("X-Extra"));

        Events query = new Events();
        repository.get(activity, "https://app.carrier.example/find", Collections.singletonMap("q", "a b"), null, query);
        LoopbackHttps.waitFor(query::ended);
        assertEquals(List.of("start", "success:second", "complete"), query.seen);
        RecordedRequest second = https.takeRequest();
        // The query map is encoded into the URL with the space as %20, and the cookie from the
        // first response comes back on this request.
        assertEquals("/find?q=a%20b", second.getPath());
        assertEquals("SID=42", second.getHeader("Cookie"));

        Events third = new Events();
        repository.get(activity, "https://app.carrier.example/list", null, null, third);
        LoopbackHttps.waitFor(third::ended);
        // Both saved cookies must arrive as separate Cookie header values; comparing them as a set
        // leaves their order free.
        assertEquals(Set.of("SID=42", "lang=en"), new HashSet<>(https.takeRequest().getHeaders().values("Cookie")));
        // Detached before the checks. The request line must have been logged, but no cookie value
        // or response body may appear.
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(log);
        assertTrue(logged.toString(), logged.stream().anyMatch(line -> line.startsWith("--> GET")));
        assertTrue(logged.toString(), logged.stream().noneMatch(line -> line.contains("SID") || line.contains("first")));
    }

    @Test
    public void postsSendTheirBodies() throws Exception {
        // The handler echoes the method on every request, so each post's success data shows the
        // method that the server saw.
        https.setHandler(request -> new MockResponse().setBody("ok " + request.getMethod()));
        Events byActivity = new Events();
        // A map posted from an activity reaches the server as a JSON object body.
        repository.post(activity, "https://portal.carrier.example/a", Collections.singletonMap("k", "v"), null, byActivity);
        LoopbackHttps.waitFor(byActivity::ended);
        assertEquals(List.of("start", "success:ok POST", "complete"), byActivity.seen);
        assertEquals("{\"k\":\"v\"}", https.takeRequest().getBody().readUtf8());

        BaseFragment fragment = new BaseFragment();
        // commitNow attaches the fragment at once, so it has a host activity when the repository
        // uses it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        Events byFragment = new Events();
        repository.post(fragment, "https://app.carrier.example/f", Collections.singletonMap("n", "1"), null, byFragment);
        LoopbackHttps.waitFor(byFragment::ended);
        assertEquals("{\"n\":\"1\"}", https.takeRequest().getBody().readUtf8());

        Events form = new Events();
        // formPost sends the given string URL-encoded under a single paramString form field, with
        // a form-urlencoded content type.
        repository.formPost(activity, "https://portal.carrier.example/agree", "{\"x\":1}", null, form);
        LoopbackHttps.waitFor(form::ended);
        RecordedRequest formRequest = https.takeRequest();
        assertEquals("paramString=%7B%22x%22%3A1%7D", formRequest.getBody().readUtf8());
        assertTrue(formRequest.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));

        Events json = new Events();
        // jsonPost takes no activity or fragment: the body is sent as given, and the map entries
        // become request headers.
        repository.jsonPost("https://gateway.partner.example/tou", RequestBody.create(MediaType.parse("application/json"), "{}"),
                Collections.singletonMap("appKey", "K"), json);
        LoopbackHttps.waitFor(json::ended);
        assertEquals(List.of("start", "success:ok POST", "complete"), json.seen);
        RecordedRequest jsonRequest = https.takeRequest();
        assertEquals("{}", jsonRequest.getBody().readUtf8());
        assertEquals("K", jsonRequest.getHeader("appKey"));
    }

    @Test
    public void failuresMapToApiExceptionCodes() {
        // Each assertError call makes one request that uses the next queued response. A 404 gets
        // its own message, while an unlisted status such as 418 gets the generic one; the test
        // expects code 1003 for both.
        https.enqueue(new MockResponse().setResponseCode(404));
        https.enqueue(new MockResponse().setResponseCode(418));
        assertError(1003, "not found the url in server (404)");
        assertError(1003, "the unknown error");
        // The test expects a status line that cannot be parsed to be reported with code 10000 and
        // the generic message.
        https.enqueue(new MockResponse().setStatus("garbage"));
        assertError(10000, "the unknown error");
        // After untrusted() the TLS handshake inside the tunnel fails, and the test expects the
        // repository to report this as code 1004.
        https.untrusted();
        assertError(1004, "certificate authentication failure");
    }

    private void assertError(int code, String message) {
        Events events = new Events();
        repository.get(activity, "https://app.carrier.example/x", null, null, events);
        LoopbackHttps.waitFor(events::ended);
        // The cast requires the reported error to be an ApiException.
        ApiException error = (ApiException) events.error;
        assertEquals(code, error.code);
        assertEquals(message, error.message);
    }

    @Test
    public void offlineCompletesWithoutStart() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the repository.
        shadowOf(manager).setActiveNetworkInfo(null);
        // A response is queued anyway; the checks show that the offline call reports complete
        // first and never reports start.
        https.enqueue(new MockResponse().setBody("late"));
        Events events = new Events();
        repository.get(activity, "https://app.carrier.example/x", null, null, events);
        LoopbackHttps.waitFor(events::ended);
        assertEquals("complete", events.seen.get(0));
        assertTrue(!events.seen.contains("start"));
        // Takes a request if one reached the server; takeRequest returns null after 10 s if none
        // did, and the result is not checked.
        https.takeRequest();
    }
}
