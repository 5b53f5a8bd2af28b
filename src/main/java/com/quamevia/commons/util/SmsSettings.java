/*
 * Persists this handset's SIM facts (two phone numbers, SIM state, IMEI and SIM type) in one
 * private preferences file, through a single process-wide instance. Each setter writes one key and
 * saves with apply, which updates the in-memory values at once and writes to disk in the
 * background; nothing here reads the values back.
 */
package com.quamevia.commons.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

// Keeps this handset's SIM facts for the SMS side.
public class SmsSettings {
    private static SmsSettings instance;
    private final SharedPreferences prefs;

    private SmsSettings(Context context) {
        prefs = context.getSharedPreferences("sms_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot build two instances. The first caller's application
     * context is kept, and later calls ignore their argument.
     */
    public static synchronized SmsSettings getInstance(Application application) {
        if (instance == null) instance = new SmsSettings(application);
        return instance;
    }

    public void setPhoneNumber(String phone) {
        prefs.edit().putString("phone1", phone).apply();
    }

    public void setPhone2(String phone) {
        prefs.edit().putString("phone2", phone).apply();
    }

    public void setSimState(int state) {
        prefs.edit().putInt("sim_state", state).apply();
    }

    public void setImei(String imei) {
        prefs.edit().putString("imei", imei).apply();
    }

    public void setSimType(int type) {
        prefs.edit().putInt("sim_type", type).apply();
    }
}
