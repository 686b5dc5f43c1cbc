/*
 * Button handler that records on the MapLocation whether the GPS and network location providers
 * are enabled, then has it open the location settings.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.location.LocationManager;

final class ProviderRecheckListener implements DialogInterface.OnClickListener {

	private MapLocation location;

	ProviderRecheckListener(MapLocation location){

		this.location = location;

	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Both states are stored before openLocationSettings is called.
		location.gpsWasEnabled = location.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		location.networkWasEnabled = location.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		location.openLocationSettings();

	}
	
}
