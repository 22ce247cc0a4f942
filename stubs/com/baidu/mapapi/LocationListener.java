// Stand-in for the location listener interface of the Baidu map SDK.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
