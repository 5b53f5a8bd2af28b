/*
 * A plain holder of one guardian read from a reply, sortable through compareTo.
 */
package com.quamevia.alding2.entity;

import java.io.Serializable;

// A guardian of the device as the platform lists it; the main guardian sorts first, then by phone.
public class GuardianEntity implements Serializable, Comparable<GuardianEntity> {
    private String phone;
    private String nickName;
    private int isMain;
    private String headUrl;

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getIsMain() {
        return isMain;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    @Override
    public int compareTo(GuardianEntity other) {
        // Only isMain == 1 counts as main; when exactly one side is main it sorts first, so isMain
        // 1 comes before isMain 0 or 2.
        if ((isMain == 1) != (other.isMain == 1)) return isMain == 1 ? -1 : 1;
        // String.valueOf turns a null phone into "null", so null phones compare as that text
        // instead of throwing.
        return String.valueOf(phone).compareTo(String.valueOf(other.phone));
    }
}
