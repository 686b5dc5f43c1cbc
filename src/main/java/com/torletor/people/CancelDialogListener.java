/*
 * Button handler that cancels the dialog on every click, ignoring which button was pressed.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		dialog.cancel();
		
  	}

}
