package com.quamevia.alding2.view.activity;

import android.os.Handler;

// The pupil's care information (weather, schedules): Main's care tab now shows it, so this handler refreshes that tab.
public class PupilInfoPage {
    public static Handler handler = new PupilPageHandler() {
        Handler tab() {
            return LoveFragment.handler;
        }
    };
}
