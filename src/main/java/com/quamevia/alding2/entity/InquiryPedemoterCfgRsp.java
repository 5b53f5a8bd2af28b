/*
 * @SerializedName maps the JSON key switch, a reserved word in Java, onto the switchState field.
 */
package com.quamevia.alding2.entity;

import com.google.gson.annotations.SerializedName;

// Reply to HEALTH/HEALTH_PEDOMETER_SETTING_INQUIRE (switch 1 = on).
public class InquiryPedemoterCfgRsp extends CommonResponse {
    @SerializedName("switch")
    private int switchState;

    public int getSwitch() {
        return switchState;
    }
}
