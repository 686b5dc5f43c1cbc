/*
 * Handles the top-people button. A set serverDown flag gives a no-server toast, checked before
 * network state. A missing network or a set noData flag gives its own toast. Otherwise a
 * single-choice dialog offers the topstars_all, men_pro and women_pro choices. The button is
 * disabled on entry, and EnablePeopleButtonTask is posted one second later on every path.
 */
package com.torletor.people;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class TopStarsClickListener implements View.OnClickListener {
	final UserSettings settings;

	TopStarsClickListener(UserSettings userSettings) {
		this.settings = userSettings;
	}

	public final void onClick(View view) {
		settings.topStarsButton.setEnabled(false);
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
			CharSequence items[] = new CharSequence[3];
			items[0] = settings.getString(R.string.topstars_all);
			items[1] = settings.getString(R.string.men_pro);
			items[2] = settings.getString(R.string.women_pro);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(settings.context);
			builder.setTitle(R.string.top_people);
			builder.setIcon(R.drawable.icon_star);
			// No item starts checked. TopStarsDialogListener takes the pick, while
			// MenuKeyDismissListener and CancelPeopleDialogListener handle keys and cancel.
			builder.setSingleChoiceItems(items, -1,
					new TopStarsDialogListener(this));
			builder.setOnKeyListener(new MenuKeyDismissListener(
					this));
			builder.setNegativeButton(R.string.cancel,
					new CancelPeopleDialogListener(
							this));
			builder.create().show();
		}
		new Handler().postDelayed(new EnablePeopleButtonTask(this),
				1000);
	}
}
