package com.quamevia.alding2.view.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Handler of a pupil page: Accounts posts what 8 to it after an account switch; it hands the message on to the
// Main tabs or pages that now show that page's data.
abstract class PupilPageHandler extends Handler {
    PupilPageHandler() {
        super(Looper.getMainLooper());
    }

    abstract Handler[] tabs();

    @Override
    public void handleMessage(Message msg) {
        for (Handler tab : tabs()) {
            if (tab != null) {
                tab.sendEmptyMessage(msg.what);
            }
        }
    }
}
