/*
 * Dialog button handler that requests garbage collection and then cancels the dialog, whichever
 * button was pressed.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class MyStarsCancelListener implements DialogInterface.OnClickListener {

	private PopupActionClickListener popup;
	
	MyStarsCancelListener(PopupActionClickListener popup) {
		
		this.popup = popup;
		
	}
		
	public final void onClick(DialogInterface dialog, int which) {
    	
        // Dialog button pressed, close the dialog
        System.gc();
        dialog.cancel();
        
    }
	
}
