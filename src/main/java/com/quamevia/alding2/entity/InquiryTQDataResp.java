/*
 * Kept as one raw string; nothing here splits it on # or -.
 */
package com.quamevia.alding2.entity;

// Reply to SETTING/SETTING_TIMEQUANTUM_TYPE_INQUIRE ("weekDays#HH:mm-HH:mm#...").
public class InquiryTQDataResp extends CommonResponse {
    private String disableTime;

    public String getDisableTime() {
        return disableTime;
    }
}
