/*
 * Loads the saved member entries on a background thread into the shared static entryList, then on
 * the UI thread starts a download when forced or when nothing was loaded. When entries exist it
 * copies those not marked "x" into the settings' people list and shows them.
 */
package com.torletor.people;

import android.os.AsyncTask;

import java.util.ArrayList;

final class LoadEntriesTask extends AsyncTask<Object, Object, Object> {

	private UserSettings settings;

	LoadEntriesTask(UserSettings s) {
		settings = s;
	}

	@Override
	protected final Object doInBackground(Object... values) {
		// The result is published through the static field; onPostExecute does not read the
		// returned string.
		UserSettings.entryList = settings.fileSettings.loadMembers();
        UserSettings.markDataLoaded(settings);
		return "";
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Example: an empty load always downloads, while a non-empty load downloads only when
		// forceRefresh is set.
		if (settings.forceRefresh || UserSettings.entryList.size() == 0) {
			if (UserSettings.entryList.size() == 0) {
				// Only an empty load resets entriesDate to a single space before the download
				// starts.
				settings.prefsEditor.putString("entriesDate", " ");
				settings.prefsEditor.commit();
			}
			settings.downloadEntries();
		}
		if (UserSettings.entryList.size() > 0) {

			// keep only entries not marked with "x"
			settings.people = new ArrayList<PersonEntry>();
			for (PersonEntry entry : UserSettings.entryList) {
				if (!entry.getPresence().equals("x"))
					settings.people.add(entry);
			}

			UserSettings.showEntries(settings);
		}
	}


}
