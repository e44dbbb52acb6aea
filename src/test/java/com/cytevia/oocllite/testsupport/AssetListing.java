/*
 * A Robolectric shadow that replaces AssetManager's native listing so that a path lists only its
 * direct children. It asks the stock Robolectric implementation for the full listing and keeps
 * each entry's first path segment once.
 */
package com.cytevia.oocllite.testsupport;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Arrays;

/**
 * Robolectric's AssetManager.list(path) names every file below path ("dir/sub/file"); Android names
 * only the direct children ("dir"). This shadow gives Android's answer, for code that walks the
 * assets folder by folder (FileUtils.assetExists, copyAssetDir):
 * {@code @Config(shadows = AssetListing.class)}.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AssetListing extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // The stock listing gives paths relative to path, so entries a/x, a/y and b give a and b,
        // in first-seen order; a null listing passes through unchanged.
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        return names == null ? null : Arrays.stream(names).map(name -> name.split("/")[0]).distinct().toArray(String[]::new);
    }
}
