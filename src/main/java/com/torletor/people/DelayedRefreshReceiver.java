/*
 * Broadcast receiver that, on any broadcast, schedules a CreateRunnable built around itself to run
 * half a second later.
 */
package com.torletor.people;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

final class DelayedRefreshReceiver extends BroadcastReceiver {
	
	final UserSettings settings;
	
	DelayedRefreshReceiver(UserSettings existing) {
		settings = existing;
	}
	
	@Override
    public final void onReceive(Context context, Intent intent) {
		// new Handler() binds to the looper of the thread calling onReceive, and 500 is in
		// milliseconds.
		new Handler().postDelayed(new CreateRunnable(this), 500);
    }
	
}
