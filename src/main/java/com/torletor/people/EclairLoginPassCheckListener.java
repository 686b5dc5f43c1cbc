/*
 * Checkbox listener that stores its checked state under the "loginpass" preference and commits at
 * once so the value persists.
 */
package com.torletor.people;

import android.widget.CompoundButton;

final class EclairLoginPassCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	private BluetoothEclair eclair;

	EclairLoginPassCheckListener(BluetoothEclair eclair) {
		this.eclair = eclair;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
		
		// Both branches write and commit, so the saved flag always equals isChecked.
		if (isChecked) {
			eclair.prefsEditor.putBoolean("loginpass", true);
			eclair.prefsEditor.commit();
		} else {
			eclair.prefsEditor.putBoolean("loginpass", false);
			eclair.prefsEditor.commit();
		}
	}	
}
