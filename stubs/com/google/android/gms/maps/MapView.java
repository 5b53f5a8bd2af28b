// Stand-in for the Google Maps map view: a plain view that draws no map.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

public class MapView extends View {

    public MapView(Context context) {
        super(context);
    }
}
