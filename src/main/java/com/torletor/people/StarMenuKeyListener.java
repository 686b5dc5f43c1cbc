/*
 * Key handler for the stars menu: the first press of menu, camera or search returns true and is
 * consumed; repeats and other keys pass on.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StarMenuKeyListener implements DialogInterface.OnKeyListener {

	private PeopleMenuClickListener owner;

	StarMenuKeyListener(PeopleMenuClickListener owner){

		this.owner = owner;

	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return ((keyCode == KeyEvent.KEYCODE_MENU || keyCode== KeyEvent.KEYCODE_CAMERA || keyCode== KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0);

	}

}
