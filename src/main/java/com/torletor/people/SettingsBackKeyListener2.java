package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of menu, camera and search in the settings dialog; repeats and other
 * keys pass through.
 */
final class SettingsBackKeyListener2 implements DialogInterface.OnKeyListener {

	private UserSettings settings;


	SettingsBackKeyListener2(final UserSettings settings){
		this.settings = settings;
	}

	public final boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {

		boolean result = false;

		if (keyCode == android.view.KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA 
				|| keyCode == android.view.KeyEvent.KEYCODE_SEARCH){	            
			if (event.getRepeatCount() == 0) {
				result = true;			    
			}
		}

		return result;

	}

}
