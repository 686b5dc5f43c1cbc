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
import java.util.TimeZone;

/**
 * Fetches the login status in the background and applies it to the UserSettings screen on the UI
 * thread.
 */
final class StatusLoadTask extends AsyncTask<ArrayList<String>, Void, Object> {
	
	/**
	 * Caller
	 */
	private UserSettings settings;
	
	/**
	 * Constructs a new status load task
	 * 
	 * @param activity  		Parent activity
	 */
	StatusLoadTask(UserSettings activity){
		this.settings = activity;
	}
	
    /**
     * Post to server
     * 
     * @param data One or more usernames to send to server
     * 
     * @return The returned value
     */
	@Override
	protected final Object doInBackground(ArrayList<String>... data){
    	String result = "empty";
    	// try to contact server for the status
    	for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++){
    		// Asks again while the reply is "empty", at most Login.TRIES times; a reply still
    		// "empty" is handled below like any reply not flagged "1".
    		result = Login.fetchServerResponse("login", data[0]);
    	}
        return result;
    }
    
    /**
     * Save last known status details additional to initial login result
     * 
     * @param result The result from the server (which is 0 for unauthentication)
     */
    @Override
	protected final void onPostExecute(Object result1){
    	String result = (String)result1;
    	// "0" means unauthenticated, "9" server down, "8" no data; any other reply is a
    	// "|"-separated record.
    	if (result.equals("0")){
    		// unauthenticated
    		settings.clearAccounts();
    		settings.refreshStatus();
    	}
    	else if (result.equals("9")){
    		settings.prefsEditor.putBoolean("serverDown", true);
    		settings.prefsEditor.commit();
    	}
    	else if (result.equals("8")){
    		settings.prefsEditor.putBoolean("noData", true);
    		settings.prefsEditor.commit();
    	}
    	else {
    		// The -1 limit keeps trailing empty fields so that index 8 exists; a reply with fewer
    		// than 9 fields throws here.
    		String[] parts = result.split("\\|",-1);
    		if (parts[0].equals("1")){
    			String datetime = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss").format(new Date());
    			String online = parts[1];
    			String offline = parts[2];
    			// A non-empty originator raises a notification with the message below.
    			String originator = parts[6];
    			String message = parts[7];
    			settings.infoView.setText(R.string.login_since);
    			settings.dateTimeView.setText(datetime);
    			settings.statusView.setImageDrawable(
    				settings.getResources().getDrawable(android.R.drawable.presence_online));
    			settings.presence = "1";
    			// store variables in the shared preferences
    			settings.prefsEditor.putString("online", online);
    			settings.prefsEditor.putString("offline", offline);
    			settings.prefsEditor.putString("datetime_temp", 
    				settings.dateTimeView.getText().toString());
    			settings.prefsEditor.putString("info_temp", 
    				settings.infoView.getText().toString());
    			settings.prefsEditor.commit();
    			// check for change in star count
    			if (Integer.parseInt(settings.stars) < 
    					Integer.parseInt(parts[5])){
    				// increase in number of stars recieved
    				int stars = Integer.parseInt(parts[5]) - 
    					Integer.parseInt(settings.stars);
    				// A rise in stars, e.g. 3 to 5, stores 5 and asks the server about the 2 new
    				// ones.
    				settings.stars = parts[5];
    				settings.prefsEditor.putString("stars", settings.stars);
    				settings.prefsEditor.commit();
    				settings.starsView.setText(settings.stars);
    				if (settings.mode.equals("2")){
    					ArrayList<String> data = new ArrayList<String>();
    					// The login reply stays in result, so a failed lookup here does not
    					// show the offline state below.
    					String given = "empty";
    					data.add(settings.userId);
    					data.add(Integer.toString(stars));
    					// Runs on the UI thread; asks again while the reply is "empty", at most
    					// Login.TRIES times.
    					for (int tries = 0; given.equals("empty") && tries < Login.TRIES; tries++){
    						// try to contact server for the stars received
    						given = Login.fetchServerResponse("stars5min", data);
    					}
    					ArrayList<PersonEntry> people = new ArrayList<PersonEntry>();
    					if (!given.equals("9")&&!given.equals("8")){
    						// Records are separated by "!" and the first one is the status flag;
    						// each person record needs at least 15 "|" fields.
    						String parts2[] = given.split("\\!");
    						if (parts2[0].equals("1")){
    							people.clear();
    							for (int i=1;i<parts2.length;i++){
    								PersonEntry person = new PersonEntry();
    								String store[] = parts2[i].split("\\|",-1);
        							person.setUserId(store[0]);
        							person.setNickname(store[1]);
        	    					person.setAvatarUrl(store[2]);
        	    					person.setTitle(store[3]);
        	    					person.setSubtitle(store[4]);
        	    					person.setPhoto(store[5]);
        	    					person.setPresence(store[6]);
        	    					person.setStars(store[7]);
        	    					person.setCountry(store[8]);
        	    					person.setRegion(store[9]);
        	    					// Index 10 holds the location time and is handled separately
        	    					// below; 11 is the city.
        	    					person.setCity(store[11]);
        	    					person.setState(store[12]);
        	    					try {
        	    						// Unparseable coordinates are ignored and the person keeps
        	    						// default values.
        	    						person.setLatitude(Double.parseDouble(store[13]));
        	    						person.setLongitude(Double.parseDouble(store[14]));
        	    					} catch (NumberFormatException e){}
        	    					// reformat location date
        	    					try {
        	    						SimpleDateFormat datetimeformat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        	    						Date locationDate = datetimeformat.parse(store[10]);
        	    						datetimeformat.format(locationDate);
        	    						Calendar cal = Calendar.getInstance();
        	    						TimeZone tz = cal.getTimeZone();
        	    						// the zone's offset at that time in ms, daylight saving included
        	    						int offset = tz.getOffset(locationDate.getTime());
        	    						locationDate.setTime(offset + locationDate.getTime());
        	    						person.setLocation(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(locationDate));
        	    					} catch (ParseException e) {
        	    						// An unparseable time is shown as received.
        	    						person.setLocation(store[10]);
        	    					}
    								people.add(person);
    							}
    							// Chooses singular or plural text; no notice when stars is 0.
    							if (stars==1){
        							// show notice of stars received
        	    					settings.showGiveStarsDialog(settings.context,R.string.
        	    						received_star,people);
        						}
        						else if (stars>1){
        							// show notice of stars received
        	    					settings.showGiveStarsDialog(settings.context,R.string.
        	    						received_stars,people);
        						}
    						}
    					}
    				}
    			}
    			else if (Integer.parseInt(settings.stars) > 
    					Integer.parseInt(parts[5])){
    				// could be starred off
    				settings.stars = parts[5];
    				settings.prefsEditor.putString("stars", settings.stars);
    				settings.prefsEditor.commit();
    				settings.starsView.setText(settings.stars);
    			}
    			// store previous image in the shared preferences
				String img = parts[3];
				settings.profileUrl = parts[4];
				settings.prefsEditor.putString("img", img);
				settings.prefsEditor.putString("url", settings.profileUrl);
				settings.prefsEditor.commit();
				// Screens at most 480 on both sides request the small image by renaming the
				// "n.jpg" suffix to "s.jpg".
				if ((settings.metrics.widthPixels <= 480)&&
						(settings.metrics.heightPixels <= 480)){
    				// use S size for small screens
    				img = img.replaceAll("n.jpg", "s.jpg");
    			}
    			// find the avatar name
    			String[] imgSections = img.split("\\/",-1);
    			// The image loads only when none is cached or the file name differs from the last
    			// known avatar name.
    			if ((settings.avatarDrawable==null)||
						((settings.urlParts != null)&&(
						!settings.urlParts[settings.urlParts.length-1].
						equals(imgSections[imgSections.length-1])))){
    				// only load avatar image if changed
					settings.avatarDrawable = 
						Login.loadDrawable(img);
					// When loading fails a gendered default is used, sized to match the requested
					// suffix; for any other suffix it stays null.
					if (settings.avatarDrawable == null){
    					// set as default image
    					if (img.contains("n.jpg")){
    						if (settings.prefs.
    								getString("gender", "").
    								equals("female")){
    							settings.avatarDrawable =
    								settings.getResources().
    								getDrawable(R.drawable.female_n);
    						}
    						else {
    							settings.avatarDrawable =
    								settings.getResources().
    								getDrawable(R.drawable.male_n);
    						}
    					}
    					else if (img.contains("s.jpg")){
    						if (settings.prefs.
    								getString("gender", "").
    								equals("female")){
    							settings.avatarDrawable =
    								settings.getResources().
    								getDrawable(R.drawable.female_s);
    						}
    						else {	
    							settings.avatarDrawable =
    								settings.getResources().
    								getDrawable(R.drawable.male_s);
    						}
    					}
    				}
					else {
						if (imgSections.length>0){
							// save avatar to cache
							settings.fileSettings.saveImage(settings.avatarDrawable,
								imgSections[imgSections.length-1]);
						}
					}
					// The order is crop first, then scale; 800+ screens shrink to 0.7, 480+ grow
					// to 1.25, 432 or less shrink to 0.57.
					settings.avatarDrawable = Login.cropToFrame(settings.avatarDrawable);
    				/* adjust width and height to be the same size for
    				different screen resolutions */
    				if ((settings.metrics.widthPixels >= 800)&&
    						(settings.metrics.heightPixels >= 800)){
    					settings.avatarDrawable = Login.scaleDrawable(settings.avatarDrawable,0.7);
    				}
    				else if ((settings.metrics.widthPixels >= 480)&&
    						(settings.metrics.heightPixels >= 480)){
    					settings.avatarDrawable = Login.scaleDrawable(settings.avatarDrawable,1.25);
    				}
    				else if ((settings.metrics.widthPixels <= 432)&&
    						(settings.metrics.heightPixels <= 432)){
    					settings.avatarDrawable = Login.scaleDrawable(settings.avatarDrawable,0.57);
    				}
					// set up image view
	    			settings.avatarView.setImageDrawable(settings.avatarDrawable);
				}
    			settings.prefsEditor.putBoolean("noData", false);
    			settings.prefsEditor.putBoolean("serverDown", false);
    			settings.prefsEditor.commit();
    			// Index 8 is compared with the stored "lastentry" to colour the entries button
    			// yellow (new) or black.
    			if (!parts[8].equals(settings.prefs.
    					getString("lastentry", ""))){
    				// highlight journal entries button if entries changed
    				SpannableString span = SpannableString.valueOf(settings.entriesButton.getText());
    				span.setSpan(new ForegroundColorSpan(Color.YELLOW), 0,
    					span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    				settings.entriesButton.setText(span);
    				// mark entries as new
    				settings.prefsEditor.putBoolean("newEntries", true);
    				settings.prefsEditor.commit();
    			}
    			else {
    				// un-highlight journal entries button if no new entries
    				SpannableString span = SpannableString.valueOf(settings.entriesButton.getText());
    				span.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
    					span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    				settings.entriesButton.setText(span);
    				// mark as read
    				settings.prefsEditor.putBoolean("newEntries", false);
    				settings.prefsEditor.commit();
    			}
    			// display a message sent with the status
    			if ((!originator.equals(""))&&
    					(settings.notifyEnabled)){
    				settings.cancelNotifications();
        			settings.showNotification(settings.context,originator,message);
    			}
    			// set the title
        		settings.setTitle(
    				settings.prefs.getString("online", "0")+" "+
    				settings.getString(R.string.app_name)+" "+
    				settings.getString(R.string.online)+" | "+
    				settings.prefs.getString("offline", "0")+" "+
    				settings.getString(R.string.app_name)+" "+
    				settings.getString(R.string.offline));
    		}
    		else {
    			settings.prefsEditor.putBoolean("noData", true);
    			settings.prefsEditor.commit();
    			// A record not flagged "1" is treated like a server-down reply in the offline
    			// block below.
    			result = "9";
    		}
    	}
    	// Every failure reply shows the offline state and stores its text as the shown status.
    	if ((result.equals("0"))||(result.equals("8"))||(result.equals("9"))){
    		settings.offline = true;
			settings.infoView.setText("");
			settings.dateTimeView.setText(R.string.not_login);
			settings.statusView.setImageDrawable(
                settings.getResources().getDrawable(R.drawable.presence_offline));
			settings.presence = "0";
			// store variables in the shared preferences
			settings.prefsEditor.putString("datetime_temp", settings.dateTimeView.getText().toString());
			settings.prefsEditor.putString("info_temp", settings.infoView.getText().toString());
            settings.prefsEditor.commit();
			settings.setTitle(R.string.no_network_available);
    	}
    	// show warning if required
    	if ((settings.visible)&&(settings.paused == false)){
    		if (settings.prefs.getBoolean("noData", false)){
    			settings.showOkDialog(settings.context, R.string.no_data);
    		}
        	else if (settings.prefs.getBoolean("serverDown", false)){
        		settings.showOkDialog(settings.context, R.string.server_down);
        	}
    		settings.scheduleStarRequest();
    	}
	}
    
}//End of StatusLoadTask class
