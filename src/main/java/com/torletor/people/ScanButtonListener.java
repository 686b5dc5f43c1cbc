/*
 * Click handler that refreshes the location provider states, then either warns that location is
 * off or updates the location and shows the results.
 */
package com.torletor.people;

import android.location.LocationManager;
import android.os.Handler;
import android.view.View;

final class ScanButtonListener implements View.OnClickListener {
	
	final MapLocation map;
	
	ScanButtonListener(MapLocation map) {
		
		this.map = map;
		
	}

	public final void onClick(View v) {
		
		map.scanButton.setEnabled(false);
		
		// The provider flags are re-read on every tap and stored on the map, where the distance
		// and minus handlers also test them.
		map.networkEnabled = map.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		map.gpsEnabled = map.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		if (map.prefs.getInt("latitude", 0) == 0 && map.prefs.getInt("longitude", 0) == 0 && !map.networkEnabled && !map.gpsEnabled) {
        	
			// Location provider is not enabled, display warning
			map.overlays.clear();
			map.selfOverlay = null;
			map.mapView.invalidate();
			map.showWarningDialog(MapLocation.context, R.string.enable_location);
			// The button is re-enabled only on this warning path; after a scan this handler leaves
			// it disabled.
			new Handler().postDelayed(new EnableButtonTask(this), 1000);

        } else {
        	
        	// Locate and show results
	    	System.gc();
	    	map.updateLocation();
	    	map.showResults();

        }
		
	}

}
