/*
 * Consumes non-repeated search, camera and menu presses on a dialog. Any other key event triggers
 * System.gc() and is left unhandled by returning false.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyGcListener implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_MENU) { 
	    	if (event.getRepeatCount() == 0) {
	    		return true;
	    	}
	    }
	    System.gc();
	    return false;
	}
	
}
