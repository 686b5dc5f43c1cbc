/*
 * Reacts to connectivity broadcasts for the settings screen, and each broadcast first clears the
 * noData and serverDown flags. When a network is up and enabled is set, enabled is cleared and a
 * StatusLoadTask starts with ten strings about the user, app and device. When the network is down,
 * enabled is set again and the screen shows the offline state. So one request goes out for each
 * change from offline to online. A first run without a network also shows a warning dialog and
 * calls clearFirstRun.
 */
package com.torletor.people;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

final class NetworkReceiver extends BroadcastReceiver {
	private UserSettings userSettings;

	NetworkReceiver(UserSettings userSettings) {
		this.userSettings = userSettings;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		userSettings.prefsEditor.putBoolean("noData", false);
		userSettings.prefsEditor.putBoolean("serverDown", false);
		userSettings.prefsEditor.commit();
		if (userSettings.isNetworkAvailable() && userSettings.enabled) {
			userSettings.enabled = false;
			// The list order is email, user id, app type, app version, OS name, OS release,
			// language, encoded brand and model, version code, and stored btaddress. The version
			// code is sent empty if the package lookup fails.
			ArrayList<String> list = new ArrayList<String>();
			list.add(userSettings.userEmail);
			list.add(userSettings.userId);
			list.add(userSettings.getString(R.string.app_type));
			list.add(userSettings.appVersion);
			list.add(userSettings.getString(R.string.os));
			list.add(Build.VERSION.RELEASE);
			list.add(userSettings.getString(R.string.language));
			list.add(Login.encodeUrl(Build.BRAND + " " + Build.MODEL));
			try {
				int version = userSettings.context.getPackageManager()
						.getPackageInfo(userSettings.getPackageName(), 0).versionCode;
				list.add(Integer.toString(version));
			} catch (PackageManager.NameNotFoundException ex) {
				list.add("");
			}
			list.add(userSettings.prefs.getString("btaddress", ""));
			StatusLoadTask updateLoadTask = new StatusLoadTask(userSettings);
			updateLoadTask.execute(list);
		} else if (!userSettings.isNetworkAvailable()) {
			userSettings.enabled = true;
			userSettings.infoView.setText("");
			userSettings.dateTimeView.setText(R.string.not_login);
			userSettings.statusView.setImageDrawable(userSettings.getResources()
					.getDrawable(R.drawable.presence_offline));
			userSettings.presence = "0";
			userSettings.prefsEditor.putString("datetime_temp", userSettings.dateTimeView.getText()
					.toString());
			userSettings.prefsEditor.putString("info_temp", userSettings.infoView.getText()
					.toString());
			userSettings.prefsEditor.commit();
			userSettings.setTitle(R.string.no_network_available);
		}
		if (!userSettings.isNetworkAvailable() && userSettings.firstRun) {
			userSettings.showWarningDialog(userSettings.context, R.string.no_network);
			UserSettings.clearFirstRun(userSettings);
		}
	}
}
