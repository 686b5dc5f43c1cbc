/*
 * Button handler for a profile dialog that cancels it, so any cancel listener set on that dialog
 * runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class ProfileCancelListener implements DialogInterface.OnClickListener {

	private ComposeHolder host;

	ProfileCancelListener(ComposeHolder act){

		host = act;

	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		dialog.cancel();

	}

}
