// Stand-in for the Google Maps line: keeps the points it was added with.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final GoogleMap map;
    public final List<LatLng> points;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<LatLng>(options.points);
    }

    public void remove() {
        map.polylines.remove(this);
    }
}
