package com.quamevia.alding2.view.activity;

import android.os.Handler;

// The pupil's care information (weather, schedules): Main's care tab now shows it, so this handler has that tab's
// weather and schedule pages read the new device's (LoveFragment's own handler only shows the same page again, by a
// fragment transaction that can't run while Main is stopped behind Accounts).
public class PupilInfoPage {
    public static Handler handler = new PupilPageHandler() {
        Handler[] tabs() {
            return new Handler[] { WeatherFragment.handler, ScheduleFragment.handler };
        }
    };
}
