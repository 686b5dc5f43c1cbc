/*
 * Runnable that redraws the overlays and invalidates the map view to force a repaint.
 */
package com.torletor.people;

final class RedrawMapNowTask implements Runnable {

	private MapLocation mapLocation;

	RedrawMapNowTask(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	@Override
	public final void run() {
		mapLocation.redrawOverlays();
		mapLocation.mapView.invalidate();
	}


}
