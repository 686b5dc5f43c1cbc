/*
 * Key listener for a BluetoothEclair dialog. Returning true consumes the first press of search,
 * camera or menu; other keys and repeated presses get the default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BluetoothKeyListener implements DialogInterface.OnKeyListener {

	private BluetoothEclair eclair;

	BluetoothKeyListener(BluetoothEclair bluetoothEclair) {
		eclair = bluetoothEclair;
	}

	public final boolean onKey(DialogInterface dialogifc, int i, KeyEvent keyevent) {
		if((i == KeyEvent.KEYCODE_SEARCH 
				|| i == KeyEvent.KEYCODE_CAMERA
				|| i == KeyEvent.KEYCODE_MENU) 
				&& keyevent.getRepeatCount() == 0) 
		{
			return true;
		} else {
			return false;
		}
	}
}
