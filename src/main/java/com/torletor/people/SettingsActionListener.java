package com.torletor.people;

import android.content.DialogInterface;

/**
 * Confirm button of the settings dialog; applies the current choices.
 */
final class SettingsActionListener implements DialogInterface.OnClickListener {

	private UserSettings settings;


	SettingsActionListener(final UserSettings settings){
		this.settings = settings;
	}


	public final void onClick(final DialogInterface dialog, final int whichButton) {
		settings.closeAccount();
	}

}
