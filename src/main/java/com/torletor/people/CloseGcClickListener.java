/*
 * Dialog button handler that calls System.gc() and then cancels the dialog, which also dismisses
 * it and runs any cancel listener.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CloseGcClickListener implements DialogInterface.OnClickListener {

	private PopupGroupView popup;


	CloseGcClickListener(final PopupGroupView popup){
		this.popup = popup;
	}


	public final void onClick(final DialogInterface dialog, final int whichButton) {
		System.gc();
		dialog.cancel();
	}

}
