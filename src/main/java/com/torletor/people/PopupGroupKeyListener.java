/*
 * Dialog key handler: the first press of menu, camera or search is consumed by returning true; any
 * other event, repeats included, calls System.gc() and returns false so default handling such as
 * back still applies.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PopupGroupKeyListener implements DialogInterface.OnKeyListener {

	private PopupGroupView popup;


	PopupGroupKeyListener(final PopupGroupView popup){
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
