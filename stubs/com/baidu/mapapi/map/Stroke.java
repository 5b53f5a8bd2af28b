// Stand-in for the Baidu map SDK's outline style: a plain holder.
package com.baidu.mapapi.map;

public class Stroke {

    public final int width;
    public final int color;

    public Stroke(int width, int color) {
        this.width = width;
        this.color = color;
    }
}
