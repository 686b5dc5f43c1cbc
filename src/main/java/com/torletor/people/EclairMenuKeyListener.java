/*
 * Key handler for a dialog that swallows the menu, search and camera keys on their first event,
 * letting every other key fall to default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class EclairMenuKeyListener implements DialogInterface.OnKeyListener {

	private BluetoothEclair eclair;
	
	EclairMenuKeyListener(BluetoothEclair eclair) {
		this.eclair = eclair;
	}

	 @Override
	 public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 if ((keyCode == KeyEvent.KEYCODE_MENU)
					|| (keyCode == KeyEvent.KEYCODE_SEARCH)
					|| (keyCode == KeyEvent.KEYCODE_CAMERA)) {
				// Repeats of those keys are not consumed and fall through to return false.
				if (event.getRepeatCount() == 0) {
					return true;
				}
			}
			return false;
	 }
}
