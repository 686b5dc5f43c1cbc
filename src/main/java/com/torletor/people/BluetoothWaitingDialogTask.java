/*
 * Shows a titleless, indeterminate progress dialog over the Bluetooth activity, stores it in the
 * static Bluetooth.progressDialog field and attaches an ExitKeyListener.
 */
package com.torletor.people;

import android.app.ProgressDialog;

final class BluetoothWaitingDialogTask implements Runnable {
    private Bluetooth bluetooth;

	public void run() {
	    Bluetooth.progressDialog = ProgressDialog.show(bluetooth, "", bluetooth.getString(R.string.bt_waiting), true);
	    Bluetooth.progressDialog.setOnKeyListener(new ExitKeyListener(this));
	}

	BluetoothWaitingDialogTask(Bluetooth aBluetooth) {
		this.bluetooth = aBluetooth;
	}
}
