/*
 * Fetches stars for the popup's user: choice 0 asks for stars received and choice 1 for stars
 * given, with the user id as the only parameter. A "0" reply gets its own toast, and "9" and "8"
 * get server error toasts. Any other reply is parsed into PersonEntry items and shown in a
 * PopupGroupView, or ends in an error toast if its first field is not "1". The dialog is dismissed
 * on every path.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Display received or given stars
 *
 */
final class StarsChoiceListener implements android.content.DialogInterface.OnClickListener {
	private PopupActionClickListener owner;

	StarsChoiceListener(PopupActionClickListener actionListener) {
		this.owner = actionListener;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ArrayList pairs = new ArrayList();
		pairs.add(owner.popup.userId);
		// "empty" means no reply yet. For a choice other than 0 or 1 it stays, fails the "1" check
		// below and ends in the error toast.
		String response = "empty";
		if (which == 0) {
			// The request is repeated while the reply is "empty", at most Login.TRIES times, and
			// this click handler blocks meanwhile.
			for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++) {
				response = Login.fetchServerResponse("starsreceived", pairs);
			}
			if (response.equals("0")) Toast.makeText(owner.popup.context, R.string.no_stars_received, Toast.LENGTH_SHORT).show();
		}
		else if (which == 1) {
			for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++) {
				response = Login.fetchServerResponse("starsgiven", pairs);
			}
			if (response.equals("0")) Toast.makeText(owner.popup.context, R.string.no_stars_given, Toast.LENGTH_SHORT).show();
		}
		
		// "9" and "8" are handled as status codes and get their own messages; "0" had its toast
		// above. Every other reply is parsed as a list.
		if (response.equals("9") || response.equals("8")) {
			if (response.equals("9")) {
				Toast.makeText(owner.popup.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
			}
			else if (response.equals("8")) {
				Toast.makeText(owner.popup.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
			}
		}
		else if (!response.equals("0")) {
			ArrayList<PersonEntry> starsReceived = new ArrayList<PersonEntry>();
			// The reply is "1" followed by "!"-separated records; a bare "1" gives an empty list
			// that is still shown.
			String[] stars = response.split("\\!");
			boolean error = false;
			String serverResponse = stars[0];
			if (serverResponse.equals("1")) {
				starsReceived.clear();
				for(int i = 1; i < stars.length; i++) {
					PersonEntry star = new PersonEntry();
					// The limit -1 keeps trailing empty fields, so blank ones at the end still
					// count toward the 13 positions read below; index 10 is a timestamp.
					String[] starInfo = stars[i].split("\\|", -1);
					star.setUserId(starInfo[0]);
					star.setNickname(starInfo[1]);
					star.setAvatarUrl(starInfo[2]);
					star.setTitle(starInfo[3]);
					star.setSubtitle(starInfo[4]);
					star.setPhoto(starInfo[5]);
					star.setPresence(starInfo[6]);
					star.setStars(starInfo[7]);
					star.setCountry(starInfo[8]);
					star.setRegion(starInfo[9]);
					star.setCity(starInfo[11]);
					star.setState(starInfo[12]);
					try {
						// The timestamp is parsed as yyyy-MM-dd HH:mm:ss in the device's default
						// zone and stored, reformatted with slashes, as the entry's location.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date parsedDate = sdf.parse(starInfo[10]);
						sdf.format(parsedDate);
						// This adds the device's zone offset at that time, for example
						// +3600000 ms, daylight saving and half hours included.
						parsedDate.setTime(parsedDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(parsedDate.getTime()));
						
						star.setLocation(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(parsedDate));
					} catch (ParseException e) {
						// A timestamp that cannot be parsed is stored as it came.
						star.setLocation(starInfo[10]);
					}
					starsReceived.add(star);
				}
			}
			else error = true;
			
			if (error) {
				Toast.makeText(owner.popup.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
			}
			else if (which == 0) {
				// Both choices show the same kind of list; only the title string differs.
				PopupGroupView popupGroup = new PopupGroupView(owner.popup.context, starsReceived, owner.popup.context.getString(R.string.stars_received), null);
				popupGroup.showOptions();
			}
			else if (which == 1) {
				PopupGroupView popupGroup = new PopupGroupView(owner.popup.context, starsReceived, owner.popup.context.getString(R.string.stars_given), null);
				popupGroup.showOptions();
			}
		}
		System.gc();
		dialog.dismiss();
	}
}
