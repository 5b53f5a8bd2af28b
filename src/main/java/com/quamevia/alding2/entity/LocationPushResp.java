/*
 * It does not extend CommonResponse, so it has no state field; battery and locationType arrive
 * with each push.
 */
package com.quamevia.alding2.entity;

import com.quamevia.alding2.dao.Track;

import java.util.List;

// A pushed location result (opStatus 1 = carries fixes; locationType "1" = GPS).
public class LocationPushResp {
    private int battery;
    private int opStatus;
    private List<Track> datas;
    /**
     * locationType is a String, so it is compared with "1" using equals, not as an int.
     */
    private String locationType;

    public int getBattery() {
        return battery;
    }

    public int getOpStatus() {
        return opStatus;
    }

    public List<Track> getDatas() {
        return datas;
    }

    public String getLocationType() {
        return locationType;
    }
}
