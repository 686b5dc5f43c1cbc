/*
 * Fetches the user's thanks list from the server when picked and shows it as a member group.
 * Missing network, the serverDown flag or the noData flag stops it with a toast, with missing
 * network reported first. Otherwise the dialog closes, the "thankslist" request with the user's id
 * is repeated while the reply is "empty", and the replies "0", "9" and "8" each map to a toast.
 * Any other reply must start with "1"; it is split into rows on "!" and into fields on "|", and
 * the resulting PersonEntry list opens in a new PopupGroupView titled thanks_to.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

final class ThanksListClickListener implements DialogInterface.OnClickListener {


	private UserSettings settings;


	ThanksListClickListener(final UserSettings settings){
		this.settings = settings;
	}

	public final void onClick(final DialogInterface dialog, final int item) {

		if (settings.prefs.getBoolean("serverDown", false) || settings.prefs.getBoolean("noData", false) || !settings.isNetworkAvailable()) {

			if (!settings.isNetworkAvailable()) {

				Toast.makeText(settings.context, R.string.no_network_available, Toast.LENGTH_LONG).show();

			} else if (settings.prefs.getBoolean("serverDown", false)){

				Toast.makeText(settings.context, R.string.no_server_available, Toast.LENGTH_LONG).show();				

			} else if (settings.prefs.getBoolean("noData", false)) {

				Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();				

			}

		} else {

			// Dismissed before the blocking request, so every outcome after this point reaches the
			// user only as a toast.
			dialog.dismiss();

			final ArrayList<String> values = new ArrayList<String>();
			values.add(settings.userId);
			String response = "empty";

			// poll while the server has no answer yet, at most Login.TRIES times
			for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++) {

				response = Login.fetchServerResponse("thankslist", values);

			}			


			if (response.equals("0")) {

				Toast.makeText(settings.context, R.string.no_thanks_list, Toast.LENGTH_LONG).show();

			} else if (response.equals("9") || response.equals("8")) {

				if (response.equals("9")) {
					Toast.makeText(settings.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
				} else if (response.equals("8")) {
					Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();				
				}

			} else {

				final ArrayList<PersonEntry> entries = new ArrayList<PersonEntry>();

				// Example: "1!rowA!rowB" gives "1" followed by two rows; a first part other than
				// "1" shows the server difficulties toast.
				final String entryArray[] = response.split("\\!");

				if (entryArray[0].equals("1")) {

					entries.clear();

					for (int i = 1; i < entryArray.length; i++) {

						final PersonEntry p = new PersonEntry();

						// Each row is read at indexes 0 to 13; limit -1 keeps trailing empty
						// fields, so blank coordinates at the end still count as fields.
						final String temp[] = entryArray[i].split("\\|", -1);

						p.setUserId(temp[0]);

						// The current user's own row shows the me string instead of the nickname
						// sent by the server.
						if (settings.userId.equals(temp[0])) {
							p.setNickname(settings.getString(R.string.me));
						} else {
							p.setNickname(temp[1]);
						}

						p.setAvatarUrl(temp[2]);
						p.setTitle(temp[3]);
						p.setSubtitle(temp[4]);
						p.setPhoto(temp[5]);
						p.setPresence(temp[6]);
						p.setStars(temp[7]);
						p.setCountry(temp[8]);
						p.setRegion(temp[9]);
						p.setCity(temp[10]);
						p.setState(temp[11]);
						// Unparsable coordinates are ignored; if latitude fails, longitude is
						// skipped too and both keep whatever PersonEntry holds by default.
						try {
							p.setLatitude(Double.parseDouble(temp[12]));
							p.setLongitude(Double.parseDouble(temp[13]));
						} catch (NumberFormatException e) {}						

						entries.add(p);

					}


					// The list has no subtitle, so null is passed for it.
					final PopupGroupView popup = new PopupGroupView(settings.context, entries, 
							settings.getString(R.string.thanks_to), null);

					popup.showOptions();


				} else {

					Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();


				}

			}
		}

	}
}
