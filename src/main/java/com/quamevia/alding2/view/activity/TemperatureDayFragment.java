package com.quamevia.alding2.view.activity;

// ActivityTemperature tab: temperature of today.
public class TemperatureDayFragment extends HealthDataFragment {
    public TemperatureDayFragment() {
        super(TEMPERATURE, DAY);
    }
}
