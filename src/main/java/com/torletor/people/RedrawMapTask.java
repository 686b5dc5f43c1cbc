/*
 * Runnable that recreates the map overlays and then marks the map view for redrawing.
 */
package com.torletor.people;

final class RedrawMapTask implements Runnable {

	private MapLocation mapLocation;

	RedrawMapTask(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	@Override
	public final void run() {
		mapLocation.redrawOverlays();
		mapLocation.mapView.invalidate();
	}


}
