/*
 * Gson maps the JSON key switch, a Java keyword, onto switchState, while interval is read under
 * its own name.
 */
package com.quamevia.alding2.entity;

import com.google.gson.annotations.SerializedName;

// Reply to HEALTH/HEALTH_BLOOD_SETTING_INQUIRE (switch 1 = on; interval 0 = unset).
public class InquiryBloodCfgRes extends CommonResponse {
    @SerializedName("switch")
    private int switchState;
    private int interval;

    public int getSwitch() {
        return switchState;
    }

    public int getInterval() {
        return interval;
    }
}
