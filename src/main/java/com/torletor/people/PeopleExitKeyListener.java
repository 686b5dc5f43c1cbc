/*
 * Dialog key handler that swallows the first press of the menu, camera or search key. For every
 * other key, and for repeats, it requests a garbage collection and returns false so the dialog
 * handles the key as usual.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PeopleExitKeyListener implements DialogInterface.OnKeyListener {
	private ClusterOverlay owner;

	PeopleExitKeyListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0) {
			return true;
		}
		else {
			System.gc();
			return false;
		}
	}

}
