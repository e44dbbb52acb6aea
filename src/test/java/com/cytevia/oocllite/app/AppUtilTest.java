/*
 * Tests three AppUtil helpers under Robolectric. setLanguage picks the resource locale from a
 * code, or from the stored preference when the code is null. compareVersion orders dotted version
 * strings field by field. getWebUrl builds the file URL of a module's page under
 * PathConfig.nodeModulesPath.
 */
package com.cytevia.oocllite.app;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    /**
     * The Robolectric application context; setLanguage changes the configuration of its resources,
     * which each assertion reads back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setLanguagePicksTheLocaleAndFallsBackToTheStoredOne() {
        AppUtil.setLanguage(context, "CN");
        assertEquals(Locale.SIMPLIFIED_CHINESE, context.getResources().getConfiguration().locale);
        // Storing zh under lang and then passing null shows that the null path reads the stored
        // value, and that zh selects traditional Chinese, while CN passed directly selected
        // simplified Chinese.
        context.getSharedPreferences("AppLoger", Context.MODE_PRIVATE).edit().putString("lang", "zh").commit();
        AppUtil.setLanguage(context, null);
        assertEquals(Locale.TRADITIONAL_CHINESE, context.getResources().getConfiguration().locale);
        // A code the method does not recognise is expected to fall back to English.
        AppUtil.setLanguage(context, "fr");
        assertEquals(Locale.ENGLISH, context.getResources().getConfiguration().locale);
    }

    @Test
    public void compareVersionComparesPartByPart() {
        assertEquals(AppUtil.VersionCompareResult.equal, AppUtil.compareVersion("1.0.0", "1.0.0"));
        assertEquals(AppUtil.VersionCompareResult.lower, AppUtil.compareVersion("2.1.3", "2.2.0"));
        // 1.10 beats 1.9, so fields are compared as numbers and not as text; 1.0 against 10 is
        // lower because the first fields compare 1 with 10.
        assertEquals(AppUtil.VersionCompareResult.higher, AppUtil.compareVersion("1.10", "1.9"));
        assertEquals(AppUtil.VersionCompareResult.lower, AppUtil.compareVersion("1.0", "10"));
        assertEquals(AppUtil.VersionCompareResult.lower, AppUtil.compareVersion("1.10", "2.0"));
    }

    @Test
    public void getWebUrlPointsAtTheModulePage() {
        // The page URL carries a params query with a fixed status bar height of 20.0.
        assertEquals("file:///" + PathConfig.nodeModulesPath + "/ooclite-bm-info/current/index.html?params={\"statusBarHeight\": 20.0}",
                AppUtil.getWebUrl("ooclite-bm-info"));
    }
}
