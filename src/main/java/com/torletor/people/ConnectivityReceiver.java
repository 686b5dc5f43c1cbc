/*
 * Broadcast receiver that refreshes the map's own-location overlay when the device's online state
 * and the user's presence value disagree.
 */
package com.torletor.people;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {

	private MapLocation map;
	
	ConnectivityReceiver(MapLocation map) {
		
		this.map = map;
		
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
        // A mismatch is presence "0" while online with data allowed and the server up, or presence
        // "1" while offline with a known point not yet found.
        if ((map.isOnline() && !map.prefs.getBoolean("noData", false) && !map.prefs.getBoolean("serverDown", false) && map.me.getPresence().equals("0")) || (!map.isOnline() && map.me.getPresence().equals("1") && map.myPoint != null && !map.foundSelf)) {
    		
        	// Online state does not match presence, update my location overlay
        	
        	if (MapLocation.people == null) {
        		
        		map.updateLocation();
        		
        	}
        	
        	map.updateMyOverlay();
        	
        }
		
	}
	
}
