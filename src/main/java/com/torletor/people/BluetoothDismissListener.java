/*
 * Cancels the dialog on any button click, rather than only dismissing it, so a cancel listener set
 * on that dialog also runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class BluetoothDismissListener implements android.content.DialogInterface.OnClickListener {
	private Bluetooth owner;

	BluetoothDismissListener(Bluetooth bluetooth) {
		this.owner = bluetooth;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
