/*
 * Key handler for dialogs opened from the Bluetooth screen. It consumes only the first press of
 * the search, camera or menu key. Other keys and held-key repeats pass through to default
 * handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissKeyListener implements DialogInterface.OnKeyListener {
	
	private Bluetooth activity;
	
	DismissKeyListener(Bluetooth existing) {
		
		activity = existing;
		
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_MENU) { 
	    	if (event.getRepeatCount() == 0) {
	    		return true;
	    	}
	    }
	    return false;
	}
}
