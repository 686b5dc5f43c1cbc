package com.torletor.people;

import android.content.DialogInterface;

/**
 * Neutral-button listener for the no-network dialog; it only dismisses the dialog.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	/**
	 * The web view
	 */
	private Webview webview;
	
	/**
	 * Constructs a cancel listener for a dialog
	 * 
	 * @param webview				Webview
	 */
	DialogCancelListener(Webview webview){
		this.webview = webview;
	}

	/**
	 * An action to perform on cancel
	 */
	public final void onClick(DialogInterface dialog, int id){
		// Cancel closes the dialog but leaves the Webview open with nothing loaded.
		dialog.cancel();
	}
	
}//End of DialogCancelListener class
