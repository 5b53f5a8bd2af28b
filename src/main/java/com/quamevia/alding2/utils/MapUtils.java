/*
 * wgsToGcj applies the shift inside a longitude/latitude rectangle around China and is shared with
 * CoordinateConverter. toLatLng wraps its result in a Google LatLng, and adjustFences rewrites the
 * fence centres with it.
 */
package com.quamevia.alding2.utils;

import com.google.android.gms.maps.model.LatLng;
import com.quamevia.alding2.dao.EleFence;

import java.util.List;

// Device (GPS, WGS-84) coordinates to the coordinates the Google map draws in China (GCJ-02);
// points outside China stay as they are.
public class MapUtils {

    /**
     * A serves as the ellipsoid's semi-major axis in metres and EE as its squared eccentricity in
     * the radius formulas below.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static LatLng toLatLng(double lat, double lon) {
        double[] p = wgsToGcj(lat, lon);
        return new LatLng(p[0], p[1]);
    }

    // Converts the fence centres in place.
    public static void adjustFences(List<EleFence> fences) {
        // Changes each fence in place, so a list must pass through here only once; a second pass
        // shifts it again.
        for (EleFence fence : fences) {
            double[] p = wgsToGcj(fence.getLat(), fence.getLon());
            fence.setLat(p[0]);
            fence.setLon(p[1]);
        }
    }

    static double[] wgsToGcj(double lat, double lon) {
        // Any point outside this rectangle comes back unchanged, in a new array.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        // The offsets are polynomials plus sine terms of the distance from 105E, 35N; dLat and
        // dLon come out in metres.
        double x = lon - 105.0, y = lat - 35.0, pi = Math.PI;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * pi;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Converts metres to degrees. dLat is divided by the meridian radius A(1-EE)/magic^1.5,
        // and dLon by the parallel radius A/sqrt(magic)·cos(lat), each scaled by 180/pi.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{lat + dLat, lon + dLon};
    }
}
