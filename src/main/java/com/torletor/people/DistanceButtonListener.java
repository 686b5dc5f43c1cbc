/*
 * Click handler that lists people sorted by their distance from a chosen origin. It disables the
 * distance button and checks for a location source. With no saved coordinates and no provider
 * enabled, it shows a location warning. Otherwise it computes each person's distance, sorts the
 * shared people list and opens it in a popup. The button is re-enabled after one second.
 */
package com.torletor.people;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.util.Collections;

final class DistanceButtonListener implements View.OnClickListener {
	
	final MapLocation map;
	
	DistanceButtonListener(MapLocation map) {
		
		this.map = map;
		
	}

	public final void onClick(View v) {
		
		map.distanceButton.setEnabled(false);
    	
    	// A zero pair of saved coordinates counts as no saved location, so the warning appears
    	// only when neither provider is enabled either.
    	if (map.prefs.getInt("latitude", 0) == 0 && map.prefs.getInt("longitude", 0) == 0 && !map.networkEnabled && !map.gpsEnabled) {
        	
			// Location provider is not enabled, show warning dialog
			map.overlays.clear();
			map.selfOverlay = null;
			map.mapView.invalidate();
			map.showWarningDialog(MapLocation.context, R.string.enable_location);
			new Handler().postDelayed(new EnableScanButtonTask(this), 1000);

        } else {
			
			// Compute distances from the chosen location and show the sorted list
			if (MapLocation.people != null && MapLocation.people.size() > 0) {
				
				Float x1 = new Float(0);
				Float y1 = new Float(0);
				
				// The origin is the user's own position when locked or when no member position is
				// saved; otherwise the saved integers are divided by 1E6, e.g. 48856600 gives
				// 48.8566.
				if (MapLocation.locked || (map.prefs.getInt("memberLatitude", 0) == 0 && map.prefs.getInt("memberLongitude", 0) == 0)) {
					
					x1 = new Float(map.me.getLatitude());
	    			y1 = new Float(map.me.getLongitude());
					
				} else {
				
					x1 = new Float(map.prefs.getInt("memberLatitude", 0)/1E6);
					y1 = new Float(map.prefs.getInt("memberLongitude", 0)/1E6);
				
				}
				
				for (int i=0; i < MapLocation.people.size(); i++) {
					
					Float x2 = new Float(MapLocation.people.get(i).getLatitude());
					Float y2 = new Float(MapLocation.people.get(i).getLongitude());
					
					if (Float.compare(x1, x2) == 0 && Float.compare(y1, y2) == 0) {
						
						MapLocation.people.get(i).setDistance(0);
						
					} else {
    			
		    			double distance = MapLocation.distance(x1, y1, x2, y2);
		    			// The cast applies before the integer division, e.g. a distance of 12345.6
		    			// becomes 12345, then 123.
		    			MapLocation.people.get(i).setDistance((int)distance / 100);
    					
					}
		    			
				}
				
				// The sort uses PersonEntry's natural ordering, and the popup title then takes the
				// city and state of whichever entry sorts first.
				Collections.sort(MapLocation.people);
				
				String title = MapLocation.people.get(0).getCity() + ", " + MapLocation.people.get(0).getState();
				new PopupGroupView(MapLocation.context, MapLocation.people, title, null).showOptions();
				
			} else {
				
				Toast.makeText(MapLocation.context, R.string.no_people_found, Toast.LENGTH_SHORT).show();
				
			}
    	
        }
    	
    	new Handler().postDelayed(new EnableDistanceButtonTask(this), 1000);
    	
	}
	
}
