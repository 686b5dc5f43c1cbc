/*
 * Key handler for a stars dialog. It returns true for search, camera and menu events whose repeat
 * count is zero, so those keys are swallowed. Repeats and all other keys, back included, reach the
 * dialog's default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissKeyListener3 implements DialogInterface.OnKeyListener {
    private MyStarsClickListener owner;

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode ==  KeyEvent.KEYCODE_SEARCH) || (keyCode ==  KeyEvent.KEYCODE_CAMERA)  || (keyCode ==  KeyEvent.KEYCODE_MENU)) {
	    	if (event.getRepeatCount() == 0) {
	            return true;
	          }
	    }
		return false;
	}

	DismissKeyListener3(MyStarsClickListener starsListener) {
		this.owner = starsListener;
	}
}
