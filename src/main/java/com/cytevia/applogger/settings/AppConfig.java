/*
 * Shared, mutable upload defaults: 300000 ms (five minutes), batches of 50, empty upload URL.
 */
package com.cytevia.applogger.settings;

public class AppConfig {
    public static long intervalMillis = 5 * 60 * 1000;
    public static int batchSize = 50;
    public static String uploadUrl = "";
}
