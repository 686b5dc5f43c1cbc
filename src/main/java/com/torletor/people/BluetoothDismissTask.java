/*
 * Runnable that closes the shared static Bluetooth progress dialog when run, doing nothing if none
 * is set.
 */
package com.torletor.people;

final class BluetoothDismissTask implements Runnable {

	private Bluetooth bluetooth;

	BluetoothDismissTask(Bluetooth bluetooth){

		this.bluetooth = bluetooth;

	}

	@Override
	public final void run() {

		if (Bluetooth.progressDialog != null){

			Bluetooth.progressDialog.dismiss();

		}

	}

}
