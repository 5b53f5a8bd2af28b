// Stand-in for the Baidu map SDK's map: draws nothing, keeps the camera status, overlays and info window it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public MapStatus mapStatus;
    public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    public InfoWindow infoWindow;

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public void addOverlay(OverlayOptions options) {
        // Returns void here, unlike the Baidu SDK, where addOverlay returns the Overlay added.
        overlays.add(options.copy());
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }
}
