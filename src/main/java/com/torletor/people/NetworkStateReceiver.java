/*
 * Broadcast receiver that, for any broadcast it gets, asks UserSettings to schedule a sync with
 * the settings screen's context. The intent itself is not read.
 */
package com.torletor.people;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkStateReceiver extends BroadcastReceiver {
		
	private UserSettings settings;

	NetworkStateReceiver(UserSettings existing) {
		settings = existing;
	}
	
	@Override
    public final void onReceive(Context context, Intent intent) {
		UserSettings.scheduleSync(settings.context);
    }

}
