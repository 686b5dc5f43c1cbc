/*
 * Dialog key handler that consumes the first event of the menu, search and camera keys and lets
 * all other keys through.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class GarbageCollectKeyListener implements DialogInterface.OnKeyListener {
	
	private PeopleActionListener actionListener;
	
	GarbageCollectKeyListener (PeopleActionListener h) {
		actionListener = h;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						|| (keyCode == KeyEvent.KEYCODE_SEARCH)
						|| (keyCode == KeyEvent.KEYCODE_CAMERA)) {
					if (event.getRepeatCount() == 0) {
						return true;
					}
				}
				// Reached for every other key and for repeats of those three keys, so a collection
				// is requested on each such event.
				System.gc();
		return false;
	}

}
