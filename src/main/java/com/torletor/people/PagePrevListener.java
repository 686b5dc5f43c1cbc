package com.torletor.people;

import android.content.DialogInterface;

final class PagePrevListener implements DialogInterface.OnClickListener {
	private ClusterOverlay owner;

	PagePrevListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// pageEnd is recomputed from pageStart, so a page that was clamped short gets back its
		// full 10. For example, 20–25 becomes 10–20.
		owner.pageStart = owner.pageStart - 10;
		owner.pageEnd = owner.pageStart + 10;
		if ((owner.allPeople.size() - owner.pageEnd) < 0) owner.pageEnd = owner.allPeople.size();
		owner.buildPage();
		owner.peopleDialog.dismiss();
		owner.showPeopleDialog();
	}
}
