/*
 * Writes each change of a compound button's checked state to the owner's shared preference editor
 * as the boolean "loginpass". It commits at once, so the value is saved before the next change.
 */
package com.torletor.people;

import android.widget.CompoundButton;

final class LoginPassCheckListener implements CompoundButton.OnCheckedChangeListener {
	private Bluetooth owner;

	LoginPassCheckListener(Bluetooth bluetooth) {
		this.owner = bluetooth;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
            owner.prefsEditor.putBoolean("loginpass", true);
            owner.prefsEditor.commit();
		}
		else {
            owner.prefsEditor.putBoolean("loginpass", false);
            owner.prefsEditor.commit();
		}
	}

}
