/*
 * Runnable that dismisses BluetoothEclair's static progress dialog. If no dialog has been created
 * yet, it does nothing.
 */
package com.torletor.people;

final class DismissDialogTask implements Runnable {

	private BluetoothEclair eclair;

	DismissDialogTask(BluetoothEclair bluetootheclair) {
		eclair = bluetootheclair;
	}

	public final void run() {
		if(BluetoothEclair.progressDialog != null)
			BluetoothEclair.progressDialog.dismiss();
	}
}
