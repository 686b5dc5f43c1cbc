/*
 * Checkbox listener for the map screen that saves the checked state as the "loginpass" preference
 * and commits it immediately.
 */
package com.torletor.people;

import android.widget.CompoundButton;

final class MapLoginPassCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	private MapLocation mapLocation;

	MapLoginPassCheckListener(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
		
		// Either branch commits straight away, so the stored flag always matches the checkbox
		// after each change.
		if (isChecked) {
			mapLocation.prefsEditor.putBoolean("loginpass", true);
			mapLocation.prefsEditor.commit();
		} else {
			mapLocation.prefsEditor.putBoolean("loginpass", false);
			mapLocation.prefsEditor.commit();
		}
	}	
}
