/*
 * Reads SIM data through the telephony and subscription services. The instance method reports SIM
 * state as a small int code. The static helpers return numbers and IMEI as strings, turning null
 * or a missing permission into an empty string, and classify the operator code into a SimType.
 */
package com.quamevia.commons.util;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

// Facts about this handset's SIM cards: state, numbers, IMEI and operator.
public class SimInfo {
    /**
     * getValue gives each type a fixed int, from 0 for UNKNOWN to 3.
     */
    public enum SimType {
        UNKNOWN(0), CHINA_MOBILE(1), CHINA_UNICOM(2), CHINA_TELECOM(3);

        private final int value;

        SimType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final TelephonyManager manager;

    private SimInfo(Context context) {
        manager = telephony(context);
    }

    public static SimInfo getInstance(Context context) {
        // Each call builds a new instance holding its own TelephonyManager.
        return new SimInfo(context);
    }

    // 2 without a SIM, 6 for a usable one, 0 otherwise.
    public int getSimState() {
        // Every state other than absent or ready, such as locked or not ready, maps to 0.
        switch (manager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return 2;
            case TelephonyManager.SIM_STATE_READY:
                return 6;
            default:
                return 0;
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            return orEmpty(telephony(context).getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSecondPhone(Context context) {
        try {
            List<SubscriptionInfo> subs = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            // Only a second active subscription counts; with zero or one subscription, or no list
            // at all, the result is empty.
            return subs != null && subs.size() > 1 ? orEmpty(subs.get(1).getNumber()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static SimType getSimType(Context context) {
        String op = orEmpty(telephony(context).getSimOperator());
        // The operator string is matched whole against fixed code patterns; an empty or unmatched
        // operator gives UNKNOWN.
        if (op.matches("4600[0247]|46008")) return SimType.CHINA_MOBILE;
        if (op.matches("4600[169]")) return SimType.CHINA_UNICOM;
        if (op.matches("4600[35]|46011")) return SimType.CHINA_TELECOM;
        return SimType.UNKNOWN;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
