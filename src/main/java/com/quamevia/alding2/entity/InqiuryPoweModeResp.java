/*
 * An absent powerMode field reads as 0, which cannot be told apart from save mode.
 */
package com.quamevia.alding2.entity;

// Reply to SETTING/SETTING_POWER_MODE_INQUIRE (0 save, 1 balance, 2 performance, 3 custom).
public class InqiuryPoweModeResp extends CommonResponse {
    private int powerMode;

    public int getPowerMode() {
        return powerMode;
    }
}
