/*
 * Keeps a one-shot timeout on a main-thread Handler. setTimeout posts timeoutTask, and both the
 * overridden dismiss and any new setTimeout remove it first, so at most one countdown is pending.
 * The loading image starts animating at construction when its drawable is an AnimationDrawable.
 */
package com.quamevia.alding2.effects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.alding2.R;

// A progress dialog with a message; when a timeout is set and passes before dismiss, it closes
// itself and tells its OnTimeoutListener.
public class CustomProgressDialog extends Dialog {

    public interface OnTimeoutListener {
        void onTimeout();
    }

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread calls
     * setTimeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimeoutListener timeoutListener;
    private final TextView messageText;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A dialog that was already closed some other way does not fire the listener.
            if (isShowing()) {
                // This goes through the overridden dismiss, which removes the already-running task
                // harmlessly before closing.
                dismiss();
                if (timeoutListener != null) {
                    timeoutListener.onTimeout();
                }
            }
        }
    };

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.my_progress_dialog);
        // Not cancelable, so the back key cannot close it; it closes through dismiss or the
        // timeout.
        setCancelable(false);
        messageText = (TextView) findViewById(R.id.id_tv_loadingmsg);
        Drawable loading = ((ImageView) findViewById(R.id.loadingImageView)).getDrawable();
        if (loading instanceof AnimationDrawable) {
            ((AnimationDrawable) loading).start();
        }
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
        timeoutListener = listener;
    }

    // Starts the countdown; a later call restarts it.
    public void setTimeout(int timeoutMs) {
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }
}
