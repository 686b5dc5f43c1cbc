/*
 * Dialog button handler that cancels the dialog it was clicked in, whichever button was pressed.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelClickListener3 implements DialogInterface.OnClickListener {
    private MyStarsClickListener owner;

	public void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
	}

	CancelClickListener3(MyStarsClickListener starsListener) {
		this.owner = starsListener;
	}
}
