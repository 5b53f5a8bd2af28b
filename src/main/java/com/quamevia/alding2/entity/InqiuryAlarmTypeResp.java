/*
 * Holds one int code next to the inherited state; an absent field reads as 0.
 */
package com.quamevia.alding2.entity;

// Reply to SETTING/SETTING_NOTIFICATION_TYPE_INQUIRE (1 net+SMS, 2 net, 3 SMS).
public class InqiuryAlarmTypeResp extends CommonResponse {
    private int alarmType;

    public int getAlarmType() {
        return alarmType;
    }
}
