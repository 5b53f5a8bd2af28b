/*
 * Temperature chart tab over a week; HealthDataFragment does all the work.
 */
package com.quamevia.alding2.view.activity;

// ActivityTemperature tab: temperature of this week.
public class TemperatureWeekFragment extends HealthDataFragment {
    public TemperatureWeekFragment() {
        super(TEMPERATURE, WEEK);
    }
}
