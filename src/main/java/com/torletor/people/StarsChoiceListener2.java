/*
 * Handles a choice in the member menu's stars dialog: item 0 fetches the stars the current user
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

final class StarsChoiceListener2 implements DialogInterface.OnClickListener {

	private PeopleMenuClickListener owner;

	StarsChoiceListener2(PeopleMenuClickListener owner){

		this.owner = owner;

	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {

		ArrayList<String> data = new ArrayList<String>();
		// The only request parameter is the current user's id from the overlay.
		data.add(owner.host.currentUserId);

		String result = "empty";

		// Placeholder title, replaced for items 0 and 1.
		String viewPeopleTitle = " ";

		if (item == 0){

			// Loops while the reply is "empty", at most Login.TRIES times, blocking the UI thread
			// meanwhile.
			for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++){

				result = Login.fetchServerResponse("starsreceived", data);

			}

			// A reply of "0" means there are no stars, and there is no list to show.
			if (result.equals("0")){

				Toast toast = Toast.makeText(owner.host.context, R.string.no_stars_received, Toast.LENGTH_SHORT);
				toast.show();

			}

			viewPeopleTitle = owner.host.context.getString(R.string.stars_received);

		}else if (item == 1){

			for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++){

				result = Login.fetchServerResponse("starsgiven", data);

			}

			if (result.equals("0")){

				Toast toast = Toast.makeText(owner.host.context, R.string.no_stars_given, Toast.LENGTH_SHORT);
				toast.show();

			}

			viewPeopleTitle = owner.host.context.getString(R.string.stars_given);

		}

		// "9" means no server and "8" a server fault; any other reply except "0" is parsed as a
		// list.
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
						sdf.format(date);

						TimeZone tz = Calendar.getInstance().getTimeZone(); 
						int offset = tz.getOffset(date.getTime()); 
						// Moves the parsed time forward by the zone's offset at that time,
						// daylight saving and half hours included (+5:30 gives 19800000 ms).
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

					popup1 = new PopupGroupView(owner.host.context, result_parcels, viewPeopleTitle, null);
					popup1.showOptions();

				}else if (item == 1){

					popup2 = new PopupGroupView(owner.host.context, result_parcels, viewPeopleTitle, null);
					popup2.showOptions();

				}				

			}else{

				// Reached for any status other than "1", including an "empty" reply after all
				// tries.
				Toast toast = Toast.makeText(owner.host.context, R.string.server_dificulties, Toast.LENGTH_LONG);
				toast.show();

			}

		}else if (result.equals("9")){

			Toast toast = Toast.makeText(owner.host.context, R.string.no_server_available, Toast.LENGTH_LONG);
			toast.show();

		}else if (result.equals("8")){

			Toast toast = Toast.makeText(owner.host.context, R.string.server_dificulties, Toast.LENGTH_LONG);
			toast.show();

		}

		dialog.dismiss();

	}

}
