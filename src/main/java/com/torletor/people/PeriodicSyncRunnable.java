/*
 * Self-rescheduling sync step. When the network is up and neither noData nor serverDown is set,
 * each run starts a StarsSyncTask with user id, language, app version code and saved Bluetooth
 * address, in that order. It then reposts itself on the main handler.
 */
package com.torletor.people;

import android.content.pm.PackageManager;

import java.util.ArrayList;

final class PeriodicSyncRunnable implements Runnable {
	
	private UserSettings settings;
	
	PeriodicSyncRunnable(UserSettings existing) {
		settings = existing;
	}
	
	@Override
	public final void run() {
		if (settings.isNetworkAvailable() && !settings.prefs.getBoolean("noData", false) && !settings.prefs.getBoolean("serverDown", false)) {
    	    ArrayList<String> fetchedData = new ArrayList<String>();
    	    fetchedData.add(settings.userId);
    	    fetchedData.add(settings.getString(R.string.language));
    	    try {
    	    	// If package info is not found, an empty version slot keeps the list at four
    	    	// positions.
    	    	fetchedData.add(Integer.toString(settings.context.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionCode));
    	    } catch (PackageManager.NameNotFoundException e) {
    	    	fetchedData.add("");
    	    }
    	    fetchedData.add(settings.prefs.getString("btaddress", ""));
    	    ArrayList[] userData = {fetchedData};
    	    new StarsSyncTask(settings).execute(userData);
    	}
    	// 300000 ms is five minutes. The repost also happens when the sync was skipped, so the
    	// cycle keeps going.
    	UserSettings.mainHandler.postDelayed(this, 300000L);
	}
}
