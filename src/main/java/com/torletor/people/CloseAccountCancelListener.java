package com.torletor.people;

import android.content.DialogInterface;

/**
 * No button of the close-account dialog: cancels it and keeps the account.
 */
final class CloseAccountCancelListener implements DialogInterface.OnClickListener {

	private UserSettings settings;
	

	CloseAccountCancelListener(final UserSettings settings){
		this.settings = settings;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {

		// Unlike dismiss, cancel also fires the dialog's cancel listener if one is set.
		dialog.cancel();

	}
}
