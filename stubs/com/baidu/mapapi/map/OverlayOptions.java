// Stand-in for the Baidu map SDK's overlay description; the map keeps a copy, since callers reuse one options object.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract OverlayOptions copy();
}
