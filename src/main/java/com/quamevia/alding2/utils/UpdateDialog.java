/*
 * build inflates a layout into a CustomDialog-styled Dialog and fills in its title, message and
 * optional upgrade text. button wires a click to dismiss the dialog and then run a callback. The
 * two show overloads and showConfirm combine these; the checkbox variant reads the box's state at
 * click time. One static loading dialog is kept, so showLoading and hideLoading always act on the
 * same one.
 */
package com.quamevia.alding2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.effects.dialog.CustomProgressDialog;

// The new-version dialogs (layouts update_info_dialog, update_info_checkbox_dialog), a one-button
// confirm, and a loading dialog.
public class UpdateDialog {

    public interface OnUpdateConfirmListener {
        void onCancel();

        void onConfirm();
    }

    public interface OnUpdateChoiceListener {
        void onCancel(boolean isCheck);

        void onConfirm(boolean isCheck);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    private static CustomProgressDialog loading;

    /**
     * The layout must contain title_text, content_text and update_info_text, or findViewById
     * returns null and the setText call throws; a null upgradeInfo hides the third view.
     */
    private static Dialog build(Context context, int layout, String title, String message, String upgradeInfo) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.title_text)).setText(title);
        ((TextView) dialog.findViewById(R.id.content_text)).setText(message);
        TextView info = (TextView) dialog.findViewById(R.id.update_info_text);
        info.setText(upgradeInfo);
        info.setVisibility(upgradeInfo == null ? View.GONE : View.VISIBLE);
        return dialog;
    }

    // Sets a button that closes the dialog and then runs action (if any).
    private static void button(final Dialog dialog, int id, final Runnable action) {
        dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so the callback may open another
                // dialog.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    public static void show(String title, String message, String upgradeInfo, Context context,
            final OnUpdateConfirmListener listener) {
        // Only the two buttons call the listener; a back press or outside touch closes the dialog
        // through Dialog's default cancel with no callback.
        Dialog dialog = build(context, R.layout.update_info_dialog, title, message, upgradeInfo);
        button(dialog, R.id.sure_button, new Runnable() {
            public void run() {
                listener.onConfirm();
            }
        });
        button(dialog, R.id.cancel_button, new Runnable() {
            public void run() {
                listener.onCancel();
            }
        });
        dialog.show();
    }

    public static void show(String title, String message, String checkboxText, String upgradeInfo, Context context,
            final OnUpdateChoiceListener listener) {
        Dialog dialog = build(context, R.layout.update_info_checkbox_dialog, title, message, upgradeInfo);
        ((TextView) dialog.findViewById(R.id.checkbox_text)).setText(checkboxText);
        // Read when a button is clicked, not when the dialog opens, so both callbacks get the
        // user's final choice.
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
        button(dialog, R.id.sure_button, new Runnable() {
            public void run() {
                listener.onConfirm(checkBox.isChecked());
            }
        });
        button(dialog, R.id.cancel_button, new Runnable() {
            public void run() {
                listener.onCancel(checkBox.isChecked());
            }
        });
        dialog.show();
    }

    public static void showConfirm(Context context, String title, String message, Activity activity,
            final OnConfirmListener listener) {
        // A given activity hosts the dialog instead of context; the null upgradeInfo hides the
        // extra text.
        Dialog dialog = build(activity != null ? activity : context, R.layout.update_info_dialog, title, message, null);
        // With only the sure button left, onConfirm is the single callback.
        dialog.findViewById(R.id.cancel_button).setVisibility(View.GONE);
        button(dialog, R.id.sure_button, new Runnable() {
            public void run() {
                listener.onConfirm();
            }
        });
        dialog.show();
    }

    // A loading dialog that closes itself after timeoutSeconds unless hideLoading comes first.
    public static void showLoading(Context context, int timeoutSeconds) {
        // Closes any loading dialog still open, so at most one exists at a time.
        hideLoading();
        loading = new CustomProgressDialog(context);
        loading.setMessage(context.getString(R.string.loading));
        loading.show();
        // Seconds become milliseconds, so 15 becomes 15000; the timeout is set after show.
        loading.setTimeout(timeoutSeconds * 1000);
    }

    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was already closed, so a second hideLoading does nothing.
        loading = null;
    }
}
