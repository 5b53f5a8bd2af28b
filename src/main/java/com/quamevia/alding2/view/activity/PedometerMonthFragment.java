/*
 * Passes BLOOD and MONTH, so the query starts at midnight on the first of the month.
 */
package com.quamevia.alding2.view.activity;

// ActivityBlood tab: blood pressure of this month.
public class PedometerMonthFragment extends HealthDataFragment {
    public PedometerMonthFragment() {
        super(BLOOD, MONTH);
    }
}
