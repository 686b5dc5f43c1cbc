/*
 * Dialog key handler that returns true for the first press of menu, camera or search, consuming
 * it; for every other key event, repeats included, it calls System.gc() and returns false so the
 * dialog handles it normally.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PopupKeyListener implements DialogInterface.OnKeyListener {

	private PopupGroupView popup;


	PopupKeyListener(final PopupGroupView popup){
		this.popup = popup;
	}

	public final boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {

		boolean result = false;

		if ((keyCode == android.view.KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA 
				|| keyCode == KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0) {	            
			result = true;
		} else {
			System.gc();
		}

		return result;

	}

}
