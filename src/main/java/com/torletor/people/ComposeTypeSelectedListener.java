/*
 * Reacts to a choice in the compose-type list by storing its position as the activity's image mode
 * and resetting the text limit. Modes 1 and 2 cap the input at 210 characters and any other mode
 * at 275. Mode 2 also opens a picker so an image can be chosen.
 */
package com.torletor.people;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;

final class ComposeTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	private ListOptionClickListener listener;

	ComposeTypeSelectedListener(ListOptionClickListener p) {
		listener = p;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		listener.activity.imageMode = pos;
		InputFilter[] filterArrayCount = new InputFilter[1];
		if (listener.activity.imageMode == 1 || listener.activity.imageMode == 2) {
			// these modes allow a shorter text, so trim what is already typed
			if (listener.input.length() > 210) {
				String msg = listener.input.getText().toString();
				// Clearing and then appending leaves the cursor at the end of the cut text, so 250
				// typed characters become the first 210.
				listener.input.setText("");
				listener.input.append(msg.substring(0, 210));
			}
			// The counter shows the current length over the limit, for example 180/210.
			listener.counter.setText(String.valueOf(listener.input.length()) + "/"
					+ 210);
			filterArrayCount[0] = new InputFilter.LengthFilter(
					210);
			listener.input.setFilters(filterArrayCount);

		} else {
			// The limit is only raised here, so nothing typed needs trimming.
			listener.counter.setText(String.valueOf(listener.input.length()) + "/"
					+ 275);
			filterArrayCount[0] = new InputFilter.LengthFilter(
					275);
			listener.input.setFilters(filterArrayCount);
		}
		if (listener.activity.imageMode == 2) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Request code 1 tells the activity's result handler that the returned data is the
			// picked image.
			listener.activity.startActivityForResult(intent, 1);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {	
	}
}
