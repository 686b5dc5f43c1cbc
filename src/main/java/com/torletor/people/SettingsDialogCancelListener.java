/*
 * Button handler that cancels its settings dialog, so any cancel listener set on that dialog runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class SettingsDialogCancelListener implements DialogInterface.OnClickListener {

	private UserSettings settings;

	SettingsDialogCancelListener(UserSettings settings){

		this.settings = settings;

	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		dialog.cancel();

	}

}
