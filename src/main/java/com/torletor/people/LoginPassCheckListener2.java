/*
 * Saves the check box state as the boolean preference "loginpass" through the settings' shared
 * editor, committing on every toggle so the stored value always matches the box.
 */
package com.torletor.people;

import android.widget.CompoundButton;

final class LoginPassCheckListener2 implements CompoundButton.OnCheckedChangeListener {

	private UserSettings settings;


	LoginPassCheckListener2(final UserSettings settings){
		this.settings = settings;
	}

	public final void onCheckedChanged(final CompoundButton buttonView, 
			final boolean isChecked) {

		if (isChecked) {
			settings.prefsEditor.putBoolean("loginpass", true);
			settings.prefsEditor.commit();
		} else {
			settings.prefsEditor.putBoolean("loginpass", false);
			settings.prefsEditor.commit();
		}

	}

}
