/*
 * Handles a choice in the profile's stars menu: item 0 fetches the stars the profile user
 * received, item 1 those given. The blocking request is retried, then the reply is either a status
 * code or a "1"-headed list parsed into PersonEntry objects and shown in a PopupGroupView. Every
 * path ends by dismissing the dialog.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class ProfileStarsChoiceListener implements DialogInterface.OnClickListener {

	private ComposeHolder host;

	ProfileStarsChoiceListener(ComposeHolder act){

		host = act;

	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {

		ArrayList<String> data = new ArrayList<String>();
		// The only request parameter is the profile's user id from host.eclair.
		data.add(host.eclair.userId);

		String result = "empty";

		// Placeholder title, replaced for items 0 and 1.
		String viewPeopleTitle = " ";

		if (item == 0){

			// Blocks the UI thread, retrying while the reply is "empty", at most Login.TRIES times.
			for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++){

				result = Login.fetchServerResponse("starsreceived", data);

			}

			// "0" means there are no stars; it is not parsed as a list below.
			if (result.equals("0")){

				Toast toast = Toast.makeText(host.eclair.context, R.string.no_stars_received, Toast.LENGTH_SHORT);
				toast.show();

			}

			viewPeopleTitle = host.eclair.context.getString(R.string.stars_received);

		}else if (item == 1){

			for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++){

				result = Login.fetchServerResponse("starsgiven", data);

			}

			if (result.equals("0")){

				Toast toast = Toast.makeText(host.eclair.context, R.string.no_stars_given, Toast.LENGTH_SHORT);
				toast.show();

			}

			viewPeopleTitle = host.eclair.context.getString(R.string.stars_given);

		}

		// "9" means the server is unavailable and "8" means a server error; other replies but "0"
		// are treated as a list.
		if (!result.equals("9") && !result.equals("8") && !result.equals("0")){

			ArrayList<PersonEntry> result_parcels = new ArrayList<PersonEntry>();
			// Records are "!"-separated with the status first; "1!a|...!b|..." gives status "1"
			// and two records.
			String[] separated = result.split("\\!");

			if (separated[0].equals("1")){

				result_parcels.clear();

				for (int i=1; i<separated.length; i++){

					PersonEntry entry = new PersonEntry();

					String message = separated[i];
					// Limit -1 keeps trailing empty fields, so blank last fields still fill
					// indexes up to 12; a record with fewer than 13 fields throws
					// ArrayIndexOutOfBoundsException.
					String[] delimiters = message.split("\\|", -1);

					entry.setUserId(delimiters[0]);
					entry.setNickname(delimiters[1]);
					entry.setAvatarUrl(delimiters[2]);
					entry.setTitle(delimiters[3]);
					entry.setSubtitle(delimiters[4]);
					entry.setPhoto(delimiters[5]);
					entry.setPresence(delimiters[6]);
					entry.setStars(delimiters[7]);
					entry.setCountry(delimiters[8]);
					entry.setRegion(delimiters[9]);
					// Field 10 holds the timestamp handled below, so city and state come from
					// fields 11 and 12.
					entry.setCity(delimiters[11]);
					entry.setState(delimiters[12]);

					try{

						// The timestamp arrives as yyyy-MM-dd HH:mm:ss and is parsed in the
						// device's default zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(delimiters[10]);

						TimeZone tz = Calendar.getInstance().getTimeZone(); 
						int offset = tz.getOffset(date.getTime()); 
						// Adds the zone's offset at that time, daylight saving and half hours
						// included.
						date.setTime(date.getTime() + offset);

						// Reformatted with slashes; the result is stored through setLocation.
						SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

						String date2 = df2.format(date);

						entry.setLocation(date2);

					}catch (ParseException p){

						// When parsing fails the raw field is stored unchanged.
						entry.setLocation(delimiters[10]);

					}

					result_parcels.add(entry);

				}

				PopupGroupView popup1 = null;
				PopupGroupView popup2 = null;

				// Both branches build the same popup; only the title chosen earlier differs.
				if (item == 0){

					popup1 = new PopupGroupView(host.eclair.context, result_parcels, viewPeopleTitle, null);
					popup1.showOptions();

				}else if (item == 1){

					popup2 = new PopupGroupView(host.eclair.context, result_parcels, viewPeopleTitle, null);
					popup2.showOptions();

				}				

			}else{

				// Reached for any status other than "1", including an "empty" reply after all
				// tries.
				Toast toast = Toast.makeText(host.eclair.context, R.string.server_dificulties, Toast.LENGTH_LONG);
				toast.show();

			}

		}else if (result.equals("9")){

			Toast toast = Toast.makeText(host.eclair.context, R.string.no_server_available, Toast.LENGTH_LONG);
			toast.show();

		}else if (result.equals("8")){

			Toast toast = Toast.makeText(host.eclair.context, R.string.server_dificulties, Toast.LENGTH_LONG);
			toast.show();

		}

		dialog.dismiss();

	}

}
