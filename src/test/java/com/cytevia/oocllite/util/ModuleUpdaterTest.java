/*
 * Drives the module updater end to end against a local HTTPS server. It copies the bundled modules
 * into PathConfig.nodeModulesPath, asks for the app version and the module list, downloads a newer
 * zip for module 7, checks its digest and swaps it in. Progress values and the launch-finished
 * event arrive on the default EventBus and are collected in events. Every run must post 50, then
 * finished, then 80, whether the install works or fails. runUpdater blocks until 80 is seen, so
 * the file and preference assertions after it see the finished run.
 */
package com.cytevia.oocllite.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.cytevia.oocllite.app.PathConfig;
import com.cytevia.oocllite.model.LaunchFinishedEvent;
import com.cytevia.oocllite.model.IntHolder;
import com.cytevia.oocllite.testsupport.AssetListing;
import com.cytevia.oocllite.testsupport.HostActivity;
import com.cytevia.oocllite.testsupport.LoopbackHttps;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetListing.class)
public class ModuleUpdaterTest {
    @Rule
    public LoopbackHttps https = new LoopbackHttps();

    /**
     * Holds Integer progress values and the string finished for the end event. A copy-on-write
     * list lets waitFor poll it while subscribers append.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private byte[] zip;

    @Subscribe
    public void on(IntHolder progress) {
        events.add(progress.value);
    }

    @Subscribe
    public void on(LaunchFinishedEvent finished) {
        events.add("finished");
    }

    @Before
    public void setUp() throws Exception {
        // Clears the cached preference helper and the installed modules, so each test starts with
        // no stored config and the bundled modules are copied again.
        PreferenceHelper.instance = null;
        FileUtils.deleteDir(PathConfig.nodeModulesPath);
        // Registers this app's own pid and package name as a running process, so a process lookup
        // through ActivityManager finds it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(process));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        EventBus.getDefault().register(this);
        // The default update zip has a folder entry for current, its index.html, and a
        // package.json at 1.0.1, the version the module list advertises.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("current/"));
            out.putNextEntry(new ZipEntry("current/index.html"));
            out.write("new info page".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("package.json"));
            out.write("{\"version\": \"1.0.1\"}".getBytes(StandardCharsets.UTF_8));
        }
        zip = bytes.toByteArray();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Answers the app version check with 1.0.0, and the module list with listCode and one entry
     * for module 7 at 1.0.1 carrying the given md5. The zip download is answered with
     * downloadCode, and any other path gets 404.
     */
    private void serve(int listCode, int downloadCode, String md5) {
        String list = "{\"success\":true,\"data\":[{\"moduleId\":7,\"moduleName\":\"ooclite-bm-info\","
                + "\"moduleFileName\":\"1.0.0-ooclite-bm-info.zip\",\"versionCode\":\"1.0.1\",\"md5\":\"" + md5 + "\"}]}";
        https.setHandler(request -> {
            String path = request.getPath();
            if (path.startsWith("/app_prs/appversion/getLastVersion")) {
                return new MockResponse().setBody("{\"data\":{\"versionCode\":\"1.0.0\"}}");
            } else if (path.startsWith("/app_prs/component/")) {
                return new MockResponse().setResponseCode(listCode).setBody(list);
            } else if (path.endsWith("ByModuleID?moduleId=7")) {
                return new MockResponse().setResponseCode(downloadCode).setBody(new Buffer().write(zip));
            }
            return new MockResponse().setResponseCode(404);
        });
    }

    /** Keeps the app's files where PathConfig, loaded once per sandbox, looks for them. */
    public static class UpdaterActivity extends HostActivity {
        @Override
        public File getExternalFilesDir(String type) {
            return new File(PathConfig.nodeModulesPath).getParentFile();
        }
    }

