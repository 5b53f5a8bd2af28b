/*
 * One row of the pupil table created by DbHelper, where phone is unique and the booleans are
 * stored as INTEGER columns. The class is a plain holder: the short constructor passes a null id
 * for a row not yet stored, and the long one takes the id of a row read back. Setters exist only
 * for the fields that can change after creation, such as the nickname, the current and online
 * flags, the password, the validity and authorization values, the end time, the logo and the
 * product name, while phone, hdUrl, email, isTrack and localization stay fixed.
 */
package com.quamevia.alding2.dao;

// A monitored device (login account) row; phone is the device number.
public class PupilInfo {
    /**
     * A Long, so null can mean the row has no id yet; the short constructor always passes null.
     */
    private Long id;
    private String phone, nickName, hdUrl, email, password, endValidTime, logoUrl, productName;
    private boolean isCurrent, isOnline, isTrack;
    private int bIsValidity, authorization, localization;

    /**
     * Arguments are positional, and several neighbours share a type (phone, nickName, hdUrl and
     * email are all Strings), so a swapped pair still compiles and ends up in the wrong field.
     */
    public PupilInfo(String phone, String nickName, String hdUrl, String email, boolean isCurrent, boolean isOnline,
            String password, boolean isTrack, int bIsValidity, int authorization, String endValidTime, String logoUrl,
            String productName, int localization) {
        this(null, phone, nickName, hdUrl, email, isCurrent, isOnline, password, isTrack, bIsValidity, authorization,
                endValidTime, logoUrl, productName, localization);
    }

    /**
     * Each argument is copied straight to its field with no checks, so null Strings stay null.
     */
    public PupilInfo(Long id, String phone, String nickName, String hdUrl, String email, boolean isCurrent,
            boolean isOnline, String password, boolean isTrack, int bIsValidity, int authorization, String endValidTime,
            String logoUrl, String productName, int localization) {
        this.id = id;
        this.phone = phone;
        this.nickName = nickName;
        this.hdUrl = hdUrl;
        this.email = email;
        this.isCurrent = isCurrent;
        this.isOnline = isOnline;
        this.password = password;
        this.isTrack = isTrack;
        this.bIsValidity = bIsValidity;
        this.authorization = authorization;
        this.endValidTime = endValidTime;
        this.logoUrl = logoUrl;
        this.productName = productName;
        this.localization = localization;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getPhone() { return phone; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getHdUrl() { return hdUrl; }
    public String getEmail() { return email; }
    public boolean getIsCurrent() { return isCurrent; }
    public void setIsCurrent(boolean isCurrent) { this.isCurrent = isCurrent; }
    public boolean getIsOnline() { return isOnline; }
    public void setIsOnline(boolean isOnline) { this.isOnline = isOnline; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public boolean getIsTrack() { return isTrack; }
    public int getBIsValidity() { return bIsValidity; }
    public void setBIsValidity(int bIsValidity) { this.bIsValidity = bIsValidity; }
    public int getAuthorization() { return authorization; }
    public void setAuthorization(int authorization) { this.authorization = authorization; }
    public String getEndValidTime() { return endValidTime; }
    public void setEndValidTime(String endValidTime) { this.endValidTime = endValidTime; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public int getLocalization() { return localization; }
}
