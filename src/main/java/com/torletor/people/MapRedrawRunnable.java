/*
 * Rebuilds the overlays of the map reached through the owning task, then invalidates its view so
 * they are drawn.
 */
package com.torletor.people;

final class MapRedrawRunnable implements Runnable {
	private MapCenterTask owner;

	MapRedrawRunnable(MapCenterTask myLocationTask) {
		this.owner = myLocationTask;
	}

	@Override
	public final void run() {
		owner.owner.map.redrawOverlays();
		owner.owner.map.mapView.invalidate();
	}
}
