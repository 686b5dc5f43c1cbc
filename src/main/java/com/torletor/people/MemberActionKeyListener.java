/*
 * Key handler for the member action dialog: the first press of menu, camera or search returns true
 * so the dialog consumes it; repeats and other keys pass through.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MemberActionKeyListener implements DialogInterface.OnKeyListener {

	private MemberOverlay host;
	
	MemberActionKeyListener(MemberOverlay host){
		
		this.host = host;
		
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return ((keyCode == KeyEvent.KEYCODE_MENU || keyCode== KeyEvent.KEYCODE_CAMERA || keyCode== KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0);

	}
	
}
