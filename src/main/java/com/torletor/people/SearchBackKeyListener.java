/*
 * Key handler for the waiting dialog. Search and camera key events with a zero repeat count are
 * swallowed. Menu, back, other keys and repeated events get the dialog's default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchBackKeyListener implements DialogInterface.OnKeyListener {
    private ShowWaitingDialogTask owner;

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    if ((keyCode ==  KeyEvent.KEYCODE_SEARCH) || (keyCode ==  KeyEvent.KEYCODE_CAMERA)) {
	    	if (event.getRepeatCount() == 0) {
	            return true;
	          }
	    }
		return false;
	}

	SearchBackKeyListener(ShowWaitingDialogTask showWaitingDialogTask) {
		this.owner = showWaitingDialogTask;
	}
}
