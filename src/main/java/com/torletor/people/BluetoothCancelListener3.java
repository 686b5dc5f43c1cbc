/*
 * Dialog button handler that cancels its dialog on any click, whatever button index it receives.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class BluetoothCancelListener3 implements DialogInterface.OnClickListener {

	private Bluetooth activity;

	BluetoothCancelListener3(Bluetooth existing) {
		activity = existing;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {    								
		
		// cancel() rather than dismiss(), so a cancel listener set on the dialog also runs.
		dialog.cancel();
		
	}
	
}
