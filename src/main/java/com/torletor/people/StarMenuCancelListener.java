/*
 * Button handler for the stars menu that cancels it, so any cancel listener set on that dialog
 * runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class StarMenuCancelListener implements DialogInterface.OnClickListener {

	private PeopleMenuClickListener owner;

	StarMenuCancelListener(PeopleMenuClickListener owner){

		this.owner = owner;

	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		dialog.cancel();

	}

}
