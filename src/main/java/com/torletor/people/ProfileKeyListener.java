/*
 * Key handler for a profile dialog: first presses of menu, camera or search return true and are
 * consumed; everything else goes to default handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProfileKeyListener implements DialogInterface.OnKeyListener {

	private ComposeHolder host;

	ProfileKeyListener(ComposeHolder act){

		host = act;

	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return ((keyCode == KeyEvent.KEYCODE_MENU || keyCode== KeyEvent.KEYCODE_CAMERA || keyCode== KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0);

	}

}
