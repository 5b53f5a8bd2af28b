/*
 * Read-only value of one guardian row (phone, nickname, main flag, head image URL), built by
 * GuardianDaoImpl from the guardian table, where phone is unique.
 */
package com.quamevia.alding2.dao;

// A locally stored guardian of the current device.
public class Guardian {
    private String phone;
    private String nickName;
    private boolean isMain;
    private String headUrl;

    public Guardian(String phone, String nickName, boolean isMain, String headUrl) {
        this.phone = phone;
        this.nickName = nickName;
        this.isMain = isMain;
        this.headUrl = headUrl;
    }

    public String getPhone() { return phone; }
    public String getNickName() { return nickName; }
    public boolean getIsMain() { return isMain; }
    public String getHeadUrl() { return headUrl; }
}
