/*
 * Position fix that keeps its time only as formatted text: the constructor formats createTime into
 * formatDate, getCreateTime parses it back, and compareTo orders tracks by that text. This works
 * because the pattern is fixed-width with the largest unit first, so string order matches time
 * order.
 */
package com.quamevia.alding2.dao;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// One position fix; also the JSON item {lat, lon, location, formatDate "yyyy-MM-dd HH:mm:ss"} of track replies.
public class Track implements Serializable, Comparable<Track> {
    /**
     * Locale.US keeps the digits ASCII, so every phone produces text that parses and sorts the
     * same way.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private Long id;
    private double lat;
    private double lon;
    private String location;
    private String formatDate;

    public Track(Long id, double lat, double lon, String location, Date createTime) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.location = location;
        // Formatted in the default time zone to whole seconds, so getCreateTime gives back the
        // time with milliseconds dropped.
        this.formatDate = new SimpleDateFormat(FORMAT, Locale.US).format(createTime);
    }

    public double getLat() { return lat; }
    public double getLon() { return lon; }
    public String getLocation() { return location; }
    public String getFormatDate() { return formatDate; }

    public Date getCreateTime() {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(formatDate);
        } catch (ParseException e) {
            // Text that does not match the pattern gives new Date(0) instead of throwing.
            return new Date(0);
        }
    }

    // newest first
    @Override
    public int compareTo(Track other) {
        // Compares the other track to this one, so later times sort first; a fix at 10:05:00 comes
        // before one at 09:59:59 on the same day. String.valueOf turns a null formatDate into
        // "null", which sorts above any digit string, so such a track comes ahead of all dated
        // ones.
        return String.valueOf(other.formatDate).compareTo(String.valueOf(formatDate));
    }
}
