/*
 * Dialog key handler: the first press of menu, camera or search is consumed and ignored. Any other
 * key, or a repeated press, returns false and gets the dialog's default behavior.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BluetoothExitKeyListener implements DialogInterface.OnKeyListener {
	private Bluetooth owner;

	BluetoothExitKeyListener(Bluetooth bluetooth) {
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
