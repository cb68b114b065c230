/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps v1 add-on (not served by any
 * registry): converts between map coordinates and the MapView's pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
