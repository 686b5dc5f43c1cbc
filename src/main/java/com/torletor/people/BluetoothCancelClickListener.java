package com.torletor.people;

import android.content.DialogInterface;

/**
 * Dialog button that turns discoverable mode off.
 */
final class BluetoothCancelClickListener implements DialogInterface.OnClickListener {

	private BluetoothEclair eclair;

	BluetoothCancelClickListener(BluetoothEclair bluetoothEclair) {
		eclair = bluetoothEclair;
	}

	public final void onClick(DialogInterface dialogifc, int i) {
		// Which button was pressed does not matter.
		eclair.onDiscoverableOff();
	}
}
