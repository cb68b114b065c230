/*
 * Shows toasts at the top, center or bottom of the screen, from either a string resource id or a
 * string. The id overloads resolve the text and delegate to the string overloads. Each string
 * overload picks the duration from the message length and builds the toast, but it is shown only
 * when the message is non-empty.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static final int TOAST_MARGIN = 60; // in dp from the top

    public static void showToastTop(Context context, int id) {
        showToastTop(context, context.getString(id));
    }

    public static void showToastTop(Context context, String message) {
        Toast toast = Toast.makeText(context, message, getDuration(message));
        int margin = dpToPx(context, TOAST_MARGIN); // dp to pixels
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, margin);
        showToast(toast, message);
    }

    public static void showToastCenter(Context context, int id) {
        showToastCenter(context, context.getString(id));
    }

    public static void showToastCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, getDuration(message));
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        showToast(toast, message);
    }

    public static void showToastBottom(Context context, int id) {
        showToastBottom(context, context.getString(id));
    }

    /**
     * No gravity is set, so the toast keeps its default position.
     */
    public static void showToastBottom(Context context, String message) {
        Toast toast = Toast.makeText(context, message, getDuration(message));
        showToast(toast, message);
    }

    private static void showToast(Toast toast, String message) {
        if(!TextUtils.isEmpty(message)) {
            toast.show();
        }
    }

    public static int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        // This scales by the physical horizontal dpi against the 160 baseline rather than by the
        // density bucket, so 60 dp at an xdpi of 320 gives round(60 * 2.0) = 120 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * A message longer than 10 characters gets LENGTH_LONG, while a null message or one of at most
     * 10 characters gets LENGTH_SHORT.
     */
    private static int getDuration(String message) {
        return message != null && message.length() > 10 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }
}
