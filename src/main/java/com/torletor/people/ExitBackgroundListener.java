package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * The exit dialog's "background" button: it only closes the dialog, and the activity keeps
 * running.
 */
final class ExitBackgroundListener implements View.OnClickListener {

	private AlertDialog dialog;

	/**
	 * Only the dialog is stored; the activity argument is not kept.
	 */
	ExitBackgroundListener(Activity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
