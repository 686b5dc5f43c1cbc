/*
 * Button handler that shows a confirmation dialog on the Bluetooth screen built from the
 * clear-position text, the current contact's title and the from-list text.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class ClearPositionListener implements DialogInterface.OnClickListener {
	
	private Bluetooth activity;
	
	ClearPositionListener(Bluetooth existing) {
		activity = existing;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		activity.showConfirmDialog(activity.appContext, activity.getString(R.string.bt_clear_position) + " " + activity.contactTitle + " " + activity.getString(R.string.from_list));
		
  	}

}
