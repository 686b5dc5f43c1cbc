package com.torletor.people;

import android.content.DialogInterface;

/**
 * Yes button of the close-account dialog; closes the account.
 */
final class CloseAccountClickListener implements DialogInterface.OnClickListener {

	private UserSettings settings;


	CloseAccountClickListener(final UserSettings settings){
		this.settings = settings;
	}


	/**
	 * The pressed button is ignored, so this listener belongs on the yes button only.
	 */
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		settings.closeAccount();
	}

}
