/*
 * Dialog click handler that requests a garbage collection and then cancels the dialog.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class GarbageCollectCancelListener implements
		DialogInterface.OnClickListener {

	private PeopleActionListener actionListener;
	
	GarbageCollectCancelListener (PeopleActionListener h) {
		actionListener = h;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// System.gc is only a request; the runtime may skip the collection.
		System.gc();
		 dialog.cancel();
	 }
	
}
