// Stand-in for the Baidu map SDK's circle overlay: a plain holder.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {

    public int fillColor;
    public Stroke stroke;
    public LatLng center;
    public int radius;

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    @Override
    OverlayOptions copy() {
        return new CircleOptions().fillColor(fillColor).stroke(stroke).center(center).radius(radius);
    }
}
