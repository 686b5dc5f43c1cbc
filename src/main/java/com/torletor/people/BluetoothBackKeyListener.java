/*
 * Dialog key handler that swallows the first press of the menu, camera or search key; other keys,
 * and repeats of those three, go to the dialog's default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BluetoothBackKeyListener implements DialogInterface.OnKeyListener {
	private Bluetooth owner;

	BluetoothBackKeyListener(Bluetooth bluetooth) {
		this.owner = bluetooth;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
}
