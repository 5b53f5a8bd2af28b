/*
 * Fixes HealthDataFragment to the STEPS measure over the DAY range.
 */
package com.quamevia.alding2.view.activity;

// ActivityPedometer tab: steps of today.
public class DayFragment extends HealthDataFragment {
    public DayFragment() {
        super(STEPS, DAY);
    }
}
