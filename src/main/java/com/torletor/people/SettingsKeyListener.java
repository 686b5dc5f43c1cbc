/*
 * Key handler for a settings dialog: the first press of menu, camera or search is consumed;
 * repeats and other keys pass on.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SettingsKeyListener implements DialogInterface.OnKeyListener {

	private UserSettings settings;

	SettingsKeyListener(UserSettings settings){

		this.settings = settings;

	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return ((keyCode == KeyEvent.KEYCODE_MENU || keyCode== KeyEvent.KEYCODE_CAMERA || keyCode== KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0);
	}

}
