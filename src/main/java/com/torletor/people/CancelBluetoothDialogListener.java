/*
 * Dialog button handler that cancels its own dialog when clicked, whichever button index it
 * receives.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelBluetoothDialogListener implements
		DialogInterface.OnClickListener {

	private Bluetooth bluetooth;

	CancelBluetoothDialogListener(Bluetooth bt) {
		bluetooth = bt;
	}

	 @Override
	 public final void onClick(DialogInterface dialog, int id) {
		 dialog.cancel(); 
	 }
	
}
