package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

final class PersonSelectListener implements DialogInterface.OnClickListener {
	private ClusterOverlay owner;

	PersonSelectListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	public final void onClick(DialogInterface dialog, int item) {
		// A person can be opened only if their presence is not "x". When the filter is on, the
		// item must also pass isFiltered.
		if ((owner.filterEnabled && ClusterOverlay.isFiltered(item) == false &&
				!owner.pagePeople.get(item).
				getPresence().equals("x"))
				|| (!owner.filterEnabled && 
				!owner.pagePeople.get(item).getPresence().equals("x"))) {
			owner.openPerson(owner.context, owner.pagePeople.get(item).getSubtitle(), owner.pagePeople.get(item).getNickname(), owner.pagePeople.get(item).getPresence(), owner.currentUserId, owner.pagePeople.get(item).getUserId(), owner.pagePeople.get(item).getCountry(), item);
			owner.afterSelection();
		}
		else if(owner.pagePeople.get(item).getPresence().equals("x")){
			Toast.makeText(owner.context, new StringBuilder().append(owner.pagePeople.get(item).getNickname()).append(" ").append(owner.context.getString(R.string.no_more_people)).toString(), Toast.LENGTH_LONG).show();
		}
		// The dialog is dismissed here only when the chosen entry is the current user.
		if (owner.currentUserId.equals(owner.pagePeople.get(item).getUserId())) {
			System.gc();
			dialog.dismiss();
		}
	}
}
