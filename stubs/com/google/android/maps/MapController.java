// Plain stand-in for the Google Maps add-on (com.google.android.maps), which is not on any
// Maven repository: only the members this app uses.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Centres the map on point (at once: the stand-in does not animate). */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        if (point != null) {
            mapView.setCenter(point);
        }
    }

    /** Sets the zoom level, clamped to 1..21; returns the level now in use. */
    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }

}
