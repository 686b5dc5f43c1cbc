/*
 * Handles a choice in the stars dialog. Item 0 fetches stars received and item 1 stars given,
 * asking again while the reply is "empty". "9" and "8" show server error toasts, and "0" shows a
 * no-stars toast. Any other reply must start with "1", followed by "!"-separated rows of
 * "|"-separated fields; each row becomes a PersonEntry shown in a PopupGroupView. For received
 * stars the row count then replaces the stored and displayed star count, with a dialog when it
 * grew. The dialog is dismissed at the end.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class StarsDialogListener implements DialogInterface.OnClickListener {
    private MyStarsClickListener owner;

	public void onClick(DialogInterface dialog, int which) {
		String response = "empty";
		ArrayList userPairs = new ArrayList();
		// The server request carries only the current user's id.
		userPairs.add(owner.settings.userId);
		if (which == 0) {
			//Received stars
			for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++) {
				response = Login.fetchServerResponse("starsreceived",userPairs);
			}
			if (response.equals("0")) {
				Toast.makeText(owner.settings.context, R.string.no_stars_received, Toast.LENGTH_SHORT).show();
				// No star received: the stored count follows, as it does for a list below.
				owner.settings.stars = "0";
				owner.settings.prefsEditor.putString("stars", owner.settings.stars);
				owner.settings.prefsEditor.commit();
				owner.settings.starsView.setText(owner.settings.stars);
			}
		}
		else {
			if (which == 1) {
				//Given stars
				for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++) {
					response = Login.fetchServerResponse("starsgiven",userPairs);
				}
				if (response.equals("0")) {
					Toast.makeText(owner.settings.context, R.string.no_stars_given, Toast.LENGTH_SHORT).show();
				}
			}
		}
		// "9" and "8" are server errors and skip parsing; "0" had its toast above.
		if (response.equals("9") || response.equals("8")) {
			if (response.equals("9")) { // No server available
				Toast.makeText(owner.settings.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
			}
			else {
				if (response.equals("8")) {
					Toast.makeText(owner.settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (!response.equals("0")) {
			ArrayList starMembers = new ArrayList();
			// The reply starts with "1" and then has rows separated by "!".
			String[] starBuffer = response.split("\\!"); //Each row separated by "!"
			// For example "1!rowA!rowB" yields two rows. A reply still "empty", or any other first
			// field, falls to the server difficulties toast, as does a which other than 0 or 1.
			if (starBuffer[0].equals("1")) {
				starMembers.clear(); // Remove previous entries
				for (int s = 1; s < starBuffer.length; s++){
					PersonEntry entryInfo = new PersonEntry();
					String personInfo = starBuffer[s];
					// The -1 limit keeps empty trailing fields so the positions hold; a row needs
					// at least 15 fields. Field 10 holds the date, which is stored as the
					// location.
					String[] rowBuffer = personInfo.split("\\|", -1);
					entryInfo.setUserId(rowBuffer[0]);
					entryInfo.setNickname(rowBuffer[1]);
					entryInfo.setAvatarUrl(rowBuffer[2]);
					entryInfo.setTitle(rowBuffer[3]);
					entryInfo.setSubtitle(rowBuffer[4]);
					entryInfo.setPhoto(rowBuffer[5]);
					entryInfo.setPresence(rowBuffer[6]);
					entryInfo.setStars(rowBuffer[7]);
					entryInfo.setCountry(rowBuffer[8]);
					entryInfo.setRegion(rowBuffer[9]);
					entryInfo.setCity(rowBuffer[11]);
					entryInfo.setState(rowBuffer[12]);
		            try {
		            	// If latitude does not parse, neither coordinate is set. If only longitude
		            	// fails, latitude is already stored.
		            	entryInfo.setLatitude(Double.parseDouble(rowBuffer[13]));
		            	entryInfo.setLongitude(Double.parseDouble(rowBuffer[14]));
		            }
		            catch (NumberFormatException ne) {
		                // Nothing to do
		            }
		            try{
		            	SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		           		// Adds the local UTC offset at that time, daylight saving included.
		           		// For example, +5:30 adds 5 hours 30 minutes.
		           		// Unparsable text is stored as it is.
		           		Date myDate = dateFormatInput.parse(rowBuffer[10]);  // Transform date
		           		myDate.setTime(myDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(myDate.getTime()));
		            	// The adjusted time is written with slashes in place of dashes.
		            	dateFormatInput = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		            	entryInfo.setLocation(dateFormatInput.format(myDate));
		            }
		            catch (ParseException e){
		           		entryInfo.setLocation(rowBuffer[10]);
		            }
					starMembers.add(entryInfo);
				}
				PopupGroupView mygroup = null;
				if (which == 0) {
	                mygroup = new PopupGroupView(owner.settings.context, starMembers, owner.settings.getString(R.string.stars_received), null);
				}
				else {
					if (which == 1) {
		                mygroup = new PopupGroupView(owner.settings.context, starMembers, owner.settings.getString(R.string.stars_given), null);
					}
				}
				
				// mygroup is non-null here: a which other than 0 or 1 leaves the reply "empty", so
				// this branch is not reached.
				mygroup.showOptions();
				if (which == 0) {
			        // One star per row: "1!a!b!c" gives 3. The stored count must parse as an
			        // integer.
			        int realStars = starBuffer.length - 1;
			    	// A stored 1 and a real 3 give newStars 2, the plural dialog and a stored 3.
			    	// If the stored count is higher, it is lowered without a dialog.
			    	if (Integer.parseInt(owner.settings.stars) < realStars) {
			    		int newStars = realStars - Integer.parseInt(owner.settings.stars);
			    		owner.settings.stars = Integer.toString(realStars);
			            owner.settings.prefsEditor.putString("stars", owner.settings.stars);
			            owner.settings.prefsEditor.commit(); // Clean up
			            owner.settings.starsView.setText(owner.settings.stars);
						if (newStars == 1) {
							owner.settings.showOkDialog(owner.settings.context, R.string.received_star);
						}
						else {
							if (newStars > 1) {
								owner.settings.showOkDialog(owner.settings.context, R.string.received_stars);
							}
						}
			    	}
					else {
						if (Integer.parseInt(owner.settings.stars) > realStars) {
			    	    	owner.settings.stars = Integer.toString(realStars);
			                owner.settings.prefsEditor.putString("stars", owner.settings.stars);
			                owner.settings.prefsEditor.commit(); // Clean up
			                owner.settings.starsView.setText(owner.settings.stars);
						}
					}
				
				}
			}
			else {
				Toast.makeText(owner.settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
			}
		}
		// Runs after every reply, error toasts included.
		dialog.dismiss();
	}

	StarsDialogListener(MyStarsClickListener starsListener) {
		this.owner = starsListener;
	}
}
