/*
 * Dialog button handler that cancels the dialog, which also dismisses it and runs any cancel
 * listener.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class SettingsDismissListener implements DialogInterface.OnClickListener {

	private UserSettings settings;


	SettingsDismissListener(final UserSettings settings) {
		this.settings = settings;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {

		dialog.cancel();

	}


}
