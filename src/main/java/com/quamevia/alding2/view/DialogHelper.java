/*
 * Keeps at most one message dialog and one progress dialog in static fields shared by every
 * caller, and each open first closes the previous one of its kind. Every showDialog and
 * showMessageDialog overload goes through open, which sets the title. It then calls a content
 * setter, then show, which attaches the buttons and displays the dialog. Progress dialogs are
 * replaced the same way, and while one is open it can be updated or given a timeout listener.
 */
package com.quamevia.alding2.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.quamevia.alding2.R;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;
import com.quamevia.alding2.effects.dialog.NiftyDialogBuilder;

// Shows the app's dialogs: one current dialog (a new one replaces it) and one progress dialog.
public class DialogHelper {

    /**
     * Builder of the dialog now showing, or null after dismiss; showHelpTip leaves its bubble here
     * so that dismiss() can close it later.
     */
    private static NiftyDialogBuilder dialog;
    private static CustomProgressDialog progress;

    private static NiftyDialogBuilder open(Context context, String title) {
        dismiss();
        dialog = new NiftyDialogBuilder(context);
        dialog.withTitle(title);
        return dialog;
    }

    /**
     * Buttons are set just before showing; a null listener is passed through as is, as the message
     * dialogs do for cancel.
     */
    private static NiftyDialogBuilder show(NiftyDialogBuilder builder, OnClickListener sure, OnClickListener cancel) {
        builder.setButtons(sure, cancel);
        builder.show();
        return builder;
    }

    public static NiftyDialogBuilder showDialog(Context context, String title, View content,
            OnClickListener sure, OnClickListener cancel) {
        return show(open(context, title).setCustomView(content), sure, cancel);
    }

    public static NiftyDialogBuilder showDialog(Context context, String title, View content, OnClickListener sure) {
        return showDialog(context, title, content, sure, null);
    }

    public static NiftyDialogBuilder showDialog(Context context, String title, String message,
            OnClickListener sure, OnClickListener cancel) {
        return show(open(context, title).withMessage(message), sure, cancel);
    }

    public static NiftyDialogBuilder showDialog(Context context, String title, int messageRes,
            OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, context.getString(messageRes), sure, cancel);
    }

    public static void showMessageDialog(Context context, String title, String message, OnClickListener ok) {
        showDialog(context, title, message, ok, null);
    }

    public static void showMessageDialog(Context context, String title, int messageRes, OnClickListener ok) {
        showDialog(context, title, context.getString(messageRes), ok, null);
    }

    // The login help bubble; the caller closes it with dismiss().
    public static void showHelpTip(Context context) {
        show(open(context, context.getString(R.string.how_get_pwd)).withMessage(context.getString(R.string.login_tips)),
                null, null).setCanceledOnTouchOutside(true);
    }

    public static void dismiss() {
        close(dialog);
        dialog = null;
    }

    public static void dismissAll() {
        dismiss();
        dismissProgress();
    }

    public static void showProgress(Context context, String message) {
        // The old progress dialog is closed before the field is overwritten, since afterwards it
        // could no longer be reached to dismiss it.
        dismissProgress();
        progress = new CustomProgressDialog(context);
        progress.setMessage(message);
        progress.show();
    }

    public static void showProgress(Context context, String message, int timeoutMs,
            CustomProgressDialog.OnTimeoutListener listener) {
        // Must come first: the listener and timeout are then set on the new dialog that
        // showProgress has just stored.
        showProgress(context, message);
        progress.setOnTimeoutListener(listener);
        progress.setTimeout(timeoutMs);
    }

    /**
     * Has no effect when no progress dialog is open.
     */
    public static void setOnTimeoutListener(CustomProgressDialog.OnTimeoutListener listener) {
        if (progress != null) {
            progress.setOnTimeoutListener(listener);
        }
    }

    public static void updateProgress(String message) {
        if (progress != null) {
            progress.setMessage(message);
        }
    }

    public static void dismissProgress() {
        close(progress);
        progress = null;
    }

    /**
     * Null or hidden dialogs are skipped, so dismiss calls may be repeated freely.
     */
    private static void close(Dialog d) {
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with the activity
            }
        }
    }
}
