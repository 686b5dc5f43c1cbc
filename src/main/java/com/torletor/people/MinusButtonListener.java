/*
 * Click handler that zooms out to a whole-world view centred on latitude and longitude 0 and
 * reports how many people are loaded. It disables the minus button. When no saved coordinates
 * exist and no provider is enabled, it shows the location warning instead. Otherwise it unlocks
 * the map and resets the lock icon. The button is re-enabled after one second.
 */
package com.torletor.people;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

final class MinusButtonListener implements View.OnClickListener {
	
	final MapLocation map;
	
	MinusButtonListener(MapLocation map) {
		
		this.map = map;
		
	}

	public final void onClick(View v) {
		
		map.minusButton.setEnabled(false);
    	
    	if (map.prefs.getInt("latitude", 0) == 0 && map.prefs.getInt("longitude", 0) == 0 && !map.networkEnabled && !map.gpsEnabled) {
        	
			// Location provider is not enabled, display warning
			map.overlays.clear();
			map.selfOverlay = null;
			map.mapView.invalidate();
			map.showWarningDialog(MapLocation.context, R.string.enable_location);
			new Handler().postDelayed(new EnableMinusAfterWarningTask(this), 1000);

        } else if (MapLocation.hasPeople) {
    		
    		// Switch button state
    		MapLocation.lockButton.setImageResource(R.drawable.lock_off);
    		MapLocation.locked = false;
    		
    		GeoPoint point = new GeoPoint(0,0);
    		map.mapController.setCenter(point);
    		
    		// Zoom level depends on the screen width
    		if (map.metrics.widthPixels >= 1200) {
    			
    			map.mapController.setZoom(3);
    			
    		} else if (map.metrics.widthPixels >= 480) {
        		
            	map.mapController.setZoom(2);
            	
            } else {
            	
            	map.mapController.setZoom(1);
            	
            }
    		
            // Posting puts the redraw on the handler's queue, so it runs after this click handler
            // has set the new center and zoom and returned.
            new Handler().post(new RedrawWorldViewTask(this));
            
            // An empty list shows no toast, one person uses the singular string and more than one
            // uses the plural.
            if (MapLocation.people.size() == 1) {
				
				Toast.makeText(MapLocation.context, MapLocation.people.size() + " " + map.getString(R.string.people_one_found), Toast.LENGTH_LONG).show();
				
			} else if (MapLocation.people.size() > 1) {
				
				Toast.makeText(MapLocation.context, MapLocation.people.size() + " " + map.getString(R.string.people_found), Toast.LENGTH_LONG).show();
				
			}
    		
    	} else {
    		
    		Toast.makeText(MapLocation.context, R.string.no_people_found, Toast.LENGTH_SHORT).show();
    		
    	}
            			    	
		new Handler().postDelayed(new EnableMinusButtonTask(this), 1000);
		    	
	}
	
}
