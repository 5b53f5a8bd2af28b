/*
 * One shared instance keeps the last dialog it opened for each tag, so every call first dismisses
 * the earlier dialog for that tag. getInstance overwrites the stored context on every call, so
 * show always uses the most recent caller's context.
 */
package com.quamevia.alding2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.quamevia.alding2.R;

import java.util.HashMap;
import java.util.Map;

// Shows a server error message for a screen tag; a new message replaces the one already shown for
// that tag. Without an activity to show a dialog in, it falls back to a toast.
public class ErrorNotifier {

    private static final ErrorNotifier INSTANCE = new ErrorNotifier();
    private final Map<String, Dialog> shown = new HashMap<String, Dialog>();
    private Context context;

    public static ErrorNotifier getInstance(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    public void show(String tag, String message, boolean cancelable) {
        Dialog old = shown.remove(tag);
        if (old != null && old.isShowing()) {
            old.dismiss();
        }
        // A finishing activity cannot host a new dialog; on the toast path no entry is left for
        // the tag.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_tips).setMessage(message)
                .setPositiveButton(R.string.sure, null).setCancelable(cancelable).show();
        // Stays stored after the user closes the dialog; the next show for this tag dismisses it
        // only if it is still showing.
        shown.put(tag, dialog);
    }
}
