// Plain stand-in for the Google Maps add-on (com.google.android.maps), which is not on any
// Maven repository: only the members this app uses.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between map points and pixels of a MapView, for its current centre and zoom. */
public interface Projection {

    /** Pixel position of in, relative to the MapView; stored in out (a new Point if null). */
    Point toPixels(GeoPoint in, Point out);

    /** Map point under pixel (x, y) of the MapView. */
    GeoPoint fromPixels(int x, int y);

}
