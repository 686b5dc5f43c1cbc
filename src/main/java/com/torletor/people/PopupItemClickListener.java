/*
 * Handles a tap on a row of the member list, where item indexes contacts. A row whose presence is
 * "x" only shows a no-more-people toast. Otherwise an ungrouped list accepts every row, while a
 * grouped list accepts only positions for which PopupGroupView.isEven returns false; an accepted
 * row loads that member into popup, with item as the selected row, and opens the status dialog.
 * The list dialog is dismissed only when the tapped row is the current user.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

final class PopupItemClickListener implements DialogInterface.OnClickListener {

	private PopupGroupView popup;


	PopupItemClickListener(final PopupGroupView popup){
		this.popup = popup;
	}

	public final void onClick(final DialogInterface dialog, final int item) {

		if ((popup.grouped && !PopupGroupView.isEven(item) && 
				!(popup.contacts.get(item).getPresence().equals("x"))) || 
				(!popup.grouped && !((popup.contacts.get(item).getPresence().equals("x"))))) {
			popup.configure(popup.context, popup.contacts.get(item).getSubtitle(), 
					popup.contacts.get(item).getNickname(), 
					popup.contacts.get(item).getPresence(), popup.myId, 
					popup.contacts.get(item).getUserId(), popup.contacts.get(item).getCountry(),
					popup.contacts.get(item).getLatitude(), popup.contacts.get(item).getLongitude(), item);

			popup.showStatusDialog();

		} else if (popup.contacts.get(item).getPresence().equals("x")) {
			Toast.makeText(popup.context, popup.contacts.get(item).getNickname() + " " 
					+ popup.context.getString(R.string.no_more_people), Toast.LENGTH_LONG).show();
		}

		if (popup.myId.equals(popup.contacts.get(item).getUserId())) {
			System.gc();
			dialog.dismiss();
		}

	}


}
