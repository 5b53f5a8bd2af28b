/*
 * Holds the queried fixes as Track objects. datas starts as an empty ArrayList, so it is null only
 * if something overwrites it with null.
 */
package com.quamevia.alding2.entity;

import com.quamevia.alding2.dao.Track;

import java.util.ArrayList;
import java.util.List;

// Reply to LOCATION/TRACK_QUERY: the fixes found and the battery level (0 = not reported).
public class TrackFindResp extends CommonResponse {
    private List<Track> datas = new ArrayList<Track>();
    private int battery;

    public List<Track> getDatas() {
        return datas;
    }

    public int getBattery() {
        return battery;
    }
}
