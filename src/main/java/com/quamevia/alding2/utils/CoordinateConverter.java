/*
 * First shifts the GPS point to GCJ-02 with MapUtils.wgsToGcj, then applies a polar-form offset to
 * reach Baidu's system.
 */
package com.quamevia.alding2.utils;

import com.baidu.mapapi.model.LatLng;

// Device (GPS, WGS-84) coordinates to Baidu map coordinates (BD-09, by way of GCJ-02).
public class CoordinateConverter {

    public static LatLng toLatLng(double lat, double lon) {
        double[] gcj = MapUtils.wgsToGcj(lat, lon);
        // x is longitude and y latitude; points outside MapUtils' rectangle skip the first shift
        // but still get this offset.
        double x = gcj[1], y = gcj[0], xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
