package com.torletor.people;

import android.os.Handler;
import android.view.View;

final class LockButtonListener implements View.OnClickListener {
	
    final MapLocation map;
    
    LockButtonListener(MapLocation map) {
        
        this.map = map;
    
    }

	public final void onClick(View v) {
		
		// The button stays disabled for 1 s to stop repeated taps; EnableLockButtonTask turns it
		// back on.
		MapLocation.lockButton.setEnabled(false);
		
		// Without an own point and overlay, a tap only toggles the button off and on again.
		if (map.myPoint != null && map.selfOverlay != null) {
			
	    	if (MapLocation.locked) {
	    		
	    		// Switch button state
	    		MapLocation.lockButton.setImageResource(R.drawable.lock_off);
	        	MapLocation.locked = false;
	        	
	    	} else {
	    		
	    		// Deselect active popup if any
	    		map.hideBalloons();
	    		
	    		// Switch button state
	    		MapLocation.lockButton.setImageResource(R.drawable.lock_on);
	        	MapLocation.locked = true;
	        	// Recenters after a 1 s delay, once the balloons are hidden.
	        	new Handler().postDelayed(new MapCenterTask(this), 1000);
	        	
	    	}
	    	
		}
    	
		new Handler().postDelayed(new EnableLockButtonTask(this), 1000);
		
	}
	
}
