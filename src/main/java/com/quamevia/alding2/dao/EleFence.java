/*
 * Holder for one fence circle: getters and setters for the centre latitude and longitude, and a
 * getter for the radius.
 */
package com.quamevia.alding2.dao;

// An electronic fence circle (JSON item of the fence list reply).
public class EleFence {
    private double lat;
    private double lon;
    private int radius;

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public int getRadius() { return radius; }
}
