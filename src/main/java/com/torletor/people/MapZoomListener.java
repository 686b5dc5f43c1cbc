/*
 * Zoom-button listener that zooms the map in or out by one step. When people are shown, it also
 * posts a redraw task to a handler so the overlays follow the new zoom.
 */
package com.torletor.people;

import android.os.Handler;
import android.widget.ZoomButtonsController;

final class MapZoomListener implements ZoomButtonsController.OnZoomListener {
	
	final MapLocation map;
	
	MapZoomListener(MapLocation map) {
		
		this.map = map;
		
	}
	
	public final void onVisibilityChanged(boolean visible) { }
	
	public final void onZoom(boolean zoomIn) {
		
		// Any OutOfMemoryError or exception thrown while zooming or posting is caught and ignored,
		// so it never propagates out of the zoom callback.
		try {
		
			System.gc();
			
			if (zoomIn) {
				
				map.mapController.zoomIn();
				
				if (MapLocation.hasPeople) {
					
					new Handler().post(new MapRedrawTask(this));
					
				}
				
			} else {
				
				map.mapController.zoomOut();
				
				if (MapLocation.hasPeople) {
					
					new Handler().post(new MapRedrawTask(this));
					
				}
				
			}
			
		} catch (OutOfMemoryError e) {
			
			// Memory error, do nothing
			
		} catch (Exception e) {
			
			// Unreported exception, ignore
			
		}
		
	}
	
}
