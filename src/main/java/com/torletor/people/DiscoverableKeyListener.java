/*
 * Key handler for a Bluetooth dialog. Search, camera and menu key events with a zero repeat count
 * are consumed so the dialog ignores them. Repeated events and every other key, back included, get
 * default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DiscoverableKeyListener implements DialogInterface.OnKeyListener {
    private Bluetooth bluetooth;

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode ==  KeyEvent.KEYCODE_SEARCH) || (keyCode ==  KeyEvent.KEYCODE_CAMERA)  || (keyCode ==  KeyEvent.KEYCODE_MENU)) {
	    	if (event.getRepeatCount() == 0) {
	            return true;
	          }
	    }
		return false;
	}

	DiscoverableKeyListener(Bluetooth aBluetooth) {
		this.bluetooth = aBluetooth;
	}
}
