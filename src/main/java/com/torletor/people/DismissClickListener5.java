/*
 * Dialog button handler that only dismisses the dialog; unlike cancel(), dismiss() does not run
 * the dialog's cancel listener.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DismissClickListener5 implements DialogInterface.OnClickListener {

	private UserSettings settings;
	

	DismissClickListener5(final UserSettings settings){
		this.settings = settings;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.dismiss();
	}

}
