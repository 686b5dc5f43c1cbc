package com.torletor.people;

import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Polls the server, then updates the stored online and offline counts, star count, new-entry flag
 * and window title.
 */
final class StarsSyncTask extends AsyncTask<ArrayList, Double, String> {

	StarsSyncTask(UserSettings usersettings) {
		this(usersettings, (byte) 0);
	}

	protected final String doInBackground(ArrayList aarraylist[]) 
	{
		// "empty" means no answer arrived, and the request is repeated while it comes back, at
		// most Login.TRIES times.
		String response = "empty";
		for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++)
			response = Login.fetchServerResponse("pingserver", aarraylist[0]);
		return response;
	}

	protected final void onPostExecute(String paramString) {
			String answer = new String(paramString);
			String dumb;
			// "8" and "9" are failure codes and go to the offline handling at the end.
			if (!answer.equals("8") && !answer.equals("9")) {
				String s2[] = answer.split("\\|", -1);
				if (s2[0].equals("1")) {
					dumb = s2[1];
					String offline = s2[2];
					settings.prefsEditor.putString("online", dumb);
					settings.prefsEditor.putString("offline", offline);
					settings.prefsEditor.commit();
					// Only a rise in stars fetches who gave them; a drop just overwrites the
					// stored value.
					if (Integer.parseInt(settings.stars) < Integer.parseInt(s2[3])) {
						// Count of new stars, e.g. stored 3 and server 5 gives 2.
						int i = Integer.parseInt(s2[3])
								- Integer.parseInt(settings.stars);
						settings.stars = s2[3];
						settings.prefsEditor.putString("stars", settings.stars);
						settings.prefsEditor.commit();
						settings.starsView.setText(settings.stars);
						ArrayList e = new ArrayList();
						e.add(settings.userId);
						e.add(Integer.toString(i));
						// Its own reply, so that a failed lookup does not mark the ping as failed.
						String givers = "empty";
						for (int tries = 0; givers.equals("empty") && tries < Login.TRIES; tries++) {
							givers = Login.fetchServerResponse("stars5min", e);
						}
						ArrayList pArrayList3 = new ArrayList();
						if (!givers.equals("9") && !givers.equals("8")) {
							// The reply is records separated by "!" with fields separated by "|";
							// record 0 is the status.
							String as1[] = givers.split("\\!");
							if (as1[0].equals("1")) {
								pArrayList3.clear();
								for (int j = 1; j < as1.length; j++) {
									PersonEntry pPerson = new PersonEntry();
									
									String as2[] = as1[j].split("\\|", -1);
									pPerson.setUserId(as2[0]);
									pPerson.setNickname(as2[1]);
									pPerson.setAvatarUrl(as2[2]);
									pPerson.setTitle(as2[3]);
									pPerson.setSubtitle(as2[4]);
									pPerson.setPhoto(as2[5]);
									pPerson.setPresence(as2[6]);
									pPerson.setStars(as2[7]);
									pPerson.setCountry(as2[8]);
									pPerson.setRegion(as2[9]);
									// Index 10 is skipped here and used for the date below.
									pPerson.setCity(as2[11]);
									pPerson.setState(as2[12]);
									try
									{
										pPerson.setLatitude(Double.parseDouble(as2[13]));
										pPerson.setLongitude(Double.parseDouble(as2[14]));
									} catch (NumberFormatException exception) {}
									try 
									{
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date date = sdf.parse(as2[10]);
										// Moves the server time by the time zone's offset at that
										// time, e.g. 13:00 with a UTC+2 zone becomes 15:00;
										// daylight saving and half-hour offsets included.
										date.setTime(Calendar.getInstance().getTimeZone().getOffset(date.getTime()) + date.getTime());
										sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
										pPerson.setLocation(sdf.format(date));
									} catch (ParseException dateException) { pPerson.setLocation(as2[10]);}
									pArrayList3.add(pPerson);
								}
								// Picks the singular or plural message; a count of 0 or less shows
								// nothing.
								if (i == 1)
									settings.showGiveStarsDialog(settings.context, R.string.received_star, pArrayList3);
								else
									if (i > 1)
										settings.showGiveStarsDialog(settings.context, R.string.received_stars, pArrayList3);
							}
						}
					} else if (Integer.parseInt(settings.stars) > Integer.parseInt(s2[3])) {
						settings.stars = s2[3];
						settings.prefsEditor.putString("stars", settings.stars);
						settings.prefsEditor.commit();
						settings.starsView.setText(settings.stars);
					}
					// Field 6 differs from the last entry seen, so the entry label turns yellow
					// and the new-entries flag is set.
					if (!s2[6].equals(settings.prefs.getString("lastentry", ""))) {
						SpannableString spannablestring = SpannableString.valueOf(settings.entriesButton.getText());
						spannablestring.setSpan(new ForegroundColorSpan(0xffffff00), 0, spannablestring.length(), 
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						settings.entriesButton.setText(spannablestring);
						settings.prefsEditor.putBoolean("newEntries", true);
						settings.prefsEditor.commit();
					} else {
						SpannableString spannablestring = SpannableString.valueOf(settings.entriesButton.getText());
						spannablestring.setSpan(new ForegroundColorSpan(0xff000000), 0, spannablestring.length(), 
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						settings.entriesButton.setText(spannablestring);
						settings.prefsEditor.putBoolean("newEntries", false);
						settings.prefsEditor.commit();
					}
					// Title format: "<online> <app> <online label> | <offline> <app> <offline
					// label>".
					settings.setTitle((new StringBuilder(String.valueOf(settings.prefs
									.getString("online", "0")))).append(" ").
									append(settings.getString(R.string.app_name)).append(" ").
									append(settings.getString(R.string.online)).append(" | ").
									append(settings.prefs.getString("offline", "0")).append(" ").
									append(settings.getString(R.string.app_name)).append(" ").
									append(settings.getString(R.string.offline)).toString());
				} else {
					// A status other than "1" is treated as failure code 9.
					answer = "9";
				}
			}
			// Any failure marks the user offline and keeps the current status texts for later
			// display.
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
	 * Only called by the public constructor; the byte argument is ignored.
	 */
	private StarsSyncTask(UserSettings usersettings, byte byte0) {
		super();
		settings = usersettings;
	}
}
