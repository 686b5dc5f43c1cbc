/*
 * Button handler that dismisses its dialog without cancelling, so no cancel listener runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
		
	}
	
}
