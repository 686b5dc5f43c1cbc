/*
 * Dialog handler that calls disableDiscoverable on its Bluetooth screen for whichever button fires
 * it.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DiscoverableConfirmListener implements
DialogInterface.OnClickListener {
	private Bluetooth bluetooth;
	
	DiscoverableConfirmListener(
			Bluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	public final void onClick(DialogInterface dialog, int which) {
		bluetooth.disableDiscoverable();
	}
}
