/*
 * Accepts a string only if it is non-empty and the whole of it matches the platform email address
 * pattern; null yields false.
 */
package com.cytevia.oocllite.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    public static boolean isValidEmail(final CharSequence charSequence) {

        return !TextUtils.isEmpty(charSequence) && Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
    }
}
