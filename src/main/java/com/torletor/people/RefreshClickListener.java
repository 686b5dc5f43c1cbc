/*
 * Button handler that rebuilds the list items first, then dismisses and reshows the list dialog so
 * it shows the rebuilt items.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class RefreshClickListener implements DialogInterface.OnClickListener {

	private PopupGroupView popup;


	RefreshClickListener(final PopupGroupView popup){
		this.popup = popup;
	}


	public final void onClick(final DialogInterface dialog, final int whichButton) {

		popup.buildItems();
		popup.dialog.dismiss();
		popup.showOptions();

	}

}
