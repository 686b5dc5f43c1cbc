/*
 * Button handler that requests garbage collection, then dismisses its dialog.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class GcDismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.gc();
		dialog.dismiss();
	}
	
}
