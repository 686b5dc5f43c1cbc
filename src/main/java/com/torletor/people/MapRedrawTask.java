package com.torletor.people;

/**
 * Refreshes the overlays and redraws the map owned by the zoom listener.
 */
final class MapRedrawTask implements Runnable {
	private MapZoomListener owner;

	MapRedrawTask(MapZoomListener zoomListener) {
		this.owner = zoomListener;
	}

	@Override
	public final void run() {
		owner.map.redrawOverlays();
		owner.map.mapView.invalidate();
	}
}
