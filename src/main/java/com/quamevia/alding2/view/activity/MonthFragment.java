/*
 * Passes STEPS and MONTH, so the step average divides by today's day of the month.
 */
package com.quamevia.alding2.view.activity;

// ActivityPedometer tab: steps of this month.
public class MonthFragment extends HealthDataFragment {
    public MonthFragment() {
        super(STEPS, MONTH);
    }
}
