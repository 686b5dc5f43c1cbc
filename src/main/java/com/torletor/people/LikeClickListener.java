/*
 * Handles the like button. With a network available and noData unset, it opens Webview with the
 * url_people_fb address, an empty name and status 2. Otherwise it shows a toast for whichever
 * check failed. The button is disabled at once, and every click posts EnableButtonRunnable on a
 * new Handler one second later.
 */
package com.torletor.people;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class LikeClickListener implements View.OnClickListener {
	final UserSettings settings;

	LikeClickListener(UserSettings userSettings) {
		this.settings = userSettings;
	}

	public final void onClick(View view) {
		settings.likeButton.setEnabled(false);
		if (settings.isNetworkAvailable() && !settings.prefs.getBoolean("noData", false)) {
			Intent intent = new Intent(settings.context, Webview.class);
			intent.putExtra("url", settings.getString(R.string.url_people_fb));
			intent.putExtra("name", "");
			intent.putExtra("status", "2");
			settings.startActivity(intent);
		} else if (!settings.isNetworkAvailable()) {
			Toast toast = Toast.makeText(settings.context, R.string.no_network_available, Toast.LENGTH_LONG);
			toast.show();
		} else if (settings.prefs.getBoolean("noData", false)) {
			Toast toast = Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG);
			toast.show();
		}
		new Handler().postDelayed(new EnableButtonRunnable(
				this), 1000);
	}
}
