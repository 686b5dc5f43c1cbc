/*
 * Handles a tap on an entry of the owner's shown member list. A member whose presence is not "x"
 * is passed to configure and gets a presence dialog. In two-column layout this happens only for
 * items where ClusterOverlay.isEven returns false, so other items there do nothing. An "x" member
 * gets a toast with its nickname instead. The list dialog is dismissed only when the tapped member
 * is the current user.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

final class PersonSelectListener implements DialogInterface.OnClickListener {
	private ClusterOverlay owner;

	PersonSelectListener(ClusterOverlay clusterOverlay) {
		this.owner = clusterOverlay;
	}

	public final void onClick(DialogInterface dialog, int item) {
		if ((owner.twoColumn && ClusterOverlay.isEven(item) == false &&
				!owner.shownMembers.get(item).
				getPresence().equals("x"))
				|| (!owner.twoColumn && 
				!owner.shownMembers.get(item).getPresence().equals("x"))) {
			owner.configure(owner.context, owner.shownMembers.get(item).getSubtitle(), owner.shownMembers.get(item).getNickname(), owner.shownMembers.get(item).getPresence(), owner.currentUserId, owner.shownMembers.get(item).getUserId(), owner.shownMembers.get(item).getCountry(), item);
			owner.showPresenceDialog();
		}
		else if(owner.shownMembers.get(item).getPresence().equals("x")){
			Toast.makeText(owner.context, new StringBuilder().append(owner.shownMembers.get(item).getNickname()).append(" ").append(owner.context.getString(R.string.no_more_people)).toString(), Toast.LENGTH_LONG).show();
		}
		if (owner.currentUserId.equals(owner.shownMembers.get(item).getUserId())) {
			System.gc();
			dialog.dismiss();
		}
	}
}
