/*
 * Key handler for the owner's dialogs: the first press of menu, camera or search is consumed. Any
 * other key, or a repeat, requests garbage collection and falls through to the dialog's default
 * handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PeopleBackKeyListener implements DialogInterface.OnKeyListener {
	private ClusterOverlay owner;

	PeopleBackKeyListener(ClusterOverlay clusterOverlay) {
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
