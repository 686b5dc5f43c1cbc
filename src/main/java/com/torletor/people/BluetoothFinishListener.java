/*
 * Ignores both the dialog and the clicked button index: any click it receives calls finish() on
 * the owning Bluetooth activity.
 */
package com.torletor.people;

import android.content.DialogInterface;

/**
 * Finishes the Bluetooth activity
 *
 */
final class BluetoothFinishListener implements android.content.DialogInterface.OnClickListener {
	private Bluetooth owner;

	BluetoothFinishListener(Bluetooth bluetooth) {
		this.owner = bluetooth;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}
}
