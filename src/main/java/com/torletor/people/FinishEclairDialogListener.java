/*
 * Dialog button handler that closes the BluetoothEclair activity by calling finish on it, for any
 * clicked button.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class FinishEclairDialogListener implements
		DialogInterface.OnClickListener {

	private BluetoothEclair eclair;

	FinishEclairDialogListener(BluetoothEclair eclair) {
		this.eclair = eclair;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		eclair.finish();
	}
	
}
