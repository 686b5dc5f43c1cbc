/*
 * Handles the rate button. With a network available and noData unset, it opens the market details
 * page for com.torletor.people; otherwise it toasts no network or server difficulties. The button
 * is disabled at once, and ButtonEnableRunnable is posted one second later on every path.
 */
package com.torletor.people;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class MarketClickListener implements View.OnClickListener {
	final UserSettings settings;

	MarketClickListener(UserSettings userSettings) {
		this.settings = userSettings;
	}

	public final void onClick(View view) {
		settings.rateButton.setEnabled(false);
		if (settings.isNetworkAvailable() && !settings.prefs.getBoolean("noData", false)) {
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torletor.people"));
				settings.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast toast = Toast.makeText(settings.context,
						R.string.market_not_found, Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (!settings.isNetworkAvailable()) {
			Toast toast = Toast.makeText(settings.context, R.string.no_network_available, Toast.LENGTH_LONG);
			toast.show();
		} else if (settings.prefs.getBoolean("noData", false)) {
			Toast toast = Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG);
			toast.show();
		}
		Handler handler = new Handler();
		handler.postDelayed(new ButtonEnableRunnable(this), 1000L);
	}
}
