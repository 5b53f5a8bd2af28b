package com.quamevia.alding2.view.activity;

// ActivityTemperature tab: temperature of the last 24 hours.
public class Temperature24HFragment extends HealthDataFragment {
    public Temperature24HFragment() {
        super(TEMPERATURE, H24);
    }
}
