/*
 * Button handler that cancels its settings dialog, so any cancel listener set on that dialog runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class SettingsCancelListener implements DialogInterface.OnClickListener {

	private UserSettings settings;

	SettingsCancelListener(UserSettings settings){

		this.settings = settings;

	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		dialog.cancel();

    }
	
}
