package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Opens the member dialog for a tapped person, or explains why that person cannot be opened.
 */
final class PopupItemClickListener implements DialogInterface.OnClickListener {

	private PopupGroupView popup;


	PopupItemClickListener(final PopupGroupView popup){
		this.popup = popup;
	}

	public final void onClick(final DialogInterface dialog, final int item) {

		// Headers are only skipped in paged mode; a presence of "x" always blocks opening the
		// member dialog.
		if ((popup.paged && !PopupGroupView.isHeader(item) && 
				!(((PersonEntry)(popup.pageEntries.get(item))).getPresence().equals("x"))) || 
				(!popup.paged && !((((PersonEntry)(popup.pageEntries.get(item))).getPresence().equals("x"))))) {
			popup.showMemberDialog(popup.context, ((PersonEntry)(popup.pageEntries.get(item))).getSubtitle(), 
					((PersonEntry)(popup.pageEntries.get(item))).getNickname(), 
					((PersonEntry)(popup.pageEntries.get(item))).getPresence(), popup.currentUserId, 
					((PersonEntry)(popup.pageEntries.get(item))).getUserId(), ((PersonEntry)(popup.pageEntries.get(item))).getCountry(),
					((PersonEntry)(popup.pageEntries.get(item))).getLatitude(), ((PersonEntry)(popup.pageEntries.get(item))).getLongitude(), item);

			popup.refreshList();

		} else if (((PersonEntry)(popup.pageEntries.get(item))).getPresence().equals("x")) {
			Toast.makeText(popup.context, ((PersonEntry)(popup.pageEntries.get(item))).getNickname() + " " 
					+ popup.context.getString(R.string.no_more_people), Toast.LENGTH_LONG).show();
		}

		// Tapping the current user's own row also closes the list.
		if (popup.currentUserId.equals(((PersonEntry)(popup.pageEntries.get(item))).getUserId())) {
			System.gc();
			dialog.dismiss();
		}

	}


}
