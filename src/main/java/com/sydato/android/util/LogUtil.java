/*
 * Writes error-level log lines, either for a plain message or for an ErrorResponse shown as its
 * type and reason.
 */
package com.sydato.android.util;

import android.util.Log;

import com.sydato.android.app.api.ErrorResponse;

/**
 * Error logging helpers.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void e(String tag, String message) {
        // A null message is logged as the text null.
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, ErrorResponse error) {
        if (error == null) {
            Log.e(tag, "null error");
        } else {
            Log.e(tag, error.getType() + ": " + error.getReason());
        }
    }
}
