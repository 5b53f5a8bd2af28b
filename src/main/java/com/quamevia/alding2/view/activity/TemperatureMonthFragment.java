/*
 * Temperature chart tab over a month; HealthDataFragment does all the work.
 */
package com.quamevia.alding2.view.activity;

// ActivityTemperature tab: temperature of this month.
public class TemperatureMonthFragment extends HealthDataFragment {
    public TemperatureMonthFragment() {
        super(TEMPERATURE, MONTH);
    }
}
