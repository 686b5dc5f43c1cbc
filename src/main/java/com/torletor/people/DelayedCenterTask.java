/*
 * Runnable that redraws the map overlays, then invalidates the map view so they repaint.
 */
package com.torletor.people;

final class DelayedCenterTask implements Runnable {
	
	private MapLocation map;
	
	DelayedCenterTask(MapLocation map) {
		
	    this.map = map;
	    
	}

	public final void run() {
		
		map.redrawOverlays();
		map.mapView.invalidate();
		
	}
	
}
