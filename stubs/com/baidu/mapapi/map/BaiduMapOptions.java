// Stand-in for the Baidu map SDK's map options: a plain holder.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    public MapStatus mapStatus;
    public boolean compassEnabled;
    public boolean zoomControlsEnabled;

    public BaiduMapOptions mapStatus(MapStatus status) {
        mapStatus = status;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
