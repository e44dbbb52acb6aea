/*
 * Tests the document viewer activity, which downloads a to-do attachment into a folder under
 * FileUtils.rootDir and then shows it. Each test builds the activity through open, which starts a
 * download of one document stored under its id plus extension. The response queued on the local
 * HTTPS server decides whether the download succeeds, hangs or fails.
 */
package com.cytevia.oocllite.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.cytevia.oocllite.model.entity.ToDoTaskDoc;
import com.cytevia.oocllite.testsupport.LoopbackHttps;
import com.cytevia.oocllite.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class DocumentDownloadTest {
    @Rule
    public LoopbackHttps https = new LoopbackHttps();

    @Before
    public void setUp() {
        MainActivityTest.reset();
        // External storage is marked mounted and rootDir is pointed at it, so downloads land at
        // rootDir plus the savefilepath folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.rootDir = Environment.getExternalStorageDirectory() + "/";
    }

    static ToDoListOpenFileOnWebviewActivity open(String extension) {
        ToDoTaskDoc doc = new ToDoTaskDoc();
        doc.setId("d1");
        doc.setExtension(extension);
        // The space in this relative URL must reach the server encoded as %20.
        doc.setURL("/docs/a b." + extension);
        doc.setToken("tk");
        Intent intent = new Intent().putExtra("savefilepath", "ooclite").putExtra("todotaskdoc", doc);
        return Robolectric.buildActivity(ToDoListOpenFileOnWebviewActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsIntoSaveFolderThenOpensHtmlInWebViewOthersByIntent() throws Exception {
        // An HTML document is loaded from the saved file into the activity's WebView. The request
        // goes to the configured host with the token in the USER_TOKEN header, and exactly one
        // completion toast is shown.
        https.enqueue(new MockResponse().setBody("<html>doc</html>"));
        ToDoListOpenFileOnWebviewActivity html = open("html");
        LoopbackHttps.waitFor(() -> shadowOf(html.webView).getLastLoadedUrl() != null);
        File file = new File(FileUtils.rootDir + "ooclite/d1.html");
        assertTrue(shadowOf(html.webView).getLastLoadedUrl().endsWith(file.getPath()));
        assertEquals("<html>doc</html>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        RecordedRequest request = https.takeRequest();
        assertEquals("portal.carrier.example", request.getHeader("Host"));
        assertEquals("/docs/a%20b.html", request.getPath());
        assertEquals("tk", request.getHeader("USER_TOKEN"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("DownLoad Completed."));

        // A PDF is handed on by an intent typed application/pdf, and the viewer stays open.
        https.enqueue(new MockResponse().setBody("%PDF-1.4"));
        ToDoListOpenFileOnWebviewActivity pdf = open("pdf");
        LoopbackHttps.waitFor(() -> shadowOf(pdf).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(pdf).getNextStartedActivity().getType());
        assertFalse(pdf.isFinishing());
    }

    @Test
    public void cancellingDeletesPartialFile() {
        // The server never answers, so the download stays in progress. The file already exists
        // because it is created before any bytes arrive. Cancelling the progress dialog and
        // running the main looper deletes the file and finishes the activity.
        https.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ToDoListOpenFileOnWebviewActivity activity = open("pdf");
        File file = new File(FileUtils.rootDir + "ooclite/d1.pdf");
        assertTrue(file.exists());
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadIsReportedAndDeletesPartialFile() {
        // A 500 answer shows the failure toast, removes the partly written file and closes the
        // activity. waitFor polls because all of this happens after the response arrives.
        https.enqueue(new MockResponse().setResponseCode(500));
        ToDoListOpenFileOnWebviewActivity activity = open("pdf");
        LoopbackHttps.waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("DownLoad Failed."));
        assertFalse(new File(FileUtils.rootDir + "ooclite/d1.pdf").exists());
    }
}
