/*
 * Dialog button handler that opens the Login activity, finishes the current settings screen and
 * then cancels the dialog.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.content.Intent;

final class LoginRedirectListener implements DialogInterface.OnClickListener {

	private UserSettings settings;

	LoginRedirectListener(UserSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// The intent is built from the settings screen's context field and names the Login
		// activity class directly.
		Intent myIntent = new Intent(settings.context,
				com.torletor.people.Login.class);
		settings.startActivity(myIntent);
		settings.finish();
		dialog.cancel();
	}
}
