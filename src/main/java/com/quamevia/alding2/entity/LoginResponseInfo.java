/*
 * A getter-only holder of the login reply fields next to the inherited state; nothing is computed
 * here.
 */
package com.quamevia.alding2.entity;

// Reply to USER_MANAGER/LOGIN: the device account and the device it stands for.
public class LoginResponseInfo extends CommonResponse {
    /**
     * Flags such as exist, online and isEdit are ints, so callers compare them with numbers rather
     * than treating them as booleans.
     */
    private int exist;
    private int localization;
    private String softVersion;
    private String email;
    private int isEdit;
    /**
     * The getter is named getgPhone, following the field name rather than the usual bean casing.
     */
    private String gPhone;
    private String groupId;
    private int online;
    private String phone;
    private String nickName;
    private String hdUrl;
    private int isValidity;
    /**
     * endValidTime is a raw string, and isValidity is an int flag, not a boolean.
     */
    private String endValidTime;

    public int getExist() {
        return exist;
    }

    public int getLocalization() {
        return localization;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getEmail() {
        return email;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public String getgPhone() {
        return gPhone;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getOnline() {
        return online;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public int getIsValidity() {
        return isValidity;
    }

    public String getEndValidTime() {
        return endValidTime;
    }
}
