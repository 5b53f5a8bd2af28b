package com.quamevia.alding2.view.activity;

import android.os.Handler;

// The pupil's position record: TrackActivity's history tab now shows it, so this handler refreshes that tab.
public class PupilRecordPage {
    public static Handler handler = new PupilPageHandler() {
        Handler[] tabs() {
            return new Handler[] { PositionHistoryFragment.handler };
        }
    };
}
