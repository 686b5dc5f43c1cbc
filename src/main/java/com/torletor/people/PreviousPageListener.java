/*
 * Steps the member list back by ten rows: offset drops by 10 and pageSize becomes offset + 10,
 * capped at people.size(), before the items are rebuilt and the dialog is reshown.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class PreviousPageListener implements DialogInterface.OnClickListener {

	private PopupGroupView popup;


	PreviousPageListener(final PopupGroupView popup) {
		this.popup = popup;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {
		popup.offset = popup.offset - 10;
		popup.pageSize = popup.offset + 10;
		// Example: offset 20 becomes 10 and pageSize 20; with 15 people the cap lowers pageSize to
		// 15.
		if ((popup.people.size() - popup.pageSize) < 0) {
			popup.pageSize = popup.people.size();
		}

		popup.buildItems();
		popup.dialog.dismiss();
		popup.showOptions();

	}

}
