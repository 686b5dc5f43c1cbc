/*
 * Applies a fetched profile to the login activity and, when no userId is stored yet, registers the
 * user on the server. With a non-empty email, it copies the profile into the activity and prefs,
 * rebuilds the options menu, and either saves the gender or asks for it. The "register" request
 * then either logs the session out when the server is unavailable, or saves the returned user
 * data, shows the welcome and starts a FeedPostThread. It sets views, so it has to run on the UI
 * thread.
 */
package com.torletor.people;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

final class RegisterRunnable implements Runnable {
    
    private ProfileResponseListener owner;
    private final String email;
    private final String name;
    private final String id;
    private final String gender;
    
    RegisterRunnable(ProfileResponseListener host,
                                String email,
                                String name,
                                String id,
                                String gender) {
            this.owner = host;
            this.email = email;
            this.name = name;
            this.id = id;
            this.gender = gender;
    }
    @Override
    public final void run() {

    	String [] fields;
		
		// A null or empty email leaves everything as it was, prefs and views included.
		if (email != null && !email.equals("")) {

			// Clear the text fields and set shared pref variables
			this.owner.loginActivity.welcomeText.setText("");
			this.owner.loginActivity.facebookText.setText("");
			this.owner.loginActivity.userEmail = email;
			this.owner.loginActivity.userName = name;
			this.owner.loginActivity.memberId = id;
			this.owner.loginActivity.userGender = gender;
		
			this.owner.loginActivity.prefsEditor.putString("email", this.owner.loginActivity.userEmail); 
			this.owner.loginActivity.prefsEditor.putString("name", this.owner.loginActivity.userName);
			this.owner.loginActivity.prefsEditor.putString("id", this.owner.loginActivity.memberId);
			// fblocation comes from the activity, not from this runnable's arguments.
			this.owner.loginActivity.prefsEditor.putString("fblocation", this.owner.loginActivity.facebookLocation);
		
			this.owner.loginActivity.prefsEditor.commit();   // commit shared prefs changes
		
			// Rebuild the options menu
			if (this.owner.loginActivity.menu != null) this.owner.loginActivity.onCreateOptionsMenu(this.owner.loginActivity.menu);

			// Only "male" and "female" are saved; any other value shows the gender fields for the
			// user to choose.
			if (this.owner.loginActivity.userGender.equals("male") || this.owner.loginActivity.userGender.equals("female")) {
				this.owner.loginActivity.prefsEditor.putString("gender", this.owner.loginActivity.userGender);
				this.owner.loginActivity.prefsEditor.commit();
			} else									
				this.owner.loginActivity.genderGroup.setVisibility(View.VISIBLE);   // Show gender entry fields

			// A user whose userId is already set skips registration entirely.
			if (this.owner.loginActivity.userId.equals("")) {
				// Register the user on the server
				ArrayList<String> rowData = new ArrayList<String>();
				// The server reads these by position: email, encoded name, member id, gender, app
				// type and version, OS name and version, language, encoded brand and model, then
				// the loginpass flag.
				rowData.add(this.owner.loginActivity.userEmail);
				rowData.add(Login.encodeUrl(this.owner.loginActivity.userName));
				rowData.add(this.owner.loginActivity.memberId);
				rowData.add(this.owner.loginActivity.userGender);
				rowData.add(this.owner.loginActivity.appType);
				rowData.add(this.owner.loginActivity.appVersion);
				rowData.add(this.owner.loginActivity.osName);
				rowData.add(this.owner.loginActivity.osVersion);
				rowData.add(this.owner.loginActivity.getString(R.string.language));
				rowData.add(Login.encodeUrl(Build.BRAND+" "+Build.MODEL));
				// Sent as the text "true" or "false", and "false" when the pref is absent.
				rowData.add(new Boolean(this.owner.loginActivity.prefs.getBoolean("loginpass", false)).toString());
			     
				String reply = "empty";
				// Blocks this runnable, and the UI thread if it runs there, until the server
				// answers, up to Login.TRIES times.
				for (int tries = 0; reply.equals("empty") && tries < Login.TRIES; tries++) {  // Retry until the server answers
					reply = Login.fetchServerResponse("register", rowData);
				}
		 	
				// On "9", "8" or a reply still "empty" after the tries, the user is told the server
				// is unavailable and the session is logged out.
				if (  reply.equals("9") || reply.equals("8") || reply.equals("empty")  )   {  // The server is down or there is no data
					Toast.makeText(Login.appContext, this.owner.loginActivity.getString(R.string.no_server_available), Toast.LENGTH_LONG).show();
					MessageBroadcaster.iterateHandlers();
				    new SessionRunner(this.owner.loginActivity.facebook).logout(Login.appContext,
				    		new LoginResponseHandler(this.owner.loginActivity));
					// The login button is shown again once the logout has been started.
					this.owner.loginActivity.loginButton.setVisibility(View.VISIBLE);
				} else {
					// Server operational, so data available
					fields = reply.split("\\|", -1);
		    		
		    		// Any other status leaves prefs and views unchanged and shows nothing.
		    		if (fields[0].equals("0") || fields[0].equals("1")) {
		            	
		    			// Set variables for this user
		    			this.owner.loginActivity.userId = fields[1];
		    			// userId is set on the activity as well as in prefs, so a later run of
		    			// this runnable skips registration.
		    			this.owner.loginActivity.prefsEditor.putString("iduser", this.owner.loginActivity.userId);

		        		this.owner.loginActivity.prefsEditor.putString("img", fields[2]);
		                this.owner.loginActivity.prefsEditor.putString("url", fields[3]);
		                this.owner.loginActivity.prefsEditor.putString("stars", fields[4]);
		                this.owner.loginActivity.prefsEditor.putBoolean("noData", false);
		                this.owner.loginActivity.prefsEditor.putBoolean("serverDown", false);
		                // The status itself is kept under "regist" as "0" or "1".
		                this.owner.loginActivity.prefsEditor.putString("regist", fields[0]);
		                this.owner.loginActivity.prefsEditor.commit();
		                
		                // Show the welcome message
		                this.owner.loginActivity.welcomeButton.setVisibility(View.VISIBLE);
		                this.owner.loginActivity.welcomeText.setText(this.owner.loginActivity.getString(R.string.welcome) + ", " + this.owner.loginActivity.userName);
		                
		        		if (fields[0].equals("0")) {
		        	        // Only status "0" gets the thank-you dialog; "1" continues without it.
		        	        Login.showAlertDialog(Login.appContext, R.string.thank_you, R.string.thank_you_text);
		        		}
		        		
		        		// Continue in a background thread
	    	            new FeedPostThread(this.owner.loginActivity).start();

		    		}
		    	}
		    }
		}
    }
}
