/*
 * Button handler that rebuilds the owner's member list through populateMembers with offset and
 * limit unchanged. It then closes the current dialog and opens the menu again.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class PeopleRefreshListener implements DialogInterface.OnClickListener {
	private ClusterOverlay owner;

	PeopleRefreshListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.populateMembers();
		owner.dialog.dismiss();
		owner.showMenu();
	}
}
