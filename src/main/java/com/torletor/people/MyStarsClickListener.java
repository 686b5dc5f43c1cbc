/*
 * Handles the my-stars button. A set serverDown flag is checked first and takes priority over
 * network state. Next, a missing network or a set noData flag each get their own toast. Only when
 * all are clear does a single-choice dialog offer stars received and stars given. Every path
 * disables the button first and posts EnableStarsButtonTask one second later.
 */
package com.torletor.people;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class MyStarsClickListener implements View.OnClickListener {
	final UserSettings settings;

	MyStarsClickListener(UserSettings userSettings) {
		this.settings = userSettings;
	}

	public final void onClick(View view) {
		settings.starsButton.setEnabled(false);
		if (settings.prefs.getBoolean("serverDown", false)) {
			Toast toast = Toast.makeText(settings.context, R.string.no_server_available,
					Toast.LENGTH_LONG);
			toast.show();
		} else if (!settings.isNetworkAvailable() || settings.prefs.getBoolean("noData", false)) {
			if (!settings.isNetworkAvailable()) {
				Toast toast = Toast.makeText(settings.context, R.string.no_network_available,
						Toast.LENGTH_LONG);
				toast.show();
			} else if (settings.prefs.getBoolean("noData", false)) {
				Toast toast = Toast.makeText(settings.context, R.string.server_dificulties,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			CharSequence items[] = new CharSequence[2];
			items[0] = settings.getString(R.string.stars_received);
			items[1] = settings.getString(R.string.stars_given);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(settings.context);
			builder.setTitle(R.string.my_stars);
			builder.setIcon(R.drawable.icon_star);
			// An index of -1 opens the dialog with no item checked. StarsDialogListener takes the
			// pick, while the key listener and the cancel button have their own handlers.
			builder.setSingleChoiceItems(items, -1,
					new StarsDialogListener(this));
			builder.setOnKeyListener(new DismissKeyListener3(
					this));
			builder.setNegativeButton(R.string.cancel,
					new CancelClickListener3(
							this));
			builder.create().show();
		}
		new Handler().postDelayed(new EnableStarsButtonTask(this),
				1000);
	}
}
