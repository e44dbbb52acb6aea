/*
 * Checks two migrations of older settings into PreferenceHelper. syncCountryList takes the
 * local-news subscription out of the JSON record stored through the AddLocalJson DAO.
 * syncPushSettings turns boolean flags in the old shared preferences file into string switches
 * under new keys.
 */
package com.cytevia.oocllite.util;

import android.content.Context;

import com.cytevia.oocllite.model.db.AddLocalJson;
import com.cytevia.oocllite.model.db.DBOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both preference singletons are cleared, so each test reads preferences afresh for this
        // test's application.
        PreferenceHelper.instance = null;
        SharedPrefs.instance = null;
    }

    @Test
    public void syncCountryListCopiesTheStoredLocalNews() {
        // The table is emptied first, so the one record inserted here is the only source. The
        // stored countryList is its subscription.LocalNews array, re-serialised unchanged.
        DBOpenHelper.getInstance(context).getDaoSession().getAddLocalJsonDao().deleteAll();
        DBOpenHelper.getInstance(context).getDaoSession().getAddLocalJsonDao().insert(new AddLocalJson(
                "{\"deviceId\":\"d\",\"subscription\":{\"LocalNews\":[{\"countryCode\":\"HK\",\"subscriptionLanguage\":\"en\"}]}}"));
        SettingsSync.syncCountryList(context);
        assertEquals("[{\"countryCode\":\"HK\",\"subscriptionLanguage\":\"en\"}]",
                PreferenceHelper.getInstance().getString("countryList"));
    }

    @Test
    public void syncPushSettingsMapsOldFlagsToNewKeys() {
        // Only notification and message are set, both false. The expected results are "0" for
        // recieveNotification and corporateMessage, and "1" for pressRelease and customerService,
        // which have no old flag.
        context.getSharedPreferences("OOCLITE", Context.MODE_PRIVATE).edit()
                .putBoolean("notification", false).putBoolean("message", false).commit();
        SettingsSync.syncPushSettings();
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        assertEquals("0", prefs.getString("recieveNotification"));
        assertEquals("1", prefs.getString("pressRelease"));
        assertEquals("1", prefs.getString("customerService"));
        assertEquals("0", prefs.getString("corporateMessage"));
    }
}
