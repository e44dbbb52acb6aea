/*
 * Runs the file helpers over one scratch tree under the app's files directory, and each step uses
 * what the previous one left behind. The bundled node_modules asset folder is copied out, then a
 * copied page and a bundled JSON asset are read. The page is overwritten with known bytes for the
 * digest check, its folder is moved to another module's path, and the whole tree is deleted.
 */
package com.cytevia.oocllite.util;

import android.content.Context;

import com.cytevia.oocllite.testsupport.AssetListing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetListing.class)
public class FileUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copiesReadsChecksMovesAndDeletes() throws Exception {
        File root = new File(context.getFilesDir(), "copy");
        assertTrue(FileUtils.assetExists(context, "node_modules"));
        assertTrue(FileUtils.copyAssetDir(context, "node_modules", root.getPath()));
        File page = new File(root, "ooclite-bm-login/current/index.html");
        assertTrue(new String(Files.readAllBytes(page.toPath())).contains("ooclite-bm-login"));
        assertTrue(FileUtils.readAssetText(context, "modulesDefaultConfig.json").contains("\"fileStructure\""));

        Files.write(page.toPath(), "abc".getBytes());
        // The page now holds exactly "abc". The first expected digest, written in upper case, must
        // match; the second, which differs in its last digit, must not.
        assertTrue(FileUtils.verifyMd5(page, "900150983CD24FB0D6963F7D28E17F72"));
        assertFalse(FileUtils.verifyMd5(page, "900150983cd24fb0d6963f7d28e17f73"));
        assertFalse(FileUtils.verifyMd5(new File(root, "missing"), null));

        File target = new File(root, "ooclite-bm-info/current");
        // The folder that holds the page is moved, not the page itself, so index.html arrives
        // under target and the source folder no longer exists.
        assertTrue(FileUtils.moveFile(page.getParent(), target.getPath()));
        assertEquals("abc", new String(Files.readAllBytes(new File(target, "index.html").toPath())));
        assertFalse(page.getParentFile().exists());

        assertTrue(FileUtils.deleteDir(root.getPath()));
        assertFalse(root.exists());
    }
}
