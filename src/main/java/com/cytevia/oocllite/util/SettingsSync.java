/*
 * Copies older stored settings into the PreferenceHelper store. The local-news country list comes
 * from the first database row, and four push switches come from the old SharedPrefs file and are
 * saved as "1" or "0" strings.
 */
package com.cytevia.oocllite.util;

import android.content.Context;
import android.util.Log;

import com.cytevia.oocllite.model.db.AddLocalJson;
import com.cytevia.oocllite.model.db.DBOpenHelper;
import com.cytevia.oocllite.model.db.NewsSubscriptionParam;

import java.util.List;
import com.google.gson.Gson;

public class SettingsSync {
    //同步国家列表
    public static void syncCountryList(Context context) {
        // Only the first row is read. Nothing is written when the table is empty or the JSON holds
        // no local news, so any existing countryList value stays.
        List<AddLocalJson> localJsons = DBOpenHelper.getInstance(context).getDaoSession().getAddLocalJsonDao().queryBuilder().build().list();
        if (localJsons != null && localJsons.size() > 0) {
            AddLocalJson local = localJsons.get(0);
            NewsSubscriptionParam localNews = new Gson().fromJson(local.getLocalNews(), NewsSubscriptionParam.class);
            if (localNews != null
                    && localNews.getSubscription() != null
                    && localNews.getSubscription().getLocalNews() != null
                    && localNews.getSubscription().getLocalNews().size() > 0) {
                String countryList = new Gson().toJson(localNews.getSubscription().getLocalNews());
                Log.v("shimly_db", countryList);
                PreferenceHelper.getInstance().putString("countryList", countryList);
            }
        }
    }

    //同步Push Notification 开关状态到新的sp中
    public static void syncPushSettings() {
        // getFlag reads a missing old key as true, so a switch that was never saved becomes "1".
        Boolean notification = SharedPrefs.getInstance().getFlag("notification");
        Boolean release = SharedPrefs.getInstance().getFlag("release");
        Boolean service = SharedPrefs.getInstance().getFlag("service");
        Boolean message = SharedPrefs.getInstance().getFlag("message");
        PreferenceHelper.getInstance().putString("recieveNotification", boolToFlag(notification));
        PreferenceHelper.getInstance().putString("pressRelease", boolToFlag(release));
        PreferenceHelper.getInstance().putString("customerService", boolToFlag(service));
        PreferenceHelper.getInstance().putString("corporateMessage", boolToFlag(message));
    }

    public static String boolToFlag(Boolean value) {
        // The comparison unboxes value, so value must not be null; getFlag returns a primitive, so
        // its results are never null.
        return value == true ? "1" : "0";
    }
}
