/*
 * Handles the login screen's save button. With a connection it logs out any valid Facebook
 * session. If a gender value is set and one gender button is checked, it sends that value to the
 * server, and on a success reply stores it and moves on to the info-gathering screen. If the value
 * is set but neither button is checked, it skips the server, stores placeholder info and moves on.
 * With no gender value it shows the gender dialog. The button is disabled at the start, and a
 * DelayedEnableRunnable is posted one second later in every case.
 */
package com.torletor.people;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

final class SaveProfileClickListener implements View.OnClickListener {
	
	final Login owner;

	SaveProfileClickListener(Login existing) {
		owner = existing;
	}
	
	@Override
    public final void onClick(View v) {
    	owner.welcomeButton.setEnabled(false);
    	ConnectivityManager connectivityManager = (ConnectivityManager) owner.getSystemService(Context.CONNECTIVITY_SERVICE);
   		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	boolean isConnected = false;
    	// A non-null active network info is treated as connected.
    	if (activeNetInfo != null) {
    		isConnected = true;
    	}
        if (isConnected) {
        	if (owner.facebook.isSessionValid()) {
				// Handlers are iterated before the logout starts through SessionRunner, with a
				// LoginResponseHandler for this screen.
				MessageBroadcaster.iterateHandlers();
				SessionRunner runner = new SessionRunner(owner.facebook);
				runner.logout(Login.appContext, new LoginResponseHandler(owner));
			}
        	// Only the exact strings "male" and "female" count as a chosen gender; anything else
        	// leads to the gender dialog.
        	if (owner.userGender.equals("male") || owner.userGender.equals("female")) {
        	    if (owner.maleButton.isChecked() || owner.femaleButton.isChecked()) {
        	    	// Parameters are positional: member id first, then the gender.
        	    	ArrayList<String> array = new ArrayList<String>();
            		array.add(owner.memberId);
            		array.add(owner.userGender);
            		String answer = "empty";
            		// Retries up to Login.TRIES times for as long as the server returns "empty".
            		for (int tries = 0; answer.equals("empty") && tries < Login.TRIES; tries++) {
            			answer = Login.fetchServerResponse("genderupdate", array);
            		}
            		// Only a reply of "1" stores the gender, clears both failure flags and leaves
            		// this screen.
            		if (answer.equals("1")) {
            			
            			owner.prefsEditor.putString("gender", owner.userGender);
            		    owner.prefsEditor.putBoolean("noData", false);
            		    owner.prefsEditor.putBoolean("serverDown", false);
        				owner.prefsEditor.commit();
	            		
        				// Build.VERSION.SDK is a string, so it is parsed. Levels up to 4 use
        				// gatherInfoIntent and 5 and above use gatherInfoEclairIntent, so the two
        				// tests cover every level.
        				if (Integer.parseInt(Build.VERSION.SDK) <= 4) { // before Eclair
        					owner.startActivity(owner.gatherInfoIntent);
        				} else if (Integer.parseInt(Build.VERSION.SDK) >= 5) { // Eclair
        					owner.startActivity(owner.gatherInfoEclairIntent);
        				}
        				
        				// Finishing removes the login screen from the back stack, so Back does not
        				// return to it.
        				owner.finish();
	            		
            		} else {
            			// Reply 9 shows the no-server text and 8 the server-difficulties text. Any
            			// other reply, including "empty" after all tries, shows nothing and stays
            			// on this screen.
            			if (answer.equals("9")) {
            				Toast.makeText(Login.appContext, owner.getString(R.string.no_server_available), Toast.LENGTH_LONG).show();
            			} else {
            				if (answer.equals("8")) {
            					Toast.makeText(Login.appContext, owner.getString(R.string.server_dificulties), Toast.LENGTH_LONG).show();
            				}
            			}
            		}
                } else {
                	// Stores the accessing-server text as the temporary date and empty temporary
                	// info before leaving.
                	owner.prefsEditor.putString("datetime_temp", owner.getString(R.string.accessing_server));
                	owner.prefsEditor.putString("info_temp", "");
                	owner.prefsEditor.putBoolean("noData", false);
        		    owner.prefsEditor.putBoolean("serverDown", false);
    				owner.prefsEditor.commit();
    				if (Integer.parseInt(Build.VERSION.SDK) <= 4) { // before Eclair
    					owner.startActivity(owner.gatherInfoIntent);
    				} else if (Integer.parseInt(Build.VERSION.SDK) >= 5) { // Eclair
    					owner.startActivity(owner.gatherInfoEclairIntent);
    				}
    				owner.finish();
                }
        	} else {
        		// The gender dialog is shown through a static method with the app context.
        		Login.showGenderDialog(Login.appContext);
        	}
        } else {
        	Toast.makeText(Login.appContext, owner.getString(R.string.no_network_available), Toast.LENGTH_LONG).show();
        }
        
		// Posted after every branch, even after finish, to run 1000 ms later on a Handler bound to
		// the calling thread's looper.
		new Handler().postDelayed(new DelayedEnableRunnable(this), 1000);
    }
	
}
