/*
 * On any button click, asks the runtime to collect garbage and cancels the dialog, so a cancel
 * listener on it, if set, also runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class PeopleDialogCancelListener implements DialogInterface.OnClickListener {
	private ClusterOverlay owner;

	PeopleDialogCancelListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	public final void onClick(DialogInterface dialog, int which) {
		System.gc();
		dialog.cancel();
	}
}
