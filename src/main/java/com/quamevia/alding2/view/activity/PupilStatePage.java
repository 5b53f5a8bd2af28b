package com.quamevia.alding2.view.activity;

import android.os.Handler;

// The pupil's health state: Main's health tab now shows it, so this handler refreshes that tab.
public class PupilStatePage {
    public static Handler handler = new PupilPageHandler() {
        Handler[] tabs() {
            return new Handler[] { HealthFragment.handler };
        }
    };
}
