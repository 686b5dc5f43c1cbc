/*
 * Dialog key handler for the people screen that consumes the first menu, search or camera key
 * event and passes other keys on.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MenuKeyDismissListener implements DialogInterface.OnKeyListener {

	private TopStarsClickListener screen;

	MenuKeyDismissListener(TopStarsClickListener screen) {
		this.screen = screen;
	}

	 @Override
	 public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		 if ((keyCode == KeyEvent.KEYCODE_MENU)
					|| (keyCode == KeyEvent.KEYCODE_SEARCH)
					|| (keyCode == KeyEvent.KEYCODE_CAMERA)) {
				// Auto-repeated events of those keys return false and reach default handling.
				if (event.getRepeatCount() == 0) {
				 return true;
				}
			}
		 return false;
	 }
}
