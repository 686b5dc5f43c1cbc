/*
 * Key handler that makes a dialog consume the first press of the menu, camera and search keys by
 * returning true; repeats and other keys pass on.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {

	DialogKeyListener(){

	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return ((keyCode == KeyEvent.KEYCODE_MENU || keyCode== KeyEvent.KEYCODE_CAMERA || keyCode== KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0);

	}

}
