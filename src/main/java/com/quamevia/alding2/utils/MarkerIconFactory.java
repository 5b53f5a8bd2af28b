/*
 * Builds a Google Maps marker icon from the map_mark_head drawable; BitmapDescriptorFactory needs
 * the Maps SDK initialised before this call.
 */
package com.quamevia.alding2.utils;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.quamevia.alding2.R;

// The Google-map marker of the device's position.
public class MarkerIconFactory {

    public static BitmapDescriptor create(Context context) {
        return BitmapDescriptorFactory.fromResource(R.drawable.map_mark_head);
    }
}
