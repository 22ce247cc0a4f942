// Plain stand-in for the Google Maps add-on (com.google.android.maps), which is not on any
// Maven repository: only the members this app uses.
package com.google.android.maps;

import android.app.Activity;

/** Activity that hosts a MapView. */
public abstract class MapActivity extends Activity {

    /** Whether the map shows route information (the add-on asks this for its terms). */
    protected abstract boolean isRouteDisplayed();

}
