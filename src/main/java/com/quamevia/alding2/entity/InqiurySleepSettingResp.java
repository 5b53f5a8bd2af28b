/*
 * One int flag next to the inherited state; an absent field reads as 0.
 */
package com.quamevia.alding2.entity;

// Reply to HEALTH/HEALTH_SLEEP_SETTINT_INQUIRE (isSleep 0/1).
public class InqiurySleepSettingResp extends CommonResponse {
    private int isSleep;

    public int getIsSleep() {
        return isSleep;
    }
}
