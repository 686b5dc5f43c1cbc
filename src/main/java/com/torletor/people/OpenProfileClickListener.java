/*
 * Click handler on the settings screen that opens the user's own profile in the app's web view. It
 * needs a network and a clear noData flag, and passes the profile url, the "me" label as name, and
 * the current presence as status. Otherwise a toast explains why nothing opened.
 */
package com.torletor.people;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class OpenProfileClickListener implements View.OnClickListener {

	private UserSettings settings;
	
	OpenProfileClickListener(UserSettings existing) {
		settings = existing;
	}
	
	@Override
	public final void onClick(View view) {
		if (settings.isNetworkAvailable() && !settings.prefs.getBoolean("noData", false)) {
			Intent webIntent = new Intent(settings.context, Webview.class);
			webIntent.putExtra("url", settings.profileUrl);
			webIntent.putExtra("name", settings.getString(R.string.me));
			webIntent.putExtra("status", settings.presence);
			settings.startActivity(webIntent);
		} else {
			// A missing network takes priority over the noData message.
			if (!settings.isNetworkAvailable()) {
				Toast.makeText(settings.context, R.string.no_network_available, Toast.LENGTH_LONG).show();
	        } else {
	        	if (settings.prefs.getBoolean("noData", false)) {
	        		Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
	        	}
	        }
		}
	}

}
