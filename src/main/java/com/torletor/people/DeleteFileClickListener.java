/*
 * Dialog button handler that deletes the file at the owning activity's imagePath. It then cancels
 * the dialog whether or not the delete succeeded.
 */
package com.torletor.people;

import android.content.DialogInterface;

import java.io.File;

final class DeleteFileClickListener implements DialogInterface.OnClickListener {

	private ListOptionClickListener owner;

	DeleteFileClickListener(ListOptionClickListener listoptionclicklistener) {
		owner = listoptionclicklistener;
	}

	public final void onClick(DialogInterface dialogifc, int i) {
		File file = new File(owner.activity.imagePath);
		file.delete();
		dialogifc.cancel();
	}
}
