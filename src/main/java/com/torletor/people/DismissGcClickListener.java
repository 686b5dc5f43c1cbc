/*
 * Dialog button handler that requests a garbage collection with System.gc() before cancelling the
 * dialog, so any cancel listener also runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DismissGcClickListener implements DialogInterface.OnClickListener {

	private PopupGroupView popup;


	DismissGcClickListener(final PopupGroupView popup){
		this.popup = popup;
	}


	public final void onClick(final DialogInterface dialog, final int whichButton) {
		System.gc();
		dialog.cancel();
	}

}
