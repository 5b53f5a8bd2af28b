/*
 * The JSON key switch is a Java keyword, so @SerializedName maps it onto the switchState field.
 */
package com.quamevia.alding2.entity;

import com.google.gson.annotations.SerializedName;

// Reply to HEALTH/HEALTH_THERMOMETER_SETTINT_INQUIRE (switch 1 = on).
public class InquirTemperatureCfgRsp extends CommonResponse {
    @SerializedName("switch")
    private int switchState;

    public int getSwitch() {
        return switchState;
    }
}
