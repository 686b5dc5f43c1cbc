/*
 * Dialog button handler that deletes the file at the compose holder's image path, then cancels the
 * dialog, whichever button was pressed.
 */
package com.torletor.people;

import android.content.DialogInterface;

import java.io.File;

final class DeleteFileClickListener2 implements DialogInterface.OnClickListener {

	private ComposeHolder host;
	
	DeleteFileClickListener2(ComposeHolder act){
		
		host = act;
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		File file = new File(host.eclair.imagePath);
		file.delete();

		dialog.cancel();

	}

}
