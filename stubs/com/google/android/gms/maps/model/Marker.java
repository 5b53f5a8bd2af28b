// Stand-in for the Google Maps marker: keeps what it was added with; its info window is built by the map's adapter.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap map;
    public final LatLng position;
    public final BitmapDescriptor icon;
    public final String title;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        map.infoWindowMarker = this;
        // With no adapter, or with both adapter methods returning null, no view is kept here; the
        // library then shows its default window.
        map.infoWindow = adapter == null ? null : adapter.getInfoWindow(this);
        if (adapter != null && map.infoWindow == null) {
            map.infoWindow = adapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
        if (map.infoWindowMarker == this) {
            map.infoWindowMarker = null;
            map.infoWindow = null;
        }
    }

    public void remove() {
        hideInfoWindow();
        map.markers.remove(this);
    }
}
