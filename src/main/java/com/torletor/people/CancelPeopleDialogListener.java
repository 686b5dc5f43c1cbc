/*
 * Dialog click handler for the people screen that cancels the dialog, ignoring which button was
 * pressed.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelPeopleDialogListener implements
		DialogInterface.OnClickListener {

	private TopStarsClickListener screen;

	CancelPeopleDialogListener(TopStarsClickListener screen) {
		this.screen = screen;
	}

	 @Override
	 public final void onClick(DialogInterface dialog, int id) {
		 dialog.cancel(); 
	 }
	
}
