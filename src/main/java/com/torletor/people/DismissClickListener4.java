package com.torletor.people;

import android.content.DialogInterface;

/**
 * Button handler that dismisses whichever dialog it is attached to; it holds no state.
 */
final class DismissClickListener4 implements DialogInterface.OnClickListener {

	DismissClickListener4(){

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

	}

}
