/*
 * Dialog button handler that requests a garbage collection and then cancels the dialog, running
 * its cancel listener if one is set.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class PeopleCancelListener implements DialogInterface.OnClickListener {
	private ClusterOverlay owner;

	PeopleCancelListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	public final void onClick(DialogInterface dialog, int which) {
		System.gc();
		dialog.cancel();
	}
}
