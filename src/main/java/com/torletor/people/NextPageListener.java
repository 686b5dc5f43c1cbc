package com.torletor.people;

import android.content.DialogInterface;

/**
 * Moves the popup forward one page of 10, clamping the end to the item count.
 */
final class NextPageListener implements DialogInterface.OnClickListener {

	private PopupGroupView popup;


	NextPageListener(final PopupGroupView popup) {
		this.popup = popup;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {
		popup.pageStart = popup.pageStart + 10;
		popup.pageEnd = popup.pageEnd + 10;
		// E.g. 23 items, start 20: end becomes 30, then is clamped to 23.
		if ((popup.items.size() - popup.pageEnd) < 0) {
			popup.pageEnd = popup.items.size();
		}

		popup.rebuildPage();
		popup.dialog.dismiss();
		popup.show();

	}

}
