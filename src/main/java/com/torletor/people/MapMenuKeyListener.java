/*
 * Dialog key handler that consumes the first press of the menu, search and camera keys and returns
 * false for everything else.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MapMenuKeyListener implements DialogInterface.OnKeyListener {

	private MapLocation mapLocation;

	MapMenuKeyListener(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU)
				|| (keyCode == KeyEvent.KEYCODE_SEARCH)
				|| (keyCode == KeyEvent.KEYCODE_CAMERA)) {
			if (event.getRepeatCount() == 0) {
				return true;
			}
		} else {
			// Other keys return false here; repeated presses of the three keys fall through to the
			// final false.
			return false;
		}
		return false;
	}
}
