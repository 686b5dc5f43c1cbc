/*
 * Dialog button handler that ends the MapLocation activity through finish, regardless of which
 * button was clicked.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class FinishMapDialogListener implements
		DialogInterface.OnClickListener {

	private MapLocation mapLocation;

	FinishMapDialogListener(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		mapLocation.finish();
	}
	
}
