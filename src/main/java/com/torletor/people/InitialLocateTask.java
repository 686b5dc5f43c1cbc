/*
 * Runnable that shows a long please-wait toast through the map's shared static context when run.
 */
package com.torletor.people;

import android.widget.Toast;

final class InitialLocateTask implements Runnable {
	
    private MapLocation map;
	
	InitialLocateTask(MapLocation map) {
		
	    this.map = map;
	    
	}
	
	public final void run() {
		
		Toast.makeText(MapLocation.context, R.string.please_wait, Toast.LENGTH_LONG).show();
		
	}
	
}
