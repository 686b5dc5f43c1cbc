/*
 * Dialog click handler used with the map screen; any button press simply cancels the dialog.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelMapDialogListener implements
		DialogInterface.OnClickListener {

	private MapLocation mapLocation;

	CancelMapDialogListener(MapLocation mapLocation) {
		this.mapLocation = mapLocation;
	}

	 @Override
	 public final void onClick(DialogInterface dialog, int id) {
		 dialog.cancel(); 
	 }
	
}
