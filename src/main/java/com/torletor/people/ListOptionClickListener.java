/*
 * Runs the action behind a contact's option on the Bluetooth screen, reading and updating that
 * activity's shared state: the selected contact (contactPosition, contactId, contactTitle), the
 * items and contactList lists, listAdapter, and the prefs flags serverDown and noData. The compose
 * layout for the insert action is inflated once in the constructor, and the nested listeners made
 * here receive this object. Code 0 opens the contact's page in a web view, and 1 gives the contact
 * a star through a server call, then updates both the list row and the saved list. Code 6 opens a
 * stars dialog and 8 opens the insert dialog.
 */
package com.torletor.people;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Handles a choice from the contact options list; the chosen menu item's action code picks the
 * action, and any code not handled here shows the pro dialog.
 */
final class ListOptionClickListener implements DialogInterface.OnClickListener {
	/**
	 * Bluetooth screen whose selection, lists, prefs and context every action uses.
	 */
	final Bluetooth activity;
	
	/**
	 * The entry, counter and spinner views of the compose layout are looked up once here and wired
	 * up by the insert action.
	 */
	EditText input;
	TextView counter;
	/**
	 * Root of the compose layout. It becomes the insert dialog's content and is used to find the
	 * preview button.
	 */
	private View main;
	Spinner spinner;
	
