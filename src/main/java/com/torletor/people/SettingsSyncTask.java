/*
 * Background task that saves the static UserSettings entry list through the settings' file store
 * and returns an empty string.
 */
package com.torletor.people;

import android.os.AsyncTask;

final class SettingsSyncTask extends AsyncTask {
    private UserSettings settings;

	@Override
	protected Object doInBackground(Object... args) {
		settings.fileSettings.saveMembers(UserSettings.entryList);
		return "";
	}

	SettingsSyncTask(UserSettings userSettings) {
		settings = userSettings;
	}
}
