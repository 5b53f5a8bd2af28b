/*
 * Passes BLOOD and DAY, so the query starts at today's midnight.
 */
package com.quamevia.alding2.view.activity;

// ActivityBlood tab: blood pressure of today.
public class PedometerDayFragment extends HealthDataFragment {
    public PedometerDayFragment() {
        super(BLOOD, DAY);
    }
}
