package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of menu, camera and search in the close-account dialog; repeats and
 * other keys pass through.
 */
final class CloseAccountKeyListener implements DialogInterface.OnKeyListener {

	private UserSettings settings;


	CloseAccountKeyListener(final UserSettings settings){
		this.settings = settings;
	}

	public final boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {

		// True consumes the key; false lets the dialog handle it as usual, so back still works.
		boolean result = false;

		if (keyCode == android.view.KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA 
				|| keyCode == android.view.KeyEvent.KEYCODE_SEARCH){	            
			// Key-up events also have repeat count 0, so they are consumed as well; only held-key
			// repeats pass.
			if (event.getRepeatCount() == 0) {
				result = true;			    
			}
		}

		return result;

	}

}
