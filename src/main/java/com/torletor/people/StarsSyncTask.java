/*
 * Background ping that refreshes a UserSettings screen. doInBackground sends 'pingserver' with the
 * first parameter list and retries while the reply is 'empty'. onPostExecute reads a '|' reply
 * whose fields are the status '1', the online count, the offline count, the star total and, at
 * index 6, the last entry. It stores the counts, syncs the star total and, when stars rose,
 * fetches and shows who gave the new ones. It recolours the entries button and rebuilds the title.
 * Replies '8' or '9', or any reply whose first field is not '1', put the screen in the offline
 * state.
 */
package com.torletor.people;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class StarsSyncTask extends AsyncTask<ArrayList, Double, String> {

	/**
	 * Delegates to the private constructor; the byte argument only gives that constructor a
	 * separate signature.
	 */
	StarsSyncTask(UserSettings usersettings) {
		this(usersettings, (byte) 0);
	}

	protected final String doInBackground(ArrayList params[]) 
	{
		// "empty" means no answer arrived, and the request is repeated while it comes back, at
		// most Login.TRIES times.
		String response = "empty";
		for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++)
			response = Login.fetchServerResponse("pingserver", params[0]);
		return response;
	}

	protected final void onPostExecute(String answer) {
			String online;
			// The -1 split keeps trailing empty fields. A '1' reply needs at least 7 fields,
			// because index 6 is read below.
			if (!answer.equals("8") && !answer.equals("9")) {
				String parts[] = answer.split("\\|", -1);
				if (parts[0].equals("1")) {
					online = parts[1];
					String offline = parts[2];
					settings.prefsEditor.putString("online", online);
					settings.prefsEditor.putString("offline", offline);
					settings.prefsEditor.commit();
					// Both values must be integer strings, or parseInt throws. For example, a
					// stored 3 and a server value of 5 give newStars 2 and the plural dialog.
					if (Integer.parseInt(settings.stars) < Integer.parseInt(parts[3])) {
						int newStars = Integer.parseInt(parts[3])
								- Integer.parseInt(settings.stars);
						settings.stars = parts[3];
						settings.prefsEditor.putString("stars", settings.stars);
						settings.prefsEditor.commit();
						settings.starsView.setText(settings.stars);
						// The follow-up request sends the user id and the number of new stars.
						ArrayList values = new ArrayList();
						values.add(settings.userId);
						values.add(Integer.toString(newStars));
						// Its own reply, so that a failed lookup does not mark the ping as failed.
						String givers = "empty";
						// This request runs inside onPostExecute, which AsyncTask calls on the
						// main thread, so it completes before the screen updates below.
						for (int tries = 0; givers.equals("empty") && tries < Login.TRIES; tries++) {
							givers = Login.fetchServerResponse("stars5min", values);
						}
						ArrayList people = new ArrayList();
						if (!givers.equals("9") && !givers.equals("8")) {
							String records[] = givers.split("\\!");
							if (records[0].equals("1")) {
								people.clear();
								for (int j = 1; j < records.length; j++) {
									PersonEntry person = new PersonEntry();
									
									// Same record layout as the stars list, plus latitude and
									// longitude at indexes 13 and 14.
									String fields[] = records[j].split("\\|", -1);
									person.setUserId(fields[0]);
									person.setNickname(fields[1]);
									person.setAvatarUrl(fields[2]);
									person.setTitle(fields[3]);
									person.setSubtitle(fields[4]);
									person.setPhoto(fields[5]);
									person.setPresence(fields[6]);
									person.setStars(fields[7]);
									person.setCountry(fields[8]);
									person.setRegion(fields[9]);
									person.setCity(fields[11]);
									person.setState(fields[12]);
									try
									{
										person.setLatitude(Double.parseDouble(fields[13]));
										person.setLongitude(Double.parseDouble(fields[14]));
									} catch (NumberFormatException exception) {}
									try 
									{
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date date = sdf.parse(fields[10]);
										// Moves the server time by the time zone's offset at that
										// time, e.g. 13:00 with a UTC+2 zone becomes 15:00;
										// daylight saving and half-hour offsets included.
										date.setTime(Calendar.getInstance().getTimeZone().getOffset(date.getTime()) + date.getTime());
										sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
										person.setLocation(sdf.format(date));
									} catch (ParseException dateException) { person.setLocation(fields[10]);}
									people.add(person);
								}
								// newStars is always positive in this branch, so a value of 1
								// picks the singular text and any other value the plural.
								if (newStars == 1)
									settings.showGiveStarsDialog(settings.context, R.string.received_star, people);
								else
									if (newStars > 1)
										settings.showGiveStarsDialog(settings.context, R.string.received_stars, people);
							}
						}
					} else if (Integer.parseInt(settings.stars) > Integer.parseInt(parts[3])) {
						// A lower server total replaces the stored one without any dialog; equal
						// totals change nothing.
						settings.stars = parts[3];
						settings.prefsEditor.putString("stars", settings.stars);
						settings.prefsEditor.commit();
						settings.starsView.setText(settings.stars);
					}
					// A last entry that differs from the saved 'lastentry' colours the button
					// yellow and sets newEntries. A matching one colours it black and clears the
					// flag. This method does not write 'lastentry'.
					if (!parts[6].equals(settings.prefs.getString("lastentry", ""))) {
						SpannableString span = SpannableString.valueOf(settings.entriesButton.getText());
						span.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, span.length(), 
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						settings.entriesButton.setText(span);
						settings.prefsEditor.putBoolean("newEntries", true);
						settings.prefsEditor.commit();
					} else {
						SpannableString span = SpannableString.valueOf(settings.entriesButton.getText());
						span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span.length(), 
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						settings.entriesButton.setText(span);
						settings.prefsEditor.putBoolean("newEntries", false);
						settings.prefsEditor.commit();
					}
					// The title is rebuilt from the counts just committed, as '<online> <app>
					// <online> | <offline> <app> <offline>'.
					settings.setTitle((new StringBuilder(String.valueOf(settings.prefs
									.getString("online", "0")))).append(" ").
									append(settings.getString(R.string.app_name)).append(" ").
									append(settings.getString(R.string.online)).append(" | ").
									append(settings.prefs.getString("offline", "0")).append(" ").
									append(settings.getString(R.string.app_name)).append(" ").
									append(settings.getString(R.string.offline)).toString());
				} else {
					// Replacing the answer with '9' sends an unexpected reply, including one still
					// 'empty', into the offline block below.
					answer = "9";
				}
			}
			// Offline state: clears the info text, shows not_login, sets presence to '0' and the
			// offline flag, and saves both texts under the _temp keys.
			if (answer.equals("8") || answer.equals("9")) {
				settings.infoView.setText("");
				settings.dateTimeView.setText(R.string.not_login);
				settings.statusView.setImageDrawable(settings.getResources().getDrawable(R.drawable.presence_offline));
				settings.presence = "0";
				settings.offline = true;
				settings.prefsEditor.putString("datetime_temp", settings.dateTimeView.getText().toString());
				settings.prefsEditor.putString("info_temp", settings.infoView.getText().toString());
				settings.prefsEditor.commit();
				settings.setTitle(R.string.no_network_available);
			}
	}

	private UserSettings settings;

	/**
	 * Sets the UserSettings that every step of onPostExecute reads and writes.
	 */
	private StarsSyncTask(UserSettings usersettings, byte byte0) {
		super();
		settings = usersettings;
	}
}
