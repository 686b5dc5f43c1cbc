/*
 * Runnable that shows an indeterminate progress dialog with the bt_waiting text over the
 * BluetoothEclair activity. It stores the dialog in the static progressDialog, which
 * DismissDialogTask closes, and attaches a SearchBackKeyListener.
 */
package com.torletor.people;

import android.app.ProgressDialog;

final class ShowWaitingDialogTask implements Runnable {

	private BluetoothEclair eclair;

	ShowWaitingDialogTask(BluetoothEclair bluetootheclair) {
		eclair = bluetootheclair;
	}

	public final void run() 
	{
		BluetoothEclair.progressDialog = ProgressDialog.show(eclair, "", eclair.getString(R.string.bt_waiting), true);
    	BluetoothEclair.progressDialog.setOnKeyListener(new SearchBackKeyListener(this));		
	}
}
