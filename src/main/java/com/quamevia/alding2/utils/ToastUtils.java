/*
 * All overloads end in the string-and-duration one, which builds and shows the toast; the
 * resource-id overloads first resolve the text with getString, which throws for an unknown id.
 */
package com.quamevia.alding2.utils;

import android.content.Context;
import android.widget.Toast;

// Short-hand for toasts; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
public class ToastUtils {

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
