/*
 * Passes BLOOD and WEEK, so the query starts at midnight on this week's Monday.
 */
package com.quamevia.alding2.view.activity;

// ActivityBlood tab: blood pressure of this week.
public class PedometerWeekFragment extends HealthDataFragment {
    public PedometerWeekFragment() {
        super(BLOOD, WEEK);
    }
}