	ListOptionClickListener(Bluetooth existing) {
		
		activity = existing;
		
		// Inflated with no parent so it can later be set as a dialog's view. findViewById returns
		// null for any id the layout lacks.
		main = activity.getLayoutInflater().inflate(R.layout.textimage, null);
		input = (EditText) main.findViewById(R.id.entry);
		counter = (TextView) main.findViewById(R.id.counter);
		spinner = (Spinner) main.findViewById(R.id.spinner);
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int item) {
		
		// item is the index of the tapped row, so menuItems must be in the same order as the rows
		// shown; its action code picks the branch.
		String link = activity.menuItems[item].getActionCode();
    	
        if (link.equals("0")) {	
        	
        	// Code 0 checks only connectivity, not the serverDown or noData flags.
        	if (activity.isNetworkConnected()) {
				
	        	// The contact id is passed as the page url. The status extra prefers
	        	// presenceStatus, falls back to presenceState, and is omitted when both are empty.
	        	Intent webIntent = new Intent(activity.appContext, Webview.class);
				webIntent.putExtra("url", activity.contactId);
				webIntent.putExtra("name", activity.contactTitle);
				if (!activity.presenceStatus.equals("")) {
					webIntent.putExtra("status", activity.presenceStatus);
				} else {
					if (!activity.presenceState.equals("")) {
						webIntent.putExtra("status", activity.presenceState);
					}
				}
				activity.appContext.startActivity(webIntent);
				
        	} else {
    			Toast.makeText(activity.appContext, R.string.no_network_available, Toast.LENGTH_LONG).show();
    		}
        	
			
        } else if (link.equals("1")) {
        	
        	// A remembered serverDown flag stops the action before any connectivity check.
        	if (activity.prefs.getBoolean("serverDown", false)) {
        		
        		Toast.makeText(activity.appContext, R.string.no_server_available, Toast.LENGTH_LONG).show();
        		
        	} else {
        	
        		// If either the connection check or the noData check fails, the no-network toast
        		// is shown.
        		if (activity.isNetworkConnected() && !activity.prefs.getBoolean("noData", false)) {
        			
        			// Parameters are positional: the user's own id first, then the contact's user
        			// id.
        			ArrayList<String> data = new ArrayList<String>();
        			
        			data.add(activity.myUserId);
        			data.add(activity.contactUserId);
        	  
            		String answer = "empty";
            		// Retries with no delay while the server call returns "empty", at most
            		// Login.TRIES times, blocking the calling thread meanwhile.
            		for (int tries = 0; answer.equals("empty") && tries < Login.TRIES; tries++) {
            			answer = Login.fetchServerResponse("givestar", data);
            		}
            		
            		// Replies are pipe-separated. A reply with no pipe, such as the leftover
            		// "empty" after all tries, gives one field and reaches the server-unavailable
            		// toast.
            		String[] info = answer.split("\\|");
            		
            		if (info.length > 1) {
            			
	            		// Status 0 shows the gave_star text followed by the contact's user name.
	            		if (info[0].equals("0")) {
	        				
	        				Toast.makeText(activity.appContext, activity.getString(R.string.gave_star) + " " + activity.items.get(activity.contactPosition).getUserName(), Toast.LENGTH_LONG).show();
	        			
	        			} else {
	        				
	        				// Status 2 carries a count of hours in the second field. Exactly "1"
	        				// selects the singular hour string, so "2|3" gives the exceeded text
	        				// around 3 with the plural form.
	        				if (info[0].equals("2")) {
	        					
	        					if (info[1].equals("1")) {
	        						Toast.makeText(activity.appContext, activity.appContext.getString(R.string.stars_exceeded1) + " " + info[1] + " " + activity.appContext.getString(R.string.hour) + " " + activity.appContext.getString(R.string.stars_exceeded2), Toast.LENGTH_LONG).show();
	        					} else {
	        						Toast.makeText(activity.appContext, activity.appContext.getString(R.string.stars_exceeded1) + " " + info[1] + " " + activity.appContext.getString(R.string.hours) + " " + activity.appContext.getString(R.string.stars_exceeded2), Toast.LENGTH_LONG).show();
	        					}
	        					
	        				} else {
	        					
	        					// Status 1 carries the new star count. It updates the row object,
	        					// redraws the list, rewrites the stored line and saves the file,
	        					// in that order. Any other status with two or more fields shows
	        					// nothing.
	        					if (info[0].equals("1")) {
				            		
				            		activity.items.get(activity.contactPosition).setStarCount(info[1]);
				            		
				            		activity.listAdapter.notifyDataSetChanged();
				    				
				    				// the tenth field of the stored entry holds the star count
				    				String[] particles = activity.contactList.get(activity.contactPosition).split("\\|", -1);
				    				// Limit -1 keeps trailing empty fields. All fields but the
				    				// last are rejoined with a trailing pipe, index 9 swapped, and
				    				// the last appended bare. For example, with eleven fields and
				    				// a new count of 7, field 9 becomes 7 and fields 0-8 and 10
				    				// stay as they were. A line of ten or fewer fields has no
				    				// index 9 inside the loop, so it is saved unchanged.
				    				StringBuffer sb = new StringBuffer();
				    				for (int i=0; i <particles.length-1; i++) {
				    					if (i != 9) {
				    						sb.append(particles[i] + "|");
				    					} else {
				    						sb.append(info[1] + "|");
				    					}
				    				}
				    				sb.append(particles[particles.length-1]);
				    				// The rebuilt line replaces the one at contactPosition, then
				    				// fileSettings writes out the whole list.
				    				activity.contactList.set(activity.contactPosition, sb.toString());
				    				activity.fileSettings.saveBtList(activity.contactList);
				    				
		 				    		Toast.makeText(activity.appContext, activity.items.get(activity.contactPosition).getUserName() + " " + activity.getString(R.string.give_star), Toast.LENGTH_LONG).show();
		    			    	
		        				}
        					}
	        			}
            		} else {
            			Toast.makeText(activity.appContext, R.string.no_server_available, Toast.LENGTH_LONG).show(); 
            		}
            		 
        		} else {
        			Toast.makeText(activity.appContext, R.string.no_network_available, Toast.LENGTH_LONG).show();
        		}
        	
        	}
			
        } else if (link.equals("6")) {
        	
        	// Code 6 applies the same serverDown, connectivity and noData gates as code 1 before
        	// showing anything.
        	if (activity.prefs.getBoolean("serverDown", false)) {

        		Toast.makeText(activity.appContext, R.string.no_server_available, Toast.LENGTH_LONG).show();
        		
        	} else {
        	
        		if (activity.isNetworkConnected() && !activity.prefs.getBoolean("noData", false)) {
        			
	        		// Two single-choice entries, received then given. -1 leaves none preselected,
	        		// and StarsListClickListener built with this object handles the choice.
	        		final CharSequence[] starGifts = {activity.appContext.getString(R.string.stars_received), activity.appContext.getString(R.string.stars_given)};
	    			AlertDialog.Builder builder = new AlertDialog.Builder(activity.appContext);
					builder.setTitle(R.string.my_stars);
					builder.setIcon(R.drawable.icon_star);
					builder.setSingleChoiceItems(starGifts, -1, new StarsListClickListener(this));
					builder.setOnKeyListener(new StarsDialogKeyListener(this));
					builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
					builder.create().show();
					
        		} else {
        			
        			// Here the failed check picks the toast: no network comes first, and noData
        			// alone shows the server-difficulties text.
        			if (!activity.isNetworkConnected()) {
        				Toast.makeText(activity.appContext, R.string.no_network_available, Toast.LENGTH_LONG).show();
        			} else {
        				if (activity.prefs.getBoolean("noData", false)) {
        					Toast.makeText(activity.appContext, R.string.server_dificulties, Toast.LENGTH_LONG).show();
        				}
        			}
        		}
				
        	}
			
        } else if (link.equals("8")) {
        	
			// Code 8 shows an untitled, full-screen dialog around the compose view.
			// requestWindowFeature comes before show, since the platform needs it before content
			// is added.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.appContext);
			builder.setTitle(R.string.insert)
					.setView(main)
					.setOnKeyListener(new FileDialogKeyListener(this))
					.setNegativeButton(R.string.cancel, new DeleteFileClickListener(this));
			AlertDialog insertDialog = builder.create();
			insertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			insertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			insertDialog.show();
			
			// Spinner entries in position order: no photo, photo included, photo from gallery. The
			// spinner, text listeners and preview button are wired after the dialog is shown.
			String[] composeTypes =  {activity.getString(R.string.no_photo), activity.getString(R.string.photo_included), activity.getString(R.string.photo_gallery)};
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity.appContext, android.R.layout.simple_spinner_item, composeTypes);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			spinner.setOnItemSelectedListener(new ComposeTypeSelectedListener(this));
			
			input.addTextChangedListener(new TextWatcherListener(this));

			input.setOnEditorActionListener(new EditorActionListener(this));
			
			Button preview = (Button) main.findViewById(R.id.bt_preview);
			preview.setOnClickListener(new PreviewClickListener(this));
			
			
		} else {
			Bluetooth.showProDialog(activity.appContext);
		}
        
	    // Runs after every branch, so the options list closes even when an action only shows a
	    // toast or opens another dialog.
	    dialog.dismiss();
	      
	}
}