    /**
     * Builds a fresh host activity on each call and waits until progress 80 is posted, which every
     * run ends with.
     */
    private void runUpdater() {
        ModuleUpdater.create(Robolectric.buildActivity(UpdaterActivity.class).setup().get()).start();
        LoopbackHttps.waitFor(() -> events.contains(80));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(PathConfig.nodeModulesPath, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copiesBundledModulesThenInstallsANewerModule() throws Exception {
        // With a correct digest the newer module replaces the bundled one. The previous current
        // folder is kept as old and its package.json as package_old.json, and the stored
        // modulesDefaultConfig records version 1.0.1.
        serve(200, 200, md5(zip));
        runUpdater();
        assertEquals(List.of(50, "finished", 80), events);
        assertTrue(read("ooclite-bm-login/current/index.html").contains("ooclite-bm-login"));
        assertEquals("new info page", read("ooclite-bm-info/current/index.html"));
        assertTrue(read("ooclite-bm-info/old/index.html").contains("ooclite-bm-info"));
        assertTrue(read("ooclite-bm-info/package_old.json").contains("1.0.0"));
        assertTrue(PreferenceHelper.getInstance().getString("modulesDefaultConfig")
                .contains("\"moduleName\":\"ooclite-bm-info\",\"versionCode\":\"1.0.1\""));
        // Deleting the downloaded zip may finish after the 80 event, so its absence is polled
        // rather than asserted at once.
        LoopbackHttps.waitFor(() -> !new File(PathConfig.nodeModulesPath, "1.0.0-ooclite-bm-info.zip").exists());

        // a listed .json file is looked for beside index.html, so the bundle is not copied again
        String config = PreferenceHelper.getInstance().getString("modulesDefaultConfig");
        // Every module's file list now also names manifest.json, and each current folder gets one.
        // If the config still names manifest.json after the rerun, the bundled config was not
        // copied over it.
        PreferenceHelper.getInstance().putString("modulesDefaultConfig", config.replace("\"index.html\"", "\"index.html|manifest.json\""));
        for (File module : new File(PathConfig.nodeModulesPath).listFiles(File::isDirectory)) {
            Files.write(new File(module, "current/manifest.json").toPath(), "{}".getBytes());
        }
        // Cleared so the second run's events are not mixed with the first run's.
        events.clear();
        runUpdater();
        assertTrue(PreferenceHelper.getInstance().getString("modulesDefaultConfig").contains("manifest.json"));
    }

    @Test
    public void failedInstallKeepsTheCurrentModuleAndEndsTheFlow() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // no entry for the folder, so the file cannot be written
            out.putNextEntry(new ZipEntry("current/index.html"));
            out.write("new info page".getBytes(StandardCharsets.UTF_8));
        }
        zip = bytes.toByteArray();
        serve(200, 200, md5(zip));
        runUpdater();
        // The failed install still ends the flow normally, and the bundled page and its 1.0.0
        // package.json stay in place.
        assertEquals(List.of(50, "finished", 80), events);
        assertTrue(read("ooclite-bm-info/current/index.html").contains("ooclite-bm-info"));
        assertTrue(read("ooclite-bm-info/package.json").contains("1.0.0"));

        // package.json missing: the module cannot be moved aside
        events.clear();
        new File(PathConfig.nodeModulesPath, "ooclite-bm-info/package.json").delete();
        runUpdater();
        assertEquals(List.of(50, "finished", 80), events);
        assertTrue(read("ooclite-bm-info/current/index.html").contains("ooclite-bm-info"));
    }

    @Test
    public void badMd5FailedDownloadAndFailedListEndTheFlow() throws Exception {
        // This digest cannot match the zip. Nothing is installed and no old folder is created, so
        // the bundled module is left untouched.
        serve(200, 200, "0123");
        runUpdater();
        assertEquals(List.of(50, "finished", 80), events);
        assertTrue(read("ooclite-bm-info/current/index.html").contains("ooclite-bm-info"));
        assertFalse(new File(PathConfig.nodeModulesPath, "ooclite-bm-info/old").exists());

        events.clear();
        // A download answered with 500 shows the download-failed toast. The events are cleared but
        // not checked for this run.
        serve(200, 500, md5(zip));
        runUpdater();
        assertEquals("Module download failed, please try again.", ShadowToast.getTextOfLatestToast());

        events.clear();
        // A module list answered with 500 shows a different toast, and the flow still ends with
        // 50, finished, 80.
        serve(500, 200, md5(zip));
        runUpdater();
        assertEquals("Could not get the module list, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(50, "finished", 80), events);

        events.clear();
        // A list answer of success false, with status 200, is handled as a failure and still ends
        // the flow.
        https.setHandler(request -> new MockResponse().setBody(request.getPath().startsWith("/app_prs/component/")
                ? "{\"success\":false}" : "{\"data\":{\"versionCode\":\"1.0.0\"}}"));
        runUpdater();
        assertEquals(List.of(50, "finished", 80), events);
    }

    /**
     * Hex digest of the given bytes, made by FileUtils.bytesToHex and passed as the md5 of the
     * module list entry.
     */
    private static String md5(byte[] data) throws Exception {
        return FileUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
    }
}
