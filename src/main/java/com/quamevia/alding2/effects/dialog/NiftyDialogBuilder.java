/*
 * Fills one layout whose content area shows either the message panel or the custom panel.
 * withMessage and setCustomView each show one and hide the other, so whichever is called last
 * wins. Every with/set method returns this for chaining, and showing goes through the inherited
 * Dialog methods.
 */
package com.quamevia.alding2.effects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamevia.alding2.R;

// The app's dialog (layout dialog_layout): a heading, a message or a custom view, and up to two
// buttons (dialog_button_sure, dialog_button_cancel) that report to the given listeners.
public class NiftyDialogBuilder extends Dialog {

    public NiftyDialogBuilder(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_layout);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        ((TextView) findViewById(R.id.alertTitle)).setText(title);
        // A null title hides the whole top panel, while an empty string still shows it.
        findViewById(R.id.topPanel).setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence message) {
        ((TextView) findViewById(R.id.message)).setText(message);
        findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.customPanel).setVisibility(View.GONE);
        return this;
    }

    // The view is taken from a parent it still has, so one view can serve several dialogs.
    public NiftyDialogBuilder setCustomView(View view) {
        // A View can have only one parent and adding it while still attached throws, so it is
        // detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout panel = (FrameLayout) findViewById(R.id.customPanel);
        // Removes a view left from an earlier setCustomView call, so only the newest one is shown.
        panel.removeAllViews();
        panel.addView(view);
        panel.setVisibility(View.VISIBLE);
        findViewById(R.id.contentPanel).setVisibility(View.GONE);
        return this;
    }

    // A null listener hides its button.
    public NiftyDialogBuilder setButtons(View.OnClickListener sure, View.OnClickListener cancel) {
        setButton(R.id.dialog_button_sure, sure);
        setButton(R.id.dialog_button_cancel, cancel);
        return this;
    }

    private void setButton(int id, View.OnClickListener listener) {
        View button = findViewById(id);
        // The listener is set even when it is null, which also drops any earlier listener.
        button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
    }
}
