/*
 * Step-count chart tab over a week, built entirely by HealthDataFragment.
 */
package com.quamevia.alding2.view.activity;

// ActivityPedometer tab: steps of this week.
public class WeekFragment extends HealthDataFragment {
    public WeekFragment() {
        super(STEPS, WEEK);
    }
}
