/*
 * Dialog key listener that consumes the first press of the search, camera and menu keys so the
 * dialog ignores them. Every other key passes through after a garbage collection request.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MyStarsKeyListener implements DialogInterface.OnKeyListener {

	private PopupActionClickListener popup;
	
	MyStarsKeyListener(PopupActionClickListener popup) {
		
		this.popup = popup;
		
	}
		
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	
        // Consume search, camera and menu keys
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_CAMERA) || (keyCode == KeyEvent.KEYCODE_MENU)) {
        	
	        // Repeated events from those keys are not consumed and fall through to the false
	        // return.
	        if (event.getRepeatCount() == 0) {
	            
	        	return true;
	        	
	        }
	        
        }
        
        // Release memory
        System.gc();

        return false;
        
    }
	
}
