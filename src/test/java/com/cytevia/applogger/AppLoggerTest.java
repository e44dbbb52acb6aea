/*
 * Robolectric tests of AppLogger's storing, encrypted API posting, batched upload and module
 * config parsing, run against a local MockWebServer and the app's log database. setUp clears the
 * singletons so each test starts from a fresh, disabled logger. rows reads the database directly,
 * uploadingLogger queues server answers and starts an upload, await polls until the background
 * work is done, and entries counts the records one upload carried.
 */
package com.cytevia.applogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cytevia.applogger.database.DatabaseManager;
import com.cytevia.applogger.database.dao.DaoMaster;
import com.cytevia.applogger.entity.LogEntity;
import com.cytevia.applogger.network.ApiClient;
import com.cytevia.applogger.settings.AppConfig;
import com.cytevia.applogger.util.JsonUtil;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {
    private final MockWebServer server = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The singletons are nulled so getInstance builds them anew, and no enabled flag, URL or
        // database handle carries over from an earlier test; DatabaseManager's field is set by
        // reflection with access forced.
        AppLogger.instance = null;
        ApiClient.instance = null;
        Field db = DatabaseManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // Puts the shared batch size back to 50 so no test inherits another's value.
        AppConfig.batchSize = 50;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Reads every stored row through a fresh DAO session, apart from the logger's own queries.
     */
    private List<LogEntity> rows() {
        return new DaoMaster(DatabaseManager.getInstance(context).getReadableDb()).newSession().getLogEntityDao().loadAll();
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds, and idles the main looper each round so
     * work posted there runs under Robolectric; the last assert fails the test if the condition
     * never came true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Queues two identical answers, one per batch: with batch size 2, three entries go up as a
     * batch of 2, then a batch of 1.
     */
    private AppLogger uploadingLogger(String answer, int count) {
        server.enqueue(new MockResponse().setBody(answer));
        server.enqueue(new MockResponse().setBody(answer));
        AppLogger logger = AppLogger.getInstance(context).setEnabled(true).setBatchSize(2)
                .setUploadUrl(server.url("/upload").toString());
        for (int i = 0; i < count; i++)
            logger.log("{\"n\":" + i + "}");
        logger.upload();
        return logger;
    }

    /**
     * The body is form-encoded as logData= followed by a URL-encoded JSON array; substring(8)
     * drops those eight prefix characters, and the array's size is the entry count.
     */
    private static int entries(RecordedRequest request) throws Exception {
        String body = request.getBody().readUtf8();
        assertTrue(body.startsWith("logData="));
        return new Gson().fromJson(URLDecoder.decode(body.substring(8), "UTF-8"), List.class).size();
    }

    @Test
    public void logStoresEntryWithUserAndDeviceOnlyWhenEnabled() {
        // The stored user id comes from this preference, not from the entry, so the caller's
        // "caller" is replaced by "u1".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USER_ID", "u1").commit();
        AppLogger logger = AppLogger.getInstance(context).setDeviceId("d1");
        // A fresh logger is disabled, so this entry is dropped and no row is made.
        logger.log("{\"event\":\"off\"}");
        assertTrue(rows().isEmpty());

        logger.setEnabled(true).log("{\"event\":\"on\",\"userId\":\"caller\"}");
        List<LogEntity> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(0, (int) rows.get(0).getBUploaded());
        Map<String, Object> entry = JsonUtil.parseMap(rows.get(0).getContent());
        assertEquals("on", entry.get("event"));
        assertEquals("u1", entry.get("userId"));
        assertEquals("1.0.0", entry.get("appVer"));
        Map<?, ?> device = (Map<?, ?>) entry.get("deviceInfo");
        assertEquals("d1", device.get("deviceId"));
        assertEquals("android", device.get("deviceOS"));
    }

    @Test
    public void apiEntryIsPostedEncryptedToOceanStoreUrl() throws Exception {
        // One answer is queued for the single encrypted post; the logger is never enabled, yet the
        // API entry is still posted.
        server.enqueue(new MockResponse());
        AppLogger.getInstance(context).setOceanStoreUrl(server.url("/ocean").toString())
                .log("{\"request\":{\"url\":\"/api/x\",\"params\":{\"a\":1}},"
                        + "\"intervalTime\":{\"clientStart\":1.7E12,\"clientEnd\":1700000000500},"
                        + "\"response\":{\"httpCode\":200}}");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/ocean", request.getPath());
        String logs = (String) JsonUtil.parseMap(request.getBody().readUtf8()).get("logs");

        // The logs field is Base64 of AES/CBC/PKCS5 ciphertext, and the key and IV are the UTF-8
        // bytes of the two system properties.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(System.getProperty("applogger.aes.key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(System.getProperty("applogger.aes.iv").getBytes(StandardCharsets.UTF_8)));
        String json = new String(cipher.doFinal(Base64.getDecoder().decode(logs)), StandardCharsets.UTF_8);
        List<?> records = new Gson().fromJson(json, List.class);
        assertEquals(1, records.size());
        Map<?, ?> record = (Map<?, ?>) records.get(0);
        assertEquals("/api/x", record.get("api"));
        // clientStart, given as the double 1.7E12, comes out as the integer string 1700000000000,
        // and every field, httpCode included, is a string.
        assertEquals("1700000000000", record.get("startTime"));
        assertEquals("1700000000500", record.get("endTime"));
        assertEquals("200", record.get("httpCode"));
        assertEquals(32, record.get("guid").toString().length());
    }

    @Test
    public void apiEntryWithoutIntervalTimeIsOnlyStored() throws Exception {
        server.enqueue(new MockResponse());
        AppLogger.getInstance(context).setEnabled(true).setOceanStoreUrl(server.url("/ocean").toString())
                .log("{\"request\":{\"url\":\"/api/x\"}}");
        assertEquals(1, rows().size());
        // Gives a possible post 200 ms to arrive: without intervalTime, the entry is stored but
        // not sent.
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void uploadSendsBatchesAndMarksThemUntilNoneRemain() throws Exception {
        uploadingLogger("{\"success\":true}", 3);
        // State 2 is what each row reaches once its batch is accepted; two requests show the third
        // entry went in a second batch.
        await(() -> server.getRequestCount() == 2
                && rows().stream().allMatch(r -> r.getBUploaded() == 2));
        assertEquals(2, entries(server.takeRequest()));
        assertEquals(1, entries(server.takeRequest()));
    }

    @Test
    public void uploadStopsWhenAnswerIsNotSuccess() throws Exception {
        uploadingLogger("{\"success\":false}", 3);
        // After a success:false answer the upload ends: 30 more idle rounds bring no second
        // request, and no row leaves state 0.
        await(() -> server.getRequestCount() == 1);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, server.getRequestCount());
        assertTrue(rows().stream().allMatch(r -> r.getBUploaded() == 0));
    }

    @Test
    public void uploadKeepsBatchForNextUploadWhenServerAnswersError() throws Exception {
        // This is queued first, so the first batch meets the 500, and the two success answers wait
        // for the retry.
        server.enqueue(new MockResponse().setResponseCode(500));
        AppLogger logger = uploadingLogger("{\"success\":true}", 3);
        // The failed request leaves every row at 0 and sends no second batch; the later upload
        // call then sends both batches.
        await(() -> server.getRequestCount() == 1 && rows().stream().allMatch(r -> r.getBUploaded() == 0));
        logger.upload();
        await(() -> rows().stream().allMatch(r -> r.getBUploaded() == 2));
    }

    @Test
    public void uploadDoesNothingWhenDisabled() throws Exception {
        AppLogger.getInstance(context).setUploadUrl(server.url("/upload").toString()).upload();
        // The upload URL is set but logging is never enabled, so nothing is sent.
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void loadModuleConfigBuildsMapAndKeepsWhatPrecedesABadEntry() throws Exception {
        // Module m keeps only its object logger and drops the string "skipped"; in module bad, the
        // string event "oops" leaves page q empty and ends parsing, so module never, which comes
        // after it, is absent.
        AppLogger logger = AppLogger.getInstance(context).loadModuleConfig("["
                + "{\"module\":\"m\",\"events\":[{\"page\":\"p\",\"events\":[{\"name\":\"click\","
                + "\"loggers\":[{\"name\":\"ga\",\"k\":1},\"skipped\"]}]}]},"
                + "{\"module\":\"bad\",\"events\":[{\"page\":\"q\",\"events\":[\"oops\"]}]},"
                + "{\"module\":\"never\"}]");
        // moduleConfigs is read by reflection; it nests module, page, event name and logger name
        // down to each logger's config map, where numbers parse as doubles, so k is 1.0.
        Field f = AppLogger.class.getDeclaredField("moduleConfigs");
        f.setAccessible(true);
        Map<?, ?> configs = (Map<?, ?>) f.get(logger);
        Map<?, ?> click = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) configs.get("m")).get("p")).get("click");
        assertEquals(1, click.size());
        assertEquals(1.0, ((Map<?, ?>) click.get("ga")).get("k"));
        assertTrue(((Map<?, ?>) ((Map<?, ?>) configs.get("bad")).get("q")).isEmpty());
        assertFalse(configs.containsKey("never"));
    }
}
