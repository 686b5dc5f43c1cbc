package com.torletor.people;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the character counter under the compose input after every edit, showing the current
 * length against a limit chosen by the compose image mode.
 */
final class TextLengthWatcher implements TextWatcher {

	private ComposeHolder holder;

	TextLengthWatcher(final ComposeHolder holder) {

		this.holder = holder;		

	}

	public final void afterTextChanged(final Editable s) {

		// Mode 0 allows 275 characters; any other mode allows 210, e.g. 12 typed characters show
		// "12/210".
		if (holder.eclair.selectedIndex == 0){
			holder.counterView.setText(String.valueOf(holder.entryField.length()) + "/275");
		} else {
			holder.counterView.setText(String.valueOf(holder.entryField.length()) + "/210");
		}

	}

	public final void beforeTextChanged(final CharSequence s, final int start, 
			final int count, final int after) {}

	public final void onTextChanged(final CharSequence s, final int start, 
			final int before, final int count) {}


}
