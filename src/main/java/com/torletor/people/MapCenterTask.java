/*
 * Centres the owning map on myPoint and zooms in to at least level 15, never zooming out. When
 * MapLocation.hasPeople is set, it also posts a MapRedrawRunnable to run one second later.
 */
package com.torletor.people;

import android.os.Handler;

final class MapCenterTask implements Runnable {

	final LockButtonListener owner;

	MapCenterTask(LockButtonListener lockbutton) {
		owner = lockbutton;
	}
	
	public final void run() {
		owner.map.mapController.animateTo(owner.map.myPoint);	  	
    	
        // Only zoom in, never out
        if(owner.map.mapView.getZoomLevel() < 15)
        {
        	owner.map.mapController.setZoom(15);        	
        }      
        if(MapLocation.hasPeople)
        {
		  	// new Handler() binds to the calling thread's Looper, so run must execute on a thread
		  	// that has one, such as the main thread.
		  	Handler handler = new Handler();
		  	handler.postDelayed(new MapRedrawRunnable(this), 1000);
        }
	}
}
