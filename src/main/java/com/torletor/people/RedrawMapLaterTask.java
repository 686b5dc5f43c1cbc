/*
 * Runnable that rebuilds the map overlays, then invalidates the map view so it repaints.
 */
package com.torletor.people;

final class RedrawMapLaterTask implements Runnable {

	private MapLocation mapLocation;

	RedrawMapLaterTask(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	@Override
	public final void run() {
		mapLocation.redrawOverlays();
		mapLocation.mapView.invalidate();
	}


}
