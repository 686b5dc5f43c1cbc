/*
 * Handles the top-stars dialog: index 0 fetches the top list for all genders, while indexes 1 and
 * 2 only pick a label and then, like any other index, open the pro dialog. The top-list reply is
 * parsed into PersonEntry records and shown in a popup. If the current user is listed, their
 * listed star count is compared with the stored one. A gain is saved, the difference is sent in a
 * follow-up request, and that reply's records are shown in a give-stars dialog; a drop is just
 * saved.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class TopStarsDialogListener implements DialogInterface.OnClickListener {

	private TopStarsClickListener screen;

	TopStarsDialogListener(TopStarsClickListener screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String gender = "";
		String genderName = "";

		// The label and gender value are set for indexes 0 to 2, but only index 0 goes on to send
		// them.
		if (which == 0) {
			genderName = screen.settings.getString(R.string.map_gender_all);
			gender = "all";
		} else if (which == 1) {
			genderName = screen.settings.getString(R.string.men);
			gender = "male";
		} else if (which == 2) {
			genderName = screen.settings.getString(R.string.women);
			gender = "female";
		}

		if (which == 0) {
			ArrayList<String> uploadEntries = new ArrayList<String>();
			// Request arguments in order: user id, then gender.
			uploadEntries.add(screen.settings.userId);
			uploadEntries.add(gender);

			// The fetch is repeated while the reply is "empty", at most Login.TRIES times, and this
			// loop blocks the calling thread meanwhile.
			String result = "empty";

			// retry while the server has no answer yet
			for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++)
				result = Login.fetchServerResponse("topstars", uploadEntries);

			// Status codes: "0" no top list, "9" no server, "8" server trouble; anything else is
			// treated as a list.
			if (result.equals("0"))
				Toast.makeText(screen.settings.context, R.string.no_topstars, Toast.LENGTH_SHORT)
						.show();
			else if (result.equals("9"))
				Toast.makeText(screen.settings.context, R.string.no_server_available,
						Toast.LENGTH_LONG).show();
			else if (result.equals("8"))
				Toast.makeText(screen.settings.context, R.string.server_dificulties,
						Toast.LENGTH_LONG).show();
			else {

				ArrayList<PersonEntry> topPeople = new ArrayList<PersonEntry>();

				String[] parts = result.split("\\!");

				// A first part other than "1" is treated as a server problem.
				if (parts[0].equals("1")) {

					// myStars stays 0 when the user is not in the list, so the gain check below
					// then fails for any non-negative stored count.
					boolean amIinList = false;
					int myStars = 0;
					topPeople.clear();
					for (int i = 1; i < parts.length; i++) {
						PersonEntry entry = new PersonEntry();
						String[] data = parts[i].split("\\|", -1);
						entry.setUserId(data[0]);
						// The user's own row is shown under the localized "me" text and its star
						// count captured.
						if (screen.settings.userId.equals(data[0])) {
							entry.setNickname(screen.settings.getString(R.string.me));
							// A non-numeric star field here throws NumberFormatException, which
							// this method does not catch.
							myStars = Integer.parseInt(data[7]);
							amIinList = true;
						} else
							entry.setNickname(data[1]);
						entry.setAvatarUrl(data[2]);
						entry.setTitle(data[3]);
						entry.setSubtitle(data[4]);
						entry.setPhoto(data[5]);
						entry.setPresence(data[6]);
						entry.setStars(data[7]);
						entry.setCountry(data[8]);
						entry.setRegion(data[9]);
						// This reply has no timestamp, so city, state and coordinates sit at 10 to
						// 13, one place earlier than in the follow-up reply.
						entry.setCity(data[10]);
						entry.setState(data[11]);

						// A non-numeric coordinate stops parsing: latitude may be set while
						// longitude stays unset.
						try {
							entry.setLatitude(Double.parseDouble(data[12]));
							entry.setLongitude(Double.parseDouble(data[13]));
						} catch (NumberFormatException ex) {
						}

						topPeople.add(entry);
					}
					// The popup is shown before the star check, so it appears whatever that check
					// does.
					PopupGroupView popup = new PopupGroupView(screen.settings.context,
							topPeople,
							screen.settings.getString(R.string.top_people),
							genderName);
					popup.showOptions();

					// Example: stored "3" and myStars 5 give stars 2, the stored value becomes
					// "5", and 2 is sent in the stars5min request.
					if (Integer.parseInt(screen.settings.stars) < myStars) {
						int stars = myStars - Integer.parseInt(screen.settings.stars);
						screen.settings.stars = Integer.toString(myStars);
						screen.settings.prefsEditor.putString("stars", screen.settings.stars);
						screen.settings.prefsEditor.commit();
						screen.settings.starsView.setText(screen.settings.stars);

						// The request list is reused, now holding the user id and the gained
						// count.
						uploadEntries.clear();
						uploadEntries.add(screen.settings.userId);
						uploadEntries.add(Integer.toString(stars));

						result = "empty";

						// retry while the server has no answer yet
						for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++)
							result = Login.fetchServerResponse("stars5min",
									uploadEntries);

						// A fresh list for the follow-up records, so the top-list entries shown in
						// the popup are not reused.
						topPeople = new ArrayList<PersonEntry>();
						// Only "9" and "8" raise toasts here; any other reply is split and must
						// start with "1", otherwise nothing is shown.
						if (result.equals("9"))
							Toast.makeText(screen.settings.context, R.string.no_server_available,
									Toast.LENGTH_LONG).show();
						else if (result.equals("8"))
							Toast.makeText(screen.settings.context, R.string.server_dificulties,
									Toast.LENGTH_LONG).show();
						else {

							parts = result.split("\\!");

							if (parts[0].equals("1")) {

								topPeople.clear();
								for (int i = 1; i < parts.length; i++) {
									PersonEntry entryStars = new PersonEntry();
									String[] detail = parts[i].split("\\|", -1);
									entryStars.setUserId(detail[0]);
									entryStars.setNickname(detail[1]);
									entryStars.setAvatarUrl(detail[2]);
									entryStars.setTitle(detail[3]);
									entryStars.setSubtitle(detail[4]);
									entryStars.setPhoto(detail[5]);
									entryStars.setPresence(detail[6]);
									entryStars.setStars(detail[7]);
									entryStars.setCountry(detail[8]);
									entryStars.setRegion(detail[9]);
									// This reply carries a timestamp at index 10, so city, state
									// and coordinates sit one place later than in the top list.
									entryStars.setCity(detail[11]);
									entryStars.setState(detail[12]);

									try {
										entryStars.setLatitude(Double
												.parseDouble(detail[13]));
										entryStars.setLongitude(Double
												.parseDouble(detail[14]));
									} catch (NumberFormatException ex) {
									}

									SimpleDateFormat f = null;

									try {
										f = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										// Parsing uses the device's default time zone; the offset
										// for that moment is added below.
										Date d = f.parse(detail[10]);
										// shift the server time by the local offset at that time
										int n = Calendar.getInstance()
												.getTimeZone().getOffset(d.getTime());
										// The offset is given in milliseconds, half-hour zones
										// and daylight saving included.
										d.setTime(n + d.getTime());
										f = new SimpleDateFormat(
												"yyyy/MM/dd HH:mm:ss");
										String date = f.format(d);
										entryStars.setLocation(date);
									} catch (ParseException ex) {
										// A timestamp that fails to parse is kept as the raw text.
										entryStars.setLocation(detail[10]);
									}
									topPeople.add(entryStars);
								}

								// stars is at least 1 because it came from a strict gain; 1 picks
								// the singular message and more the plural.
								if (stars == 1)
									screen.settings.showGiveStarsDialog(screen.settings.context,
											R.string.received_star,
											topPeople);
								else if (stars > 1)
									screen.settings.showGiveStarsDialog(screen.settings.context,
											R.string.received_stars,
											topPeople);
							}
						}
					} else if (amIinList) {
						// Here myStars is not above the stored count; a lower listed count
						// replaces it, so stored 7 and listed 5 becomes 5.
						if (Integer.parseInt(screen.settings.stars) > myStars) {
							screen.settings.stars = Integer.toString(myStars);
							screen.settings.prefsEditor.putString("stars", screen.settings.stars);
							screen.settings.prefsEditor.commit();
							screen.settings.starsView.setText(screen.settings.stars);
						}
					}

				} else
					Toast.makeText(screen.settings.context, R.string.server_dificulties,
							Toast.LENGTH_LONG).show();
			}
		} else {
			// Every index other than 0 ends up here without contacting the server.
			UserSettings.showProDialog(screen.settings.context);
		}
		// The dialog is dismissed after every branch that returns normally.
		dialog.dismiss();
	}

}
