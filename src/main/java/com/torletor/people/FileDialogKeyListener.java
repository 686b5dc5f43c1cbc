/*
 * Key listener for the file dialog. It consumes the first press of search, camera or menu by
 * returning true; other keys and repeated presses get the default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class FileDialogKeyListener implements DialogInterface.OnKeyListener {

	private ListOptionClickListener owner;

	FileDialogKeyListener(ListOptionClickListener listoptionclicklistener) {
		owner = listoptionclicklistener;
	}

	public final boolean onKey(DialogInterface dialogifc, int i, KeyEvent keyevent) {
		if((i == KeyEvent.KEYCODE_SEARCH 
				|| i == KeyEvent.KEYCODE_CAMERA
				|| i == KeyEvent.KEYCODE_MENU) 
				&& keyevent.getRepeatCount() == 0) 
		{
			return true;
		} else {
			return false;
		}
	}
}
