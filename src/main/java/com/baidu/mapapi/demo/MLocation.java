/*
 * Subscribes one platform listener to all location providers that are enabled at construction, and
 * forwards each fix to the given map-library listener. The status and provider callbacks are left
 * empty, so only fixes pass through.
 */
package com.baidu.mapapi.demo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.LocationListener;

/** Delivers the fixes of every enabled platform location provider to listener, from its creation on. */
public class MLocation {
	public MLocation(Context context, final LocationListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		android.location.LocationListener l = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : lm.getProviders(true)) {
			// Updates come at most every 30000 ms and only after a move of 10 m. They arrive on
			// the main looper, so listener runs on the UI thread.
			lm.requestLocationUpdates(provider, 30000, 10, l, Looper.getMainLooper());
		}
	}
}
