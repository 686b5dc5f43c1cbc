/*
 * Dialog button handler that passes any click to the BluetoothEclair activity's onDiscoverableOff,
 * whichever button it was.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DiscoverableOffClickListener implements DialogInterface.OnClickListener {

	private BluetoothEclair eclair;

	DiscoverableOffClickListener(BluetoothEclair bluetoothEclair) {
		eclair = bluetoothEclair;
	}

	public final void onClick(DialogInterface dialogifc, int i) {
		eclair.onDiscoverableOff();
	}
}
