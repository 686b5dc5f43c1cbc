/*
 * Click handler for a dialog that cancels the dialog whenever any of its buttons is pressed.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelEclairDialogListener implements
		DialogInterface.OnClickListener {

	private BluetoothEclair eclair;

	CancelEclairDialogListener(BluetoothEclair eclair) {
		this.eclair = eclair;
	}

	 @Override
	 public final void onClick(DialogInterface dialog, int id) {
		 // Cancelling rather than dismissing means any cancel listener set on the dialog also
		 // runs.
		 dialog.cancel(); 
	 }
	
}
