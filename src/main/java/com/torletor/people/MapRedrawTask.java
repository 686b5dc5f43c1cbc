package com.torletor.people;

/**
 * Refreshes the overlays and redraws the map owned by the list controller.
 */
final class MapRedrawTask implements Runnable {
	private ListController owner;

	MapRedrawTask(ListController listController) {
		this.owner = listController;
	}

	@Override
	public final void run() {
		owner.map.redrawOverlays();
		owner.map.mapView.invalidate();
	}
}
