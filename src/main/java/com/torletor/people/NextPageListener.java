/*
 * Moves the paged member list forward by ten rows: offset and pageSize each grow by 10, pageSize
 * is capped at people.size(), then the items are rebuilt and the dialog is shown again.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class NextPageListener implements DialogInterface.OnClickListener {

	private PopupGroupView popup;


	NextPageListener(final PopupGroupView popup) {
		this.popup = popup;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {
		popup.offset = popup.offset + 10;
		popup.pageSize = popup.pageSize + 10;
		// Example: with 25 people, offset 10 and pageSize 20 become 20 and 30, and the cap lowers
		// pageSize to 25.
		if ((popup.people.size() - popup.pageSize) < 0) {
			popup.pageSize = popup.people.size();
		}

		popup.buildItems();
		popup.dialog.dismiss();
		popup.showOptions();

	}

}
