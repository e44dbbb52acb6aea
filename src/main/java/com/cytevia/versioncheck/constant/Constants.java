/*
 * Holds the shared timeout and the result codes passed to StatusCallback.onResult. All are
 * non-final statics.
 */
package com.cytevia.versioncheck.constant;

public class Constants {
    public static int TIMEOUT_MILLIS = 60000;
    public static int LATER_CODE = 0;
    public static int CANCEL_CODE = 1;
    public static String HTTP_ERROR_PREFIX = "Unexpected code ";
    public static int ERROR_CODE = 2;
}
