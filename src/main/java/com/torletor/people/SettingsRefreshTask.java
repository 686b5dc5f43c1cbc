package com.torletor.people;

/**
 * Rebuilds the settings interface. It is meant to be posted to a handler or thread.
 */
final class SettingsRefreshTask implements Runnable {

	private SettingsTaskHolder holder;

	SettingsRefreshTask(SettingsTaskHolder holder){

		this.holder = holder;

	}
	
	@Override
	public final void run() {

		UserSettings.showEntries(holder.settings);

	}

}
