package com.torletor.people;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Background fetch of the entries list; the response is a code string ("0", "2", "8", "9") or a
 * "!"-separated list whose first field is "1".
 */
final class EntriesTask extends AsyncTask {

	private UserSettings settings;
	
	EntriesTask(UserSettings settings) {
		
		
		this.settings = settings;
	
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		
		// Doing task in the background
		Object result = "empty";
		
		// Retry while the server returns an empty response, at most Login.TRIES times
	    for (int tries = 0; ((String)result).equals("empty") && tries < Login.TRIES; tries++) {
	    	// Get server response
	    	result = Login.fetchServerResponse("entries", (ArrayList<String>)params[0]);
	    }
    
		return result;
		
	}

    protected final void onPostExecute(Object result) {
    	
    	// The result is always a String, since doInBackground only ever returns the response
    	// string.
    	String response = ((String)result);
    	
    	// "0" is a server error; the entries popup is not shown and the date is not saved.
    	if (response.equals("0")) {
			
    		UserSettings.showServerError(settings.context);
			
		} else if (response.equals("2")) {
			
			// Show the existing entries again
		    PopupGroupView popup;
		    
		    // Reset distances
			for (int i=0; i < settings.people.size(); i++) {
				
				// -1 clears any distance left from a map distance sort, so the popup does not show
				// a stale value.
				settings.people.get(i).setDistance(-1);
				
			}
			
			// Show entries popup, with the last count of new entries if any
		    if (settings.prefs.getInt("entriesDiff", 0) > 0) {
		    	
		    	String title = settings.getString(R.string.app_name) + " " + settings.getString(R.string.entries) + " (+" + settings.prefs.getInt("entriesDiff", 0) + ")";
		    	popup = new PopupGroupView(settings.context, settings.people, title, null);
		    	
		    } else {
		    	
		    	popup = new PopupGroupView(settings.context, settings.people, settings.getString(R.string.app_name) + " " + settings.getString(R.string.entries), null);
		    	
		    }
		    
		    popup.showOptions();
			
			// Save current date, shifted by the time zone offset, to preferences
			Calendar calendar = Calendar.getInstance();
            TimeZone tz = calendar.getTimeZone();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = calendar.getTime();
            
            // The zone's offset now in ms, e.g. +5:30 gives 19800000, daylight saving included.
            int tzOffset = tz.getOffset(now.getTime());
            // Moves local time back by the offset, e.g. 14:00 at UTC+2 is stored as 12:00.
            now.setTime(now.getTime() - tzOffset);
            
            String currentDate = df.format(now);
			settings.prefsEditor.putString("entriesDate", currentDate);
	    	settings.prefsEditor.commit();
			    			
		} else if (response.equals("9") || response.equals("8")) {
			
			if (response.equals("9")) {
				
				// No server available, display appropriate message
				Toast.makeText(settings.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
				
			} else if (response.equals("8")) {
				
				// Server difficulties, display appropriate message
				Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
				
			}			
			
		} else {
			
			// execution is good, parse response
			String[] replies = response.split("\\!");
			
			// Only a first field of "1" is a valid list; anything else is shown as a server
			// difficulty.
			if (replies[0].equals("1")) {
				
				// Reset entriesCache if this is a first run
				if (settings.prefs.getString("entriesDate", " ").equals(" ")) {
		    		
					UserSettings.entryList = new ArrayList<PersonEntry>();
		    		
		    	}
				
				// Newly received entries
				ArrayList<PersonEntry> newPeople = new ArrayList<PersonEntry>();
				
				int j = 1;
				
		    	while (j < replies.length) {
		    		
		    		PersonEntry tmp = new PersonEntry();
		    		
				    // The -1 limit keeps trailing empty fields, so every record needs at least 14
				    // "|"-separated fields or the indexing below throws.
				    String[] highlights = replies[j].split("\\|", -1);
				    
				    tmp.setUserId(highlights[0]);
				    tmp.setNickname(highlights[1]);
				    tmp.setAvatarUrl(highlights[2]);
				    tmp.setTitle(highlights[3]);
				    tmp.setSubtitle(highlights[4]);
				    tmp.setPhoto(highlights[5]);
				    tmp.setPresence(highlights[6]);
				    tmp.setStars(highlights[7]);
				    tmp.setCountry(highlights[8]);
				    tmp.setRegion(highlights[9]);
				    tmp.setCity(highlights[10]);
			    	tmp.setState(highlights[11]);
			    	
			    	// Check if there are valid coordinates provided
			    	try {
			    		
			    		// If latitude parses and longitude fails, only latitude is set.
			    		tmp.setLatitude(Double.parseDouble(highlights[12]));
					    tmp.setLongitude(Double.parseDouble(highlights[13]));
					    
			    	} catch (NumberFormatException e) {
			    		
			    		// No valid coordinate values, this is not a problem
			    		
			    	}
			    	
			    	// On the first run every record goes straight into the cache; later runs
			    	// collect them as new entries for merging.
			    	if (settings.prefs.getString("entriesDate", " ").equals(" ")) {
			    		
			    		UserSettings.entryList.add(tmp);
			    		
			    	} else {
			    		
			    		newPeople.add(tmp);
			    		
			    	}
			    	
				    j++;
				    
		    	}
		    	
		    	// Both lists are reversed so the newest entries sit at the end while merging, then
		    	// the cache is reversed back below.
		    	Collections.reverse(UserSettings.entryList);
		    	Collections.reverse(newPeople);
		    	
		    	// Check if any entries are loaded already and delete from new list for each one
		    	for (int i=0; i < UserSettings.entryList.size(); i++) {
		    		
		    		Iterator<PersonEntry> it = newPeople.iterator();
		    		
			    	 while (it.hasNext()) {
			    	    
			    		 PersonEntry tmp = it.next();
			    		 
			    		 // A new entry with a userId already in the cache replaces it in place and
			    		 // is removed from the new list, so newPeople ends up holding only unseen
			    		 // users.
			    		 if (tmp.getUserId().equals((UserSettings.entryList).get(i).getUserId())) {
				    		 
				    		 // Found similar entry, override existing one
			    			 (UserSettings.entryList).set(i, tmp);
				    		 it.remove();
				    		 
				    	 }
			    		 
			    	 }
				    	 
			    }
		    	
		    	// Add to TOP of main list
			    for (int i=0; i< newPeople.size(); i++) {
		
			    	(UserSettings.entryList).add(newPeople.get(i));
			    	
			    }
		    	
			    // Save first (recent) entry ID in preferences, when there is one
			    if (UserSettings.entryList.size() > 0) {
			    	settings.prefsEditor.putString("lastentry", (UserSettings.entryList).get(UserSettings.entryList.size()-1).getUserId());
		    		settings.prefsEditor.commit();
			    }
	    			    		
	    		Collections.reverse(UserSettings.entryList);
	    		settings.people = new ArrayList<PersonEntry>();
	    		
		    	for (PersonEntry e: (UserSettings.entryList)) {
		    		
		    		// Reset distance
					e.setDistance(-1);
		    		
		    		// Entries with presence "x" stay in the cache but are left out of the
		    		// displayed list.
		    		if (!e.getPresence().equals("x")) {
		    			
		    			settings.people.add(e);	
		    			
		    		}
		    			
		    	}
		    	
		    	if (settings.notifyNew) {
		    		
		    		// Save entry count difference for later
		    		settings.prefsEditor.putInt("entriesDiff", newPeople.size());
		    	    settings.prefsEditor.commit();
		    		
		    		// Show updated entries list to user
		    		PopupGroupView popup;
		    		
			    	// No "(+n)" title on the first run, because every entry came in then.
			    	if (newPeople.size() > 0 && !settings.prefs.getString("entriesDate", " ").equals(" ")) {
			    		
			    		MapLocation.needsRefresh = true;
			    		String title = settings.getString(R.string.app_name) + " " + settings.getString(R.string.entries) + " (+" + newPeople.size() + ")";
			    		popup = new PopupGroupView(settings.context, settings.people, title, null);
			    		
			    	} else {
					    
			    		popup = new PopupGroupView(settings.context, settings.people, settings.getString(R.string.app_name) + " " + settings.getString(R.string.entries), null);
			    		
			    	}
					
				    popup.showOptions();
				    
			    	// When no lastentry is stored, no count toast is shown.
			    	if (newPeople.size() == 1 && settings.prefs.getString("lastentry", "").equals("")) {
			    		
			    		// No last entry saved, skip the notification
			    		
			    	} else if (newPeople.size() > 0 && settings.prefs.getString("lastentry", "").equals("")) {
			    		
			    		// No last entry saved, skip the notification
			    		
			    	} else if (newPeople.size() == 1) {
			    		
			    		Toast.makeText(settings.context, newPeople.size() + " " + settings.getString(R.string.new_entry), Toast.LENGTH_LONG).show();
						
					} else if (newPeople.size() > 1) {
						
						Toast.makeText(settings.context, newPeople.size() + " " + settings.getString(R.string.new_entries), Toast.LENGTH_LONG).show();
						
					}
		    	    	
		    	}
		    	
		    	// Reset the notification flag
	    		settings.notifyNew = false;
	    		
	    		// The label is only decolored once a previous fetch date exists.
	    		if (!settings.prefs.getString("entriesDate", " ").equals(" ")) {
	    		
		    		// Decolor entries
		    		SpannableString entriesLabel = SpannableString.valueOf(settings.entriesButton.getText());
		    		entriesLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 0, entriesLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    	    settings.entriesButton.setText(entriesLabel);
		    	    settings.prefsEditor.putBoolean("newEntries", false);
		    		settings.prefsEditor.commit();
		    		
	    		}
	    		
	    		// Save current date, shifted by the time zone offset, to preferences
	    		Calendar calendar = Calendar.getInstance();
                TimeZone tz = calendar.getTimeZone();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date now = calendar.getTime();
                
                int tzOffset = tz.getOffset(now.getTime());
                now.setTime(now.getTime() - tzOffset);
                
                String currentDate = df.format(now);
	    		settings.prefsEditor.putString("entriesDate", currentDate);
	    	    settings.prefsEditor.commit();
	    		
	    		// Date saving and list refresh come before the follow-up task starts.
	    		UserSettings.buildMapLocations(settings);
	    		
	    		new SettingsSyncTask(settings).execute(new String[0]);

			} else {
				
				// Display server error message
				Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
				
			}
			
		}
    	
    	// Task completed, re-enable entries button
    	settings.entriesButton.setEnabled(true);
	    
    }
    
}
