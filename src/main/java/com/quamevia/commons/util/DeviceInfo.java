/*
 * Provides the platform's SMS number constant and a device code that stays stable for each
 * install.
 */
package com.quamevia.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

// Identity of this handset towards the platform.
public class DeviceInfo {
    // Service number of the platform that receives registration SMS (placeholder: not in the code).
    public static final String SMS_NUMBER = "10690000";

    public static String getSmsNumber() {
        return SMS_NUMBER;
    }

    // ANDROID_ID, or a code made once and kept when the system has none.
    public static String getDeviceCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is used whenever the system returns a non-empty one.
        if (!TextUtils.isEmpty(id)) return id;
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        id = prefs.getString("device_code", null);
        if (id == null) {
            // The fallback is a random UUID with its dashes removed, 32 hex characters. It is
            // saved, so later calls return the same code until the app's data is cleared.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_code", id).apply();
        }
        return id;
    }
}
