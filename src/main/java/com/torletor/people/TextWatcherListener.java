/*
 * Text watcher that updates the character counter after each edit. It shows the input length over
 * a limit of 275 in image mode 0 and 210 in every other mode.
 */
package com.torletor.people;

import android.text.Editable;
import android.text.TextWatcher;

final class TextWatcherListener implements TextWatcher {

	private ListOptionClickListener owner;
	
	TextWatcherListener(ListOptionClickListener owner) {
		
		this.owner = owner;
		
	}
	
	public final void afterTextChanged(Editable s) {
		
		if (owner.activity.imageMode == 0) {
			
			// For example, 42 characters in mode 0 shows "42/275", while in mode 1 the same text
			// shows "42/210".
			owner.counter.setText(new StringBuilder(String.valueOf(owner.input.length())).append("/275").toString());
			
		} else {
			
			owner.counter.setText(new StringBuilder(String.valueOf(owner.input.length())).append("/210").toString());
			
		}
		
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	public final void onTextChanged(CharSequence s, int start, int before, int count) { }
	
}
