/*
 * Dialog button handler that cancels the dialog on any click. Cancelling also runs the dialog's
 * cancel listener if one is set.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class BluetoothCancelListener implements android.content.DialogInterface.OnClickListener {
	private Bluetooth owner;

	BluetoothCancelListener(Bluetooth bluetooth) {
		this.owner = bluetooth;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
