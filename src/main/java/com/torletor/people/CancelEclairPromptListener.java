/*
 * Click handler that cancels its prompt dialog on any button press, without looking at the id.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelEclairPromptListener implements
		DialogInterface.OnClickListener {

	private BluetoothEclair eclair;

	CancelEclairPromptListener(BluetoothEclair eclair) {
		this.eclair = eclair;
	}

	 @Override
	 public final void onClick(DialogInterface dialog, int id) {
		 dialog.cancel(); 
	 }
	
}
