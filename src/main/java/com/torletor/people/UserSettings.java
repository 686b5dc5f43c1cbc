/*
 * Shows the signed-in user's profile screen from values kept in the private "People"
 * SharedPreferences, and hosts the dialogs, notifications and entry lists reached from it.
 * onCreate picks a layout, fills the views, sets the avatar scaled to the screen, and wires the
 * buttons to separate listener classes. Only on the first onCreate does it register three
 * broadcast receivers, post refreshTask on the static Handler for 300000 ms and start
 * LoadEntriesTask; onDestroy undoes the registrations and the post. The static helpers that take a
 * UserSettings let those listener and task classes read and change this instance's package-level
 * fields. Entries go either to EntriesTask through downloadEntries or straight to a PopupGroupView
 * built from the people list.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * onCreate can run more than once on the same instance, from onConfigurationChanged and
 * refreshStatus, so every field it sets is overwritten on each run, while receiversPending keeps
 * the one-time setup from repeating.
 */
public class UserSettings extends Activity {
	/**
	 * Static, so all instances share one Handler; removeCallbacks(refreshTask) matches by Runnable
	 * object and cancels only this instance's pending post.
	 */
	public static Handler mainHandler = new Handler();
	public static ArrayList<PersonEntry> entryList = new ArrayList<PersonEntry>();
	/**
	 * The context is cast to Activity to reach its inflater, so a plain Context here throws
	 * ClassCastException.
	 */
	public static void showUnlockEntriesDialog(final Context context) {
  		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.entriesdisabledview, null);
  		AlertDialog.Builder builder = new AlertDialog.Builder(context);
  		builder.setView(view)
  			.setIcon(R.drawable.icon_group)
  			.setTitle(R.string.unlock_entries)
  			.setCancelable(true)
  			.setNegativeButton(R.string.close, new Dialog.OnClickListener() {
  				public void onClick(DialogInterface dialog, int id) {
  					dialog.dismiss();
  				}
  			})
    		.setOnKeyListener(new DialogInterface.OnKeyListener() {
    					@Override
    					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    						// Back dismisses the dialog and consumes the key; any other key
    						// returns false and gets the dialog's default handling.
    						if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    							dialog.dismiss();
    							return true;
    						}
    						return false;
    					}
    		});	
 		TextView emailText = (TextView) view.findViewById(R.id.email);
 		// Adds a line break after whatever text the layout already holds in the email view.
 		emailText.append("\n");
 		AlertDialog alert = builder.create();
   	    alert.show();		
	}
	/**
	 * Deletes depth first: every child must be removed before the directory itself, since a
	 * directory that still has entries cannot be deleted. The first child that fails stops the
	 * walk and returns false, leaving the rest in place. A plain file skips the loop and is
	 * deleted directly.
	 */
	private static boolean deleteRecursively(File dir) {
		if (dir!=null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
					boolean success = deleteRecursively(new File(dir, children[i]));
					if (!success) return false;
			}
		}
		return dir.delete();	
	}
	/**
	 * Same shape as showUnlockEntriesDialog, except that both Back and Search close it.
	 */
	public static void showProDialog(final Context context) {
		View aboutView = ((Activity) context).getLayoutInflater().inflate(R.layout.peopleproview, null);
		AlertDialog.Builder about = new AlertDialog.Builder(context);
		about.setView(aboutView)
		.setIcon(R.drawable.icon_group)
		.setTitle(R.string.feature_pro)
		.setCancelable(true)
		.setNegativeButton(R.string.close, new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		})
		.setOnKeyListener(	new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_SEARCH)) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});	
		
		TextView aboutTextView = (TextView) aboutView.findViewById(R.id.TextView01);
		// Empties the layout's text first so the bold heading and the plain body appended next
		// make up the whole text.
		aboutTextView.setText("");
		SpannableString span1 = SpannableString.valueOf(context.getString(R.string.people_pro1));
		// The bold span covers the full heading string; the body appended after it carries no
		// span.
		span1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, span1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		aboutTextView.append(span1);	
		aboutTextView.append(context.getString(R.string.people_pro2));
	
		AlertDialog alert = about.create();
   	    alert.show();
	}

	/**
	 * Built in the instance initializer, before onCreate runs, so FileSettings gets the activity
	 * before its context is set up; onCreate uses it to load the avatar and the account code uses
	 * it to empty the saved list.
	 */
	FileSettings fileSettings = new FileSettings(this);	
	/**
	 * Runs on every onCreate. deleteRecursively also removes the cache directory itself, its
	 * return value is ignored, and any exception is swallowed, so a partial delete passes
	 * silently.
	 */
	public static void clearCache(Context context) {
	        // clear our cache from internal storage
	    try {
	    	File cacheDir = context.getCacheDir();
	    	if (cacheDir!=null) {
	    		if (cacheDir.isDirectory()) {
	    			deleteRecursively(cacheDir);
	    		}
	    	}
	    } catch (Exception ex) {
	    }
	}

	/**
	 * These one-line static setters let the listener and task classes flip this instance's flags
	 * without touching the fields directly.
	 */
	static void disableShowDialog(UserSettings settings) {
		settings.showDialog = false;
	}

	static void clearFirstRun(UserSettings settings) {
		settings.firstRun = false;
	}

	// fills the map with everyone who has a position, men first, coordinates cut to six decimals
	static void buildMapLocations(UserSettings settings) {
		// A fresh list replaces the previous one on each call, so people from an earlier build are
		// dropped.
		MapLocation.people = new ArrayList();
		for (PersonEntry person : settings.people) {
			// A person is kept only if both coordinates are nonzero, the id differs from the
			// user's own and the photo value is exactly "male"; anyone with another photo value is
			// left off the map.
			if (person.getLatitude() != 0.0 && person.getLongitude() != 0.0 && !person.getUserId().equals(settings.userId) && person.getPhoto().equals("male")) {
				// Truncates rather than rounds: 48.12345678 prints as "48.12345678", splits into
				// "48" and "12345678", and becomes 48.123456. A sign stays in the integer part, so
				// -0.1234567 becomes -0.123456.
				String[] latParts = BigDecimal.valueOf(person.getLatitude()).toPlainString().split("\\.");
				// A value printed without a decimal point splits into one part and is left
				// unchanged.
				if (latParts.length == 2) {
					String decimals = latParts[1];
					if (latParts[1].length() > 6) {
						decimals = latParts[1].substring(0, 6);
					}
					// The setter changes the PersonEntry held in settings.people, so the shortened
					// coordinates stick for every later user of that list.
					person.setLatitude(Double.parseDouble(latParts[0] + "." + decimals));
				}
				String[] lonParts = BigDecimal.valueOf(person.getLongitude()).toPlainString().split("\\.");
				if (lonParts.length == 2) {
					String decimals = lonParts[1];
					if (lonParts[1].length() > 6) {
						decimals = lonParts[1].substring(0, 6);
					}
					person.setLongitude(Double.parseDouble(lonParts[0] + "." + decimals));
				}
				MapLocation.people.add(person);
			}
		}
		// A second pass over the same list with "female" appends those people after every male
		// entry, which is what puts men first.
		for (PersonEntry person : settings.people) {
			if (person.getLatitude() != 0.0 && person.getLongitude() != 0.0 && !person.getUserId().equals(settings.userId) && person.getPhoto().equals("female")) {
				String[] latParts = BigDecimal.valueOf(person.getLatitude()).toPlainString().split("\\.");
				if (latParts.length == 2) {
					String decimals = latParts[1];
					if (latParts[1].length() > 6) {
						decimals = latParts[1].substring(0, 6);
					}
					person.setLatitude(Double.parseDouble(latParts[0] + "." + decimals));
				}
				String[] lonParts = BigDecimal.valueOf(person.getLongitude()).toPlainString().split("\\.");
				if (lonParts.length == 2) {
					String decimals = lonParts[1];
					if (lonParts[1].length() > 6) {
						decimals = lonParts[1].substring(0, 6);
					}
					person.setLongitude(Double.parseDouble(lonParts[0] + "." + decimals));
				}
				MapLocation.people.add(person);
			}
		}
		// hasPeople is only ever set to true here; an empty result leaves the previous value in
		// place.
		if (MapLocation.people.size() > 0) {
			MapLocation.hasPeople = true;
		}
	}

	static void markDataLoaded(UserSettings settings) {
		settings.dataLoaded = true;
	}

	/**
	 * Three cases. A down server only shows a message. A network with data available sets
	 * notifyNew and starts a download. Otherwise the cached people are shown offline when data
	 * exists, or a server-difficulties message when it does not. Every case except the download
	 * one re-enables entriesButton.
	 */
	static void showEntries(UserSettings settings) {
		if (settings.prefs.getBoolean("serverDown", false)) {
			settings.entriesButton.setEnabled(true);
			Toast.makeText(settings.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
		} else if (settings.isNetworkAvailable() && !settings.prefs.getBoolean("noData", false)) {
			settings.notifyNew = true;
			settings.downloadEntries();
		} else {
			if (!settings.prefs.getBoolean("noData", false)) {
				for (int i = 0; i < settings.people.size(); i++) {
					// A distance of -1 is set on every cached person before the offline list is
					// shown.
					settings.people.get(i).setDistance(-1);
				}
				PopupGroupView popup;
				// With an entriesDiff of 3 the title becomes the app name, a space, the entries
				// label, then " (+3)"; a diff of 0 or less leaves the suffix off.
				if (settings.prefs.getInt("entriesDiff", 0) > 0) {
					String title = settings.getString(R.string.app_name) + " " + settings.getString(R.string.entries)
							+ " (+" + settings.prefs.getInt("entriesDiff", 0) + ")";
					popup = new PopupGroupView(settings.context, settings.people, title, null);
				} else {
					popup = new PopupGroupView(settings.context, settings.people,
							settings.getString(R.string.app_name) + " " + settings.getString(R.string.entries), null);
				}
				popup.showOptions();
				settings.entriesButton.setEnabled(true);
				return;
			}
			settings.entriesButton.setEnabled(true);
			Toast.makeText(settings.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
		}
	}

	static void markError(UserSettings settings) {
		settings.hasError = true;
	}

	static void showServerError(Context context) {
		Toast.makeText(context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
	}

	/**
	 * The context must be a UserSettings, or the cast throws.
	 */
	static void scheduleSync(Context context) {
		((UserSettings) context).scheduleStarRequest();
	}

	// restarts the five-minute poll
	final void scheduleStarRequest() {
		// Removing first keeps at most one pending post of this refreshTask, so repeated calls
		// push the next run back rather than stacking runs.
		mainHandler.removeCallbacks(refreshTask);
		mainHandler.postDelayed(refreshTask, 300000);
	}

	// fetches the entries when a network is up; EntriesTask shows them only when notifyNew is set
	final void downloadEntries() {
		if (isNetworkAvailable()) {
			ArrayList params = new ArrayList();
			params.add(userId);
			// When no entriesDate is stored, a single space is sent, URL-encoded by
			// Login.encodeUrl.
			params.add(Login.encodeUrl(prefs.getString("entriesDate", " ")));
			// The parameter list is passed as the single element of the task's varargs array.
			new EntriesTask(this).execute(new ArrayList[]{params});
		}
	}

	// the server no longer knows this account: the local account data is wiped as in closeAccount
	final void clearAccounts() {
		// clear() removes every key in the "People" preferences, including showPeopleNews and
		// loginpass, so the version-history dialog shows again on the next onCreate.
		prefsEditor.clear();
		prefsEditor.commit();
		fileSettings.saveBtList(new ArrayList<String>());
	}

	// shows the screen again from the (now empty) stored values
	final void refreshStatus() {
		// Calling onCreate directly rebuilds and refills the views, while receiversPending,
		// already false, keeps the receivers and refresh post from being set up again.
		onCreate(null);
	}

	final void cancelNotifications() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * Notification id 1 is reused, so each call replaces the previous notification instead of
	 * adding one. Tapping it opens TabPeople through a PendingIntent with request code 0 and no
	 * flags.
	 */
	final void showNotification(Context context, String title, String message) {
		Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		notification.setLatestEventInfo(context, title, message,
				PendingIntent.getActivity(context, 0, new Intent(context, TabPeople.class), 0));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
	}

	  private View rootView;
	  /**
	   * All are read from preferences in onCreate; stars is kept as text and parsed with
	   * Integer.parseInt only for the recovered-stars check.
	   */
	  String userId, userEmail, stars, profileUrl, registered, appVersion;
	  private String imageUrl;
	  private String userName;
	  private TextView nameView;
	  TextView starsView;
	  ImageView avatarView;
	  public ImageView statusView;
	  public TextView dateTimeView;
	  public TextView infoView;
	  SharedPreferences prefs;
	  SharedPreferences.Editor prefsEditor;
	  /**
	   * "0" makes onCreate show the offline icon; any other value shows the platform's online
	   * icon.
	   */
	  String presence = "0";
	  Drawable avatarDrawable = null;
	  /**
	   * The image URL split on "/", where index 4 names the cached image file to load.
	   */
	  String[] urlParts = null;
	  /**
	   * Read by closeAccount: when the server reply is not "x", this flag alone decides whether
	   * the error dialog appears.
	   */
	  boolean hasError = false;
	  boolean firstRun = true;
	  /**
	   * Set back to true whenever the warning dialog closes through OK or Back.
	   */
	  boolean showDialog = true;
	  /**
	   * Cleared on the first onCreate, so the receivers, the first refresh post, the
	   * recovered-stars message and LoadEntriesTask happen once per instance.
	   */
	  private boolean receiversPending = true;
	  DisplayMetrics metrics;
	  Context context;
	  Button starsButton, topStarsButton, entriesButton;
	  ImageButton likeButton, rateButton;
	  boolean enabled = true;
	  /**
	   * The person list that buildMapLocations filters for the map and showEntries shows in the
	   * offline popup.
	   */
	  ArrayList<PersonEntry> people = new ArrayList<PersonEntry>();;
	  boolean dataLoaded = false;
	  boolean paused = false;
	  // set by showEntries before a fetch, so EntriesTask shows the list it got; cleared by EntriesTask
	  boolean notifyNew = false;
	  // true while the screen is shown (onResume to onPause)
	  boolean visible = false;
	  // the who-gave request after a login with new stars runs in mode "2"
	  String mode = "2";
	  boolean offline = false;
	  boolean forceRefresh = false;
	  boolean notifyEnabled = true;
	 
 
	/**
	 * Repeats the request while the reply is "empty", at most Login.TRIES times, holding the
	 * calling thread meanwhile.
	 */
	public final void closeAccount() {
		// The email comes before the user id; this order is how the list is handed to
		// Login.fetchServerResponse.
		ArrayList params = new ArrayList();
		params.add(userEmail);
		params.add(userId);
		String result = "empty";
		for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++) {
			result = Login.fetchServerResponse("close_account", params);
		}
		// The local data is wiped whatever the server replied, even if every try came back
		// "empty".
		prefsEditor.clear();
		prefsEditor.commit();
		ArrayList emptyList = new ArrayList();
		fileSettings.saveBtList(emptyList);
		// A reply of "x" shows the come-again message; otherwise the error dialog appears only
		// when hasError is set, and either dialog ends in Login.
		if (result.equals("x")) {
			showErrorDialog(this, R.string.come_again);
		} else if (hasError){
			showErrorDialog(this, R.string.error);
		}
	}
	/**
	 * OK and Back both set showDialog to true again before closing the dialog.
	 */
	public final void showWarningDialog(final Context context, int resId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
  		builder.setTitle(R.string.warning)
  		.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(resId)
				.setCancelable(true)
				.setNeutralButton(R.string.ok, new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						  showDialog = true;
						  dialog.dismiss();
					}
				});
  		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
  			@Override
  			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
  					showDialog = true;
  					dialog.dismiss();
  					return true;
  				}
  				return false;
  			}
  		});
   	    builder.create().show();
	}
	/**
	 * Not cancelable, so the only exits are OK and Back, which both open Login.
	 * Both finish this activity.
	 */
	private void showErrorDialog(Context context, int resId) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(resId)
						.setCancelable(false)
						.setNeutralButton(R.string.ok, new Dialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(UserSettings.this, Login.class);
								startActivity(intent);
								dialog.dismiss();
						  		finish();
							}
						});
		  		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		  			@Override
		  			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		  				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		  					Intent intent = new Intent(UserSettings.this, Login.class);
		  					startActivity(intent);
		  					dialog.dismiss();
		  					finish();
		  					return true;
		  				} 
		  				return false;
		  			}
		  		});
		   	    builder.create().show();
	}
	/**
	 * The positive button hands the given list to LatestStarsListener; Not now cancels, while Back
	 * and Search dismiss without cancelling.
	 */
	public final void showGiveStarsDialog(final Context context, int resId, final ArrayList list) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(resId)
						.setCancelable(true);
				builder.setPositiveButton(R.string.who_gave, new LatestStarsListener(this, list));
				builder.setNegativeButton(R.string.not_now, new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		  		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		  			@Override
		  			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		  				if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_SEARCH)) {
		  					dialog.dismiss();
		  					return true;
		  				} 
		  				return false;
		  			}
		  		});
		builder.create().show();
	}
	/**
	 * Takes ready-made strings for message and title instead of resource ids.
	 */
	public final void showInfoDialog(final Context context, String message, String title) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title)
				.setIcon(R.drawable.icon_group)
				.setMessage(message)
						.setCancelable(true)
						.setNeutralButton(R.string.ok, new Dialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
						  		  dialog.dismiss();
							}
						});
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                	public boolean onKey(DialogInterface dialog, int keyCode,
                		          KeyEvent event) {
                		         if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                		            dialog.dismiss();
                		            return true;
                		         }
                		         return false;
                		      }
                });
		   	    builder.create().show();
	}
	/**
	 * Message-only dialog with one OK button; Back and Search also close it.
	 */
	public final void showOkDialog(Context context, int resId) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(resId)
						.setCancelable(true)
						.setNeutralButton(R.string.ok, new Dialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							  		  dialog.dismiss();
							}
						});
 		  		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		  			@Override
		  			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		  				if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_SEARCH)) {
		  					dialog.dismiss();
		  					return true;
		  				} 
		  				return false;
		  			}
		  		});
		   	    builder.create().show();
	}
	/**
	 * Reports only whether an active network record exists; the connection state of that network
	 * is not read.
	 */
	public final boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null);
	}
 	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Rebuilds the screen through onCreate so the layout matching the new orientation is
	    // inflated; the receivers and the refresh post stay as the first onCreate left them.
	    onCreate(null);
  	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		// An undefined orientation is treated like landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
				|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
			rootView = getLayoutInflater().inflate(R.layout.user_landscape, null);
		} else {
			rootView = getLayoutInflater().inflate(R.layout.user, null);
		}
		
		setContentView(rootView);
		prefs = getSharedPreferences("People", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		context = this;
		// The cache directory is emptied each time the screen is built, including after rotation.
		clearCache(context);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		userId = prefs.getString("iduser", "");
		userEmail = prefs.getString("email", "");
		userName =  prefs.getString("name", "");
		stars =  prefs.getString("stars", "0");
		profileUrl =  prefs.getString("url", "");
		imageUrl = prefs.getString("img", "");
		registered =  prefs.getString("regist", "0");
		appVersion = prefs.getString("appversion", "");
		nameView = (TextView) findViewById(R.id.name);
		avatarView = (ImageView) findViewById(R.id.image);
		starsView = (TextView) findViewById(R.id.star_number);
		dateTimeView = (TextView) findViewById(R.id.datetime);
		infoView = (TextView) findViewById(R.id.additional_info);
		statusView = (ImageView) findViewById(R.id.status);
	    nameView.setText(userName);
		starsView.setText(stars);
		infoView.setText(prefs.getString("info_temp", ""));
		dateTimeView.setText(prefs.getString("datetime_temp", ""));
		if (presence.equals("0")) {
			statusView.setImageDrawable(getResources().getDrawable(R.drawable.presence_offline));
		} else {
			statusView.setImageDrawable(getResources().getDrawable(android.R.drawable.presence_online));
		}
		if (!(imageUrl.equals(""))) {
			// On screens no larger than 480 pixels in both dimensions, the "n.jpg" ending is
			// swapped for the small "s.jpg" image.
			if (metrics.widthPixels<=480&&metrics.heightPixels<=480) {
				imageUrl = imageUrl.replaceAll("n.jpg", "s.jpg");
			}
			urlParts = imageUrl.split("\\/", -1);
			
			if (urlParts.length>4) {
				avatarDrawable = fileSettings.loadImage(urlParts[4]);
			}
		} else {
			// With no image URL, a gender default is used: the large "_n" image when either
			// dimension is over 480 pixels, else the small "_s" one. Any gender other than
			// "female" gets the male image.
			if (metrics.widthPixels>480||metrics.heightPixels>480) {
				if (prefs.getString("gender", "").equals("female")) {
					avatarDrawable = getResources().getDrawable(R.drawable.female_n);
				} else {
					avatarDrawable = getResources().getDrawable(R.drawable.male_n);
				}
			} else {
				if (prefs.getString("gender", "").equals("female")) {
					avatarDrawable = getResources().getDrawable(R.drawable.female_s);
				} else {
					avatarDrawable = getResources().getDrawable(R.drawable.male_s);
				}	
			}
		}
		if (avatarDrawable != null) {
			avatarDrawable = Login.cropToFrame(avatarDrawable);	
			// Both dimensions decide the scale: at least 800 gives 0.7, at least 480 gives 1.25,
			// at most 432 gives 0.57, and anything else stays unscaled. For example, 480x800 falls
			// to 1.25, while 320x480 matches no branch, because 320 is under 480 and 480 is over
			// 432.
			if (metrics.widthPixels>=800&&metrics.heightPixels>=800) {
				avatarDrawable = Login.scaleDrawable(avatarDrawable, 0.7);
			} else if (metrics.widthPixels>=480&&metrics.heightPixels>=480) {
				avatarDrawable = Login.scaleDrawable(avatarDrawable, 1.25);
			} else if (metrics.widthPixels<=432&&metrics.heightPixels<=432) {
				avatarDrawable = Login.scaleDrawable(avatarDrawable, 0.57);
			}
			avatarView.setImageDrawable(avatarDrawable);
		}
		// The version history shows once, then the flag is stored as false; clearing the
		// preferences brings it back.
		if (prefs.getBoolean("showPeopleNews", true)) {
			Context context = this;
	  		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	  		builder.setTitle(R.string.version_history)
	  		.setIcon(R.drawable.icon_group)
					.setMessage(R.string.versions)
					.setCancelable(true)
					.setNeutralButton(R.string.ok, new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							  dialog.dismiss();
						}
					});
	  		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	  			@Override
	  			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	  				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	  					dialog.dismiss();
	  					return true;
	  				} 
	  				return false;
	  			}
	  		});
	   	    builder.create().show();
			prefsEditor.putBoolean("showPeopleNews", false);
	   	    prefsEditor.commit();
		}
		findViewById(R.id.programItem).setOnClickListener(new OpenProfileClickListener(this));
		
		starsButton = (Button) findViewById(R.id.bt_stars);
		starsButton.setOnClickListener(new MyStarsClickListener(this));
		topStarsButton = (Button) findViewById(R.id.bt_topstars);
		topStarsButton.setOnClickListener(new TopStarsClickListener(this));
		likeButton = (ImageButton) findViewById(R.id.bt_ilike);
		likeButton.setOnClickListener(new LikeClickListener(this));
		rateButton = (ImageButton) findViewById(R.id.bt_rate);
		rateButton.setOnClickListener(new MarketClickListener(this));
		entriesButton = (Button) findViewById(R.id.bt_entries);
		// Entries default to new, so the entries label is drawn yellow until "newEntries" is
		// stored as false.
		if (prefs.getBoolean("newEntries", true)) {
		    SpannableString span = SpannableString.valueOf(entriesButton.getText());
		    span.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    entriesButton.setText(span);			
		}
		entriesButton.setOnClickListener(new EntriesClickListener(this));     
	    // The flag is cleared before registering, so later onCreate calls from rotation or
	    // refreshStatus skip this block.
	    if (receiversPending) {
	    	receiversPending = false;
	       	final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	    	registerReceiver(connectivityReceiver, connectivityFilter);
	    	final IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
	    	registerReceiver(userPresentReceiver, userPresentFilter);
	    	final IntentFilter memoryFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
	    	registerReceiver(storageLowReceiver, memoryFilter);
	    	// schedule the periodic refresh
	    	mainHandler.removeCallbacks(refreshTask);
	    	mainHandler.postDelayed(refreshTask, 300000);
	        // The recovered-stars message appears only for a registered account, with "regist"
	        // equal to "1", holding more than zero stars.
	        if (registered.equals("1")&&Integer.parseInt(stars)>0) {
	    		Toast.makeText(context, R.string.stars_recovered, Toast.LENGTH_LONG).show();
	    	}
	        LoadEntriesTask loadEntriesTask = new LoadEntriesTask(this);
	        loadEntriesTask.execute(new String[0]);
	    }
	}
	
	  /**
	   * Set up at construction, before onCreate, so the first onCreate can post it.
	   */
	  private Runnable refreshTask = new PeriodicSyncRunnable(this);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the cases that onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getString(R.string.close_account)).setIcon(android.R.drawable.ic_menu_set_as);
		menu.add(0, 1, 1, getString(R.string.about)).setIcon(android.R.drawable.ic_menu_help);
		return super.onCreateOptionsMenu(menu);
	}
	@Override 
	protected void onDestroy() {
		// stop the scheduled refresh and the receivers registered in onCreate
    	mainHandler.removeCallbacks(refreshTask);
    	// These calls match the registrations done in the first onCreate, which always runs before
    	// onDestroy.
    	unregisterReceiver(connectivityReceiver);
    	unregisterReceiver(userPresentReceiver);
    	unregisterReceiver(storageLowReceiver);
		System.gc();
		super.onDestroy();
	}
	
   @Override 
   public boolean onKeyDown(int keyCode, KeyEvent event) { 
      // Starts as true so the Menu and Back branches report the key as handled; only the final
      // branch asks the superclass.
      boolean result = true;
      // A first press of Search or Camera is swallowed with no action; repeats of those keys go to
      // the superclass.
      if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA )
         && event.getRepeatCount() == 0) { 
      } else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
	  } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    	        View exitView = getLayoutInflater().inflate(R.layout.exitview, null);
    	        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	        builder.setView(exitView)
    	        		.setTitle(R.string.exit)
    	        		.setIcon(R.drawable.icon_group)
    	                .setCancelable(true)
    	                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    	                        @Override
    	                        public void onClick(final DialogInterface dialog, final int which) {
    	        					UserSettings.this.finish();
    	                        }
    	                })
    	                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
    	                        @Override
    	                        public void onClick(final DialogInterface dialog, final int which) {
    	                                dialog.cancel();
    	                        }
    	                });
    	        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
    				public boolean onKey(DialogInterface dialog, int keyCode,
    						KeyEvent event) {
    					if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    						dialog.dismiss();
    						return true;
    					}
    					return false;
    				}
    	        });
    	        final android.app.AlertDialog alert = builder.create();
    	        CheckBox cb = (CheckBox) exitView.findViewById(R.id.loginpass);
    	        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    	        	@Override
    	        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	        		if (isChecked) {
    	        			// The checkbox writes the stored "loginpass" value on every change.
    	        			prefsEditor.putBoolean("loginpass", true).commit();
    	        		} else {
    	        			prefsEditor.putBoolean("loginpass", false).commit();
    	        		}
    	        	}
    	        });
    	        // The state is set after the listener is attached, so a change here fires it,
    	        // which only writes back the value just read.
    	        if (prefs.getBoolean("loginpass", false)) {	
    	        	cb.setChecked(true);
    	        } else {
    	        	cb.setChecked(false);
    	        }
    	        Button backgroundButton = (Button) exitView.findViewById(R.id.background);
    	        backgroundButton.setOnClickListener(
    	                new View.OnClickListener() {
    	                        @Override
    	                        public void onClick(final View v) {
    	                                // This button only dismisses the exit dialog and does not
    	                                // finish the activity.
    	                                alert.dismiss();
    	                        }
    	                }
    	        );
    	        alert.show();
      } else { 
         result = super.onKeyDown(keyCode, event); 
      } 
     
      return result; 
   } 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case 0:
			// Closing the account needs a network and neither the serverDown nor the noData flag
			// set; otherwise one message names the first failing check, tested in the order
			// network, server, data.
			if (!prefs.getBoolean("serverDown", false) && !prefs.getBoolean("noData", false) && isNetworkAvailable()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.warning)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.sign_out)
				.setCancelable(true)
				.setPositiveButton(R.string.yes, new CloseAccountClickListener(this));
				builder.setOnKeyListener(new CloseAccountKeyListener(this));
				builder.setNegativeButton(R.string.no, new CloseAccountCancelListener(this));
				builder.create().show();
			} else if (!isNetworkAvailable()) {
				Toast.makeText(context, R.string.no_network_available, Toast.LENGTH_LONG).show();
			} else if (prefs.getBoolean("serverDown", false)) {
				Toast.makeText(context, R.string.no_server_available, Toast.LENGTH_LONG).show();
			} else if (prefs.getBoolean("noData", false)) {
				Toast.makeText(context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		case 1:
			{
				View aboutView = getLayoutInflater().inflate(R.layout.aboutview, null);
				AlertDialog.Builder about = new AlertDialog.Builder(this);
				about.setView(aboutView)
				.setIcon(R.drawable.icon_group)
				.setTitle(getString(R.string.about) + " " + getString(R.string.app_name))
				.setCancelable(true)
				.setPositiveButton(R.string.thanks_to, new ThanksListClickListener(this))
				.setNegativeButton(R.string.close, new DismissClickListener5(this))
				.setOnKeyListener(new UserSettingsKeyListener(this));
				AlertDialog aboutDialog = about.create();
				TextView aboutTextView = (TextView) aboutView.findViewById(R.id.TextView01);
				aboutTextView.setText("");
				MovementMethod movementMethod = aboutTextView.getMovementMethod();
				// A link movement method is set so the URLSpan added below responds to taps.
				if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod))
						&& aboutTextView.getLinksClickable()) {
					aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				SpannableString span1 = SpannableString.valueOf(getString(R.string.popup_about1));
				span1.setSpan(new ForegroundColorSpan(0xffe9ab17), 0, span1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				span1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, span1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				aboutTextView.append(span1);
				// The about text is the highlighted bold heading, two plain parts, the tappable
				// link, then a closing part, appended in that order.
				aboutTextView.append(getString(R.string.popup_about2) + getString(R.string.popup_about3));
				SpannableString urlSpan = SpannableString.valueOf(getString(R.string.url_people));
				urlSpan.setSpan(new URLSpan(getString(R.string.url_people)), 0, urlSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				aboutTextView.append(urlSpan);
				aboutTextView.append(getString(R.string.popup_about4));
				// The second text view holds bold tips, the tips text, then a bold version-history
				// heading and the versions text after a blank line.
				TextView tipsTextView = (TextView) aboutView.findViewById(R.id.TextView02);
				tipsTextView.setText("");
				SpannableString tipsSpan = SpannableString.valueOf(getString(R.string.tips1));
				tipsSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tipsSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tipsTextView.append(tipsSpan);
				tipsTextView.append(getString(R.string.tips2));
				SpannableString historySpan = SpannableString.valueOf(getString(R.string.version_history));
				historySpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, historySpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tipsTextView.append(historySpan);
				tipsTextView.append("\n\n");
				tipsTextView.append(getString(R.string.versions));
				aboutDialog.show();
				result = true;
				break;
			}
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	    
	    /**
	     * The receivers are created with the instance and registered in the first onCreate;
	     * network changes and device unlock go to separate receiver classes.
	     */
	    private BroadcastReceiver connectivityReceiver = new NetworkReceiver(this);
	    private BroadcastReceiver userPresentReceiver = new DelayedRefreshReceiver(this);
	    private BroadcastReceiver storageLowReceiver = new StorageLowReceiver();
	    /**
	     * Only shows a low-memory message; it frees nothing itself.
	     */
	    private class StorageLowReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	Toast.makeText(context, R.string.memory_low, Toast.LENGTH_LONG).show();
	        	
	            }
	    }
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	// The visible flag is true from here until onPause, so other classes can tell whether
	    	// the screen is showing.
	    	visible = true;
	    }

	    @Override
	    public void onPause() {
	    	visible = false;
	    	System.gc();
	    	super.onPause();
	    }
	 
	}
