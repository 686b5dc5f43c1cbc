/*
 * Dialog key handler that returns true, consuming the event, only for the first press of search or
 * camera; repeats and every other key, menu included, return false and get the dialog's default
 * handling.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ImageviewKeyListener implements DialogInterface.OnKeyListener {

	private Imageview imageview;


	ImageviewKeyListener(final Imageview imageview){

		this.imageview = imageview;

	}

	public final boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {

		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA) {

			if (event.getRepeatCount() == 0) {
				result = true;			    
			}

		}

		return result;

	}

}
