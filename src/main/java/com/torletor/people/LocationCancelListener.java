/*
 * Button handler that cancels the dialog it is attached to, so the dialog's cancel listener runs
 * if one is set.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class LocationCancelListener implements DialogInterface.OnClickListener {

	private MapLocation location;

	LocationCancelListener(MapLocation location){
		this.location = location;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
