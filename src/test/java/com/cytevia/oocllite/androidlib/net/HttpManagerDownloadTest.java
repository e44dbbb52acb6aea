/*
 * Robolectric tests of downloads through DownLoadRepository and of a request built on HttpManager,
 * served by the LoopbackHttps rule's local HTTPS server. task gives each download a file in the
 * activity's cache directory, and Listener records the progress, error and completion callbacks
 * that the tests poll with LoopbackHttps.waitFor.
 */
package com.cytevia.oocllite.androidlib.net;

import com.cytevia.oocllite.androidlib.callback.HttpCallback;
import com.cytevia.oocllite.androidlib.net.download.DownInfo;
import com.cytevia.oocllite.callback.DownloadListener;
import com.cytevia.oocllite.model.repository.DownLoadRepository;
import com.cytevia.oocllite.testsupport.HostActivity;
import com.cytevia.oocllite.testsupport.LoopbackHttps;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerDownloadTest {
    @Rule
    public LoopbackHttps https = new LoopbackHttps();

    private HostActivity activity;

    /**
     * Fields are volatile so values written by callbacks on transfer threads are seen by the test
     * thread's polling.
     */
    static class Listener implements DownloadListener {
        volatile long current, max;
        volatile boolean complete;
        volatile Throwable error;

        public void onProgress(long current, long max) { this.current = current; this.max = max; }
        public void onError(Throwable throwable) { error = throwable; }
        public void onComplete() { complete = true; }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private DownInfo task(String name) {
        // The URL ends in the name, and the target path uses the same name in the cache directory.
        DownInfo info = new DownInfo("https://app.carrier.example/files/" + name);
        info.setFileName(new File(activity.getCacheDir(), name).getPath());
        return info;
    }

    @Test
    public void downloadsWithRangeOrWithTheToken() throws Exception {
        https.enqueue(new MockResponse().setBody("module bytes"));
        DownInfo module = task("module.zip");
        Listener listener = new Listener();
        new DownLoadRepository().download(activity, module, listener);
        LoopbackHttps.waitFor(() -> listener.complete);
        assertEquals("module bytes", new String(Files.readAllBytes(new File(module.getFileName()).toPath())));
        // 12 is the byte length of "module bytes", so progress ends with current equal to max.
        assertEquals(12, listener.current);
        assertEquals(12, listener.max);
        RecordedRequest request = https.takeRequest();
        // Without a user token, the download asks for a range from byte 0 and sends no USER_TOKEN
        // header.
        assertEquals("bytes=0-", request.getHeader("RANGE"));
        assertNull(request.getHeader("USER_TOKEN"));

        https.enqueue(new MockResponse().setBody("document"));
        DownInfo document = task("doc.pdf");
        document.setUserToken("token-1");
        Listener second = new Listener();
        new DownLoadRepository().download(activity, document, second);
        LoopbackHttps.waitFor(() -> second.complete);
        request = https.takeRequest();
        // With a token set, it goes in USER_TOKEN and no RANGE header is sent.
        assertEquals("token-1", request.getHeader("USER_TOKEN"));
        assertNull(request.getHeader("RANGE"));
    }

    @Test
    public void requestsWithoutResetBuilder() throws Exception {
        // Clears the HttpManager singleton so this test sets the base URL, headers and Retrofit
        // fresh.
        ReflectionHelpers.setStaticField(HttpManager.class, "instance", null);
        https.enqueue(new MockResponse().setBody("ok"));
        Object[] result = new Object[1];
        HttpManager.getInstance().setBaseUrl("https://app.carrier.example")
                .setHeaders(Collections.singletonMap("X-Extra", "1"))
                .buildRetrofit()
                .postWithMap("https://app.carrier.example/a", Collections.singletonMap("k", "v"), new HttpCallback<Object>() {
                    public void onStart() {}
                    public void onSuccess(Object data) { result[0] = data; }
                    public void onError(Throwable e) { result[0] = e; }
                    public void onComplete() {}
                });
        // Either callback fills result[0]; an error stored there fails the equality check that
        // follows.
        LoopbackHttps.waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
        // Headers passed to setHeaders reach the request.
        assertEquals("1", https.takeRequest().getHeader("X-Extra"));
    }

    @Test
    public void pauseAndStopEndTheTransfer() throws Exception {
        // Every request gets 64 KiB of zeros at 1024 bytes per 100 ms, about 6.4 seconds in all,
        // so both transfers are still running when paused or stopped.
        https.setHandler(request -> new MockResponse().setBody(new okio.Buffer().write(new byte[64 * 1024]))
                .throttleBody(1024, 100, TimeUnit.MILLISECONDS));
        DownInfo paused = task("paused.bin");
        DownInfo stopped = task("stopped.bin");
        Listener first = new Listener();
        Listener second = new Listener();
        new DownLoadRepository().download(activity, paused, first);
        new DownLoadRepository().download(activity, stopped, second);
        // Both must have reported progress before pause and stop are issued.
        LoopbackHttps.waitFor(() -> first.current > 0 && second.current > 0);
        HttpManager.getInstance().pauseTask(paused);
        HttpManager.getInstance().stopTask(stopped);
        long pausedAt = first.current, stoppedAt = second.current;
        long at = System.currentTimeMillis() + 1000;
        // Over this second, an unhindered transfer would gain about 10 KiB; at most 2048 more
        // bytes, no completion and no error show both transfers ended without failing.
        LoopbackHttps.waitFor(() -> System.currentTimeMillis() > at);
        assertFalse(first.complete || second.complete);
        assertTrue("paused " + pausedAt + " -> " + first.current, first.current <= pausedAt + 2048);
        assertTrue("stopped " + stoppedAt + " -> " + second.current, second.current <= stoppedAt + 2048);
        assertNull(first.error);
        assertNull(second.error);
    }
}
