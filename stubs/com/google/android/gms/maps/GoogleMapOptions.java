// Stand-in for the Google Maps map options: a plain holder.
package com.google.android.gms.maps;

public class GoogleMapOptions {

    public boolean compassEnabled;
    public boolean zoomControlsEnabled;

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
