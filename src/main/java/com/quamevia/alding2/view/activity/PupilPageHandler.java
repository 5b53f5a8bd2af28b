package com.quamevia.alding2.view.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Handler of a pupil page: Accounts posts what 8 to it after an account switch; it hands the message on to the
// Main tab that now shows that page's data.
abstract class PupilPageHandler extends Handler {
    PupilPageHandler() {
        super(Looper.getMainLooper());
    }

    abstract Handler tab();

    @Override
    public void handleMessage(Message msg) {
        Handler tab = tab();
        if (tab != null) {
            tab.sendEmptyMessage(msg.what);
        }
    }
}
