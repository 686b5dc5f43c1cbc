/*
 * Key handler that consumes the first press of the search and camera keys on a dialog; menu, back
 * and repeated presses are left to default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitKeyListener implements DialogInterface.OnKeyListener {

	private BluetoothWaitingDialogTask dialog;
	
	ExitKeyListener(BluetoothWaitingDialogTask dialog){
		
		this.dialog = dialog;
		
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode== KeyEvent.KEYCODE_CAMERA) && event.getRepeatCount() == 0);

	}

}
