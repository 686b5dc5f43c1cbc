package com.torletor.people;

import android.content.DialogInterface;

final class PageNextListener implements DialogInterface.OnClickListener {
	private ClusterOverlay owner;

	PageNextListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Moves forward one page of 10, and limit is clamped to the list size. For example, with
		// 25 people, 20–30 becomes 20–25.
		owner.offset = owner.offset + 10;
		owner.limit = owner.limit + 10;
		if ((owner.members.size() - owner.limit) < 0) owner.limit = owner.members.size();
		// The page is rebuilt before the dialog is shown again with the new items.
		owner.populateMembers();
		owner.dialog.dismiss();
		owner.showMenu();
	}
}
