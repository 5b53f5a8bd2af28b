/*
 * Passes BLOOD and H24, which select the blood_24h layout and a start 24 hours back.
 */
package com.quamevia.alding2.view.activity;

// ActivityBlood tab: blood pressure of the last 24 hours.
public class Pedometer24HFragment extends HealthDataFragment {
    public Pedometer24HFragment() {
        super(BLOOD, H24);
    }
}
