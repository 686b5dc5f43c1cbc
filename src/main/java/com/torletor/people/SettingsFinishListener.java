/*
 * Button handler that finishes the whole UserSettings activity rather than only closing the
 * dialog.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class SettingsFinishListener implements DialogInterface.OnClickListener {

	private UserSettings settings;

	SettingsFinishListener(UserSettings settings){

		this.settings = settings;

	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		settings.finish();

	}

}
