/*
 * Tests CrashReportHandler's crash counting for the module named in current_operate_module. On the
 * third crash the handler rolls the module back from its old copy, keeps the failing copy under
 * crash, and stores a summary of the crash. The second test checks that installing the handler
 * twice still counts a crash once and forwards it to the handler that was the default before. Both
 * tests clear PreferenceHelper's singleton first, so the helper is rebuilt for the test's
 * application.
 */
package com.cytevia.oocllite.util;

import com.cytevia.oocllite.app.PathConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CrashReportHandlerTest {

    /**
     * Creates missing parent folders, so a file can be placed anywhere in the module tree.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void thirdCrashRestoresTheOldModule() throws Exception {
        PreferenceHelper.instance = null;
        PreferenceHelper.getInstance().putString("current_operate_module", "ooclite-bm-info");
        File module = new File(PathConfig.nodeModulesPath, "ooclite-bm-info");
        // Removes any leftover module folder, so only the files written below exist.
        FileUtils.deleteDir(module.getPath());
        // The current page and package.json sit beside an old folder and package_old.json, which
        // is the copy the handler restores.
        write(new File(module, "current/index.html"), "new");
        write(new File(module, "package.json"), "new package");
        write(new File(module, "old/index.html"), "old");
        write(new File(module, "package_old.json"), "old package");

        CrashReportHandler handler = new CrashReportHandler();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom 1"));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom 2"));
        // After two crashes the count is 2 and the current files are untouched.
        assertEquals(2, PreferenceHelper.getInstance().getInt("crashed_module_ooclite-bm-info"));
        assertEquals("new", read(new File(module, "current/index.html")));

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom 3"));
        // The third crash resets the count to 0 and moves old into current and package_old.json
        // into package.json, while the crashing files are kept as crash and crash_package.json.
        assertEquals(0, PreferenceHelper.getInstance().getInt("crashed_module_ooclite-bm-info"));
        assertEquals("old", read(new File(module, "current/index.html")));
        assertEquals("old package", read(new File(module, "package.json")));
        assertEquals("new", read(new File(module, "crash/index.html")));
        assertEquals("new package", read(new File(module, "crash_package.json")));
        // The summary records the module name and the message of the crash that caused the
        // rollback.
        assertEquals("{\"moduleName\":\"ooclite-bm-info\",\"errorMessage\":\"boom 3\"}",
                PreferenceHelper.getInstance().getString("crash_module_info"));
    }

    @Test
    public void crashIsCountedOnceAndPassedOnToTheHandlerInstalledBefore() {
        PreferenceHelper.instance = null;
        PreferenceHelper.getInstance().putString("current_operate_module", "ooclite-bm-info");
        // The default handler is shared by the whole process, so the original is restored in
        // finally for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
            // installed again when the main screen starts again
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());
            // Two handlers are installed in turn; a count of 1 and a single forwarded crash show
            // that the second does not stack on top of the first.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), passedOn);
            assertEquals(1, PreferenceHelper.getInstance().getInt("crashed_module_ooclite-bm-info"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
