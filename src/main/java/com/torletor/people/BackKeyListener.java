package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that eats first presses of search, camera and menu; back still reaches the
 * dialog.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	
	/**
	 * The web view
	 */
	private Webview webview;
	
	/**
	 * Constructs a listener that consumes the search, camera and menu keys
	 * 
	 * @param webview				Webview
	 */
	BackKeyListener(Webview webview){
		this.webview=webview;
	}

	/**
	 * Consumes the search, camera and menu keys
	 */
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (((keyCode == KeyEvent.KEYCODE_SEARCH) ||
			(keyCode == KeyEvent.KEYCODE_CAMERA)||
			(keyCode == KeyEvent.KEYCODE_MENU))&&
			(event.getRepeatCount() == 0)){
        	// Returning true consumes the key, so the dialog does not react to it.
        	return true;
        }
		else {
        	return false;
        } 	
	}
	
}//End of BackKeyListener class
