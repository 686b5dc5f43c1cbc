package com.torletor.people;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Reports the server's locate result as shared-preference flags.
 */
public final class LocateUserTask extends AsyncTask<Object, Object, Object> {

    private MapLocation location;

    public LocateUserTask(MapLocation map) {
		this.location = map;
	}
    
	@SuppressWarnings("unchecked")
	@Override
    protected final Object doInBackground(Object... args) {
        Object reply = "empty";

		// The request is repeated while the reply is "empty", at most Login.TRIES times. The first
		// argument must be an ArrayList of strings.
		for (int tries = 0; ((String) reply).equals("empty") && tries < Login.TRIES; tries++) {  // Retry until the server answers
			reply = Login.fetchServerResponse("locateuser", (ArrayList<String>) args[0]);
		}
		return reply;	
	}
	
    @Override
    protected final void onPostExecute(Object result) {

    	// If the server is down or there is no data, store that in the shared prefs
    	if (  ((String) result).equals("9") || ((String) result).equals("8")  )   {
    		if (((String) result).equals("9")) {
    			location.prefsEditor.putBoolean("serverDown", true);
    			location.prefsEditor.commit();
    		} else if (((String) result).equals("8"))	{
    			location.prefsEditor.putBoolean("noData", true);
    			location.prefsEditor.commit();
    		}
    	} else {
    		// Server operational, so store this info in shared prefs (this overrides previous unavailability)
    		location.prefsEditor.putBoolean("serverDown", false);
    		location.prefsEditor.commit();
    		
    		// The limit of -1 keeps trailing empty fields. A first field of "1" means data exists,
    		// and anything else sets noData.
    		String [] rowData = ((String) result).split("\\|", -1);

    		if (rowData[0].equals("1")) {
    			location.prefsEditor.putBoolean("noData", false);
    			location.prefsEditor.commit();
    		} else {
	    		location.prefsEditor.putBoolean("noData", true);
	    		location.prefsEditor.commit();
    		}
    	}
    }
}
