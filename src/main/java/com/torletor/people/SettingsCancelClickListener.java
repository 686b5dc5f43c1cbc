/*
 * Button handler for a settings dialog that cancels it, so any cancel listener set on that dialog
 * runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class SettingsCancelClickListener implements DialogInterface.OnClickListener {

	private UserSettings settings;

	SettingsCancelClickListener(UserSettings settings){

		this.settings = settings;

	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		dialog.cancel();

    }
	
}
