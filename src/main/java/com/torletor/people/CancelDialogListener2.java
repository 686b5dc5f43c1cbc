/*
 * Dialog click listener that cancels the dialog, whichever button was pressed.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
	
    private Imageview imageView;

    CancelDialogListener2 (Imageview imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    	// Cancelling rather than dismissing also runs any cancel listener set on the dialog.
    	dialog.cancel();
    }
}
