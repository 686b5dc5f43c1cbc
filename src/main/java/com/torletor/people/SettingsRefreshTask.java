package com.torletor.people;

/**
 * Shows the entries (UserSettings.showEntries). It is meant to be posted to a handler or thread.
 */
final class SettingsRefreshTask implements Runnable {

	private EntriesClickListener holder;

	SettingsRefreshTask(EntriesClickListener holder){

		this.holder = holder;

	}
	
	@Override
	public final void run() {

		UserSettings.showEntries(holder.settings);

	}

}
