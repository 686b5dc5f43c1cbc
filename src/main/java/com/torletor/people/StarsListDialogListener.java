/*
 * Handles a choice in a stars dialog: index 0 asks the server for stars the current user received
 * and index 1 for stars given. The reply is either a status code shown as a toast or a
 * '!'-separated list whose first part is "1" and whose other parts are '|'-separated person
 * records. Those records become PersonEntry objects handed to the people screen with a title
 * matching the choice. Any other index leaves the reply as "empty", which fails the "1" check and
 * shows the server-difficulty toast. The dialog is dismissed at the end.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class StarsListDialogListener implements DialogInterface.OnClickListener {

	private PeopleActionListener actionListener;

	StarsListDialogListener(PeopleActionListener h) {
		actionListener = h;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The request carries only the user id.
		ArrayList<String> uploadEntries = new ArrayList<String>();
		uploadEntries.add(actionListener.peopleScreen.userId);
		String result = "empty";
		// retry while the server has no answer yet
		if (which == 0) {
			// The fetch is repeated while the reply is "empty", at most Login.TRIES times, blocking
			// this thread.
			for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++)
				result = Login
						.fetchServerResponse("starsreceived", uploadEntries);
			// "0" means the list is empty; the toast text depends on which direction was asked
			// for.
			if (result.equals("0"))
				Toast.makeText(actionListener.peopleScreen.context, R.string.no_stars_received,
						Toast.LENGTH_SHORT).show();
		} else if (which == 1) {
			for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++)
				result = Login
						.fetchServerResponse("starsgiven", uploadEntries);
			if (result.equals("0"))
				Toast.makeText(actionListener.peopleScreen.context, R.string.no_stars_given,
						Toast.LENGTH_SHORT).show();
		}
		// Reply codes: "9" means no server, "8" means trouble; after the "0" toast there is no
		// list to show.
		if (result.equals("9"))
			Toast.makeText(actionListener.peopleScreen.context, R.string.no_server_available,
					Toast.LENGTH_LONG).show();
		else if (result.equals("8"))
			Toast.makeText(actionListener.peopleScreen.context, R.string.server_dificulties,
					Toast.LENGTH_LONG).show();
		else if (!result.equals("0")) {

			ArrayList<PersonEntry> starList = new ArrayList<PersonEntry>();
			// Example: "1!r1!r2" splits into the status "1" and two records.
			String[] parts = result.split("\\!");

			if (parts[0].equals("1")) {

				starList.clear();
				for (int i = 1; i < parts.length; i++) {
					PersonEntry entry = new PersonEntry();
					// The -1 limit keeps trailing empty fields, so a record ending in '|' still
					// has every index filled.
					String[] data = parts[i].split("\\|", -1);
					entry.setUserId(data[0]);
					entry.setNickname(data[1]);
					entry.setAvatarUrl(data[2]);
					entry.setTitle(data[3]);
					entry.setSubtitle(data[4]);
					entry.setPhoto(data[5]);
					entry.setPresence(data[6]);
					entry.setStars(data[7]);
					entry.setCountry(data[8]);
					entry.setRegion(data[9]);
					// Index 10 holds the timestamp, handled below, so city and state come from 11
					// and 12.
					entry.setCity(data[11]);
					entry.setState(data[12]);

					try {
						SimpleDateFormat f = null;
						f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date d = f.parse(data[10]);
						String date = f.format(d);
						// shift the server time by the local offset at that time, in
						// milliseconds, half-hour zones and daylight saving included
						int n = Calendar.getInstance().getTimeZone()
								.getOffset(d.getTime());
						// Example: in a zone at UTC+2 the offset is 7200000 ms, so a parsed
						// 10:00:00 becomes 12:00:00.
						d.setTime(n + d.getTime());
						f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						date = f.format(d);
						// The shifted time is stored in the location field in the yyyy/MM/dd
						// HH:mm:ss pattern.
						entry.setLocation(date);
					} catch (ParseException ex) {
						// A timestamp that does not parse is stored unchanged.
						entry.setLocation(data[10]);
					}

					starList.add(entry);
				}

				// The list title is picked by the same index that chose the request.
				if (which == 0)
					actionListener.peopleScreen.loadMembers(actionListener.peopleScreen.context, starList,
							actionListener.peopleScreen.context.getString(R.string.stars_received));
				else if (which == 1)
					actionListener.peopleScreen.loadMembers(actionListener.peopleScreen.context, starList,
							actionListener.peopleScreen.context.getString(R.string.stars_given));
				actionListener.peopleScreen.showMenu();
			} else
				Toast.makeText(actionListener.peopleScreen.context, R.string.server_dificulties,
						Toast.LENGTH_LONG).show();
		}
		// A collection is requested before the dialog is dismissed, on every path that returns
		// normally.
		System.gc();
		dialog.dismiss();
	}

}
