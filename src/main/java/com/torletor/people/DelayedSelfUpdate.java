/*
 * Runnable that requests garbage collection and then asks the map to show its results.
 */
package com.torletor.people;

final class DelayedSelfUpdate implements Runnable {

    private MapLocation map;
	
	DelayedSelfUpdate(MapLocation map) {
		
	    this.map = map;
	    
	}
	
	public final void run() {
		
    	System.gc();
        map.showResults();
        
	}
	
}
