package com.torletor.people;

import android.content.DialogInterface;

final class PagePrevListener implements DialogInterface.OnClickListener {
	private ClusterOverlay owner;

	PagePrevListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// limit is recomputed from offset, so a page that was clamped short gets back its
		// full 10. For example, 20–25 becomes 10–20.
		owner.offset = owner.offset - 10;
		owner.limit = owner.offset + 10;
		if ((owner.members.size() - owner.limit) < 0) owner.limit = owner.members.size();
		owner.populateMembers();
		owner.dialog.dismiss();
		owner.showMenu();
	}
}
