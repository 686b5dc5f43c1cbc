/*
 * Dialog key handler that consumes the first press of the search, camera or menu key, so the
 * dialog ignores those presses.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CancelKeyListener implements DialogInterface.OnKeyListener {
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_MENU) { 
	    	// Held-key repeats of those keys, and all other keys, return false and get default
	    	// handling.
	    	if (event.getRepeatCount() == 0) {
	    		return true;
	    	}
	    }
	    return false;
	}

}
