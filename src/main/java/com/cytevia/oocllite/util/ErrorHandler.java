/*
 * Writes the throwable to the error log with the context's string form as the message; nothing is
 * rethrown or shown, and a null context prints as "null".
 */
package com.cytevia.oocllite.util;

import android.content.Context;
import android.util.Log;

/**
 * Reports an error that a screen caught while setting itself up.
 */
public class ErrorHandler {

    public static void handleException(Context context, Throwable throwable) {
        Log.e("ErrorHandler", String.valueOf(context), throwable);
    }
}
