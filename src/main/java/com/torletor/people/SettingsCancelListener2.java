package com.torletor.people;

import android.content.DialogInterface;

/**
 * Cancels the settings dialog without applying changes.
 */
final class SettingsCancelListener2 implements DialogInterface.OnClickListener {

	private UserSettings settings;
	

	SettingsCancelListener2(final UserSettings settings){
		this.settings = settings;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {

		dialog.cancel();

	}
}
