/*
 * Key handler for a map dialog that swallows the initial menu, search or camera key event and
 * passes all other keys on.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MapSearchKeyListener implements DialogInterface.OnKeyListener {

	private MapLocation mapLocation;

	MapSearchKeyListener(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	 @Override
	 public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 if ((keyCode == KeyEvent.KEYCODE_MENU)
					|| (keyCode == KeyEvent.KEYCODE_SEARCH)
					|| (keyCode == KeyEvent.KEYCODE_CAMERA)) {
				// Repeat count 0 marks the first event of a press; later repeats are not consumed.
				if (event.getRepeatCount() == 0) {
					return true;
				}
			}
			return false;
	 }
}
