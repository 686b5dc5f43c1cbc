/*
 * Runs the action whose label was picked from a member's action list: "0" opens the member's
 * profile in Webview, "10" saves the member's position and turns on map following, "6" opens a
 * received/given stars chooser, "1" asks the server to give the member a star, and any other label
 * shows a pro-feature dialog. The profile, stars and give-star actions first check network and the
 * serverDown/noData preferences and show a toast instead when one fails. A star that is given
 * raises the count in contacts and in every matching people entry; the list is then redrawn, or
 * for the top people group reordered and shown as a new PopupGroupView. At the end the action
 * dialog is dismissed unless the member shown is the current user.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Runs the action picked from a member's action menu; the action is identified by its label id.
 */
final class PopupActionClickListener implements DialogInterface.OnClickListener {

	/**
	 * The member list view that every branch reads its selection, preferences, context and dialog
	 * from.
	 */
	final PopupGroupView popup;


	PopupActionClickListener(final PopupGroupView popup) {
		this.popup = popup;
	}

	/**
	 * item indexes popup.items, but the action is chosen by that item's label, so item order does
	 * not change which action runs.
	 */
	public final void onClick(final DialogInterface dialog, final int item) {

		final String id = popup.items[item].getLabel();

		if (id.equals("0")) {

			// The profile needs both network and server data; the inner tests pick the message,
			// reporting missing network before noData.
			if (!popup.isNetworkAvailable() || popup.prefs.getBoolean("noData", false)) {

				if (!popup.isNetworkAvailable()) {

					Toast.makeText(popup.context, R.string.no_network_available, 
							Toast.LENGTH_LONG).show();

				} else if (popup.prefs.getBoolean("noData", false)) {

					Toast.makeText(popup.context, R.string.server_dificulties, 
							Toast.LENGTH_LONG).show();

				}

			} else {
				// Webview receives the profile address, the member's display title and presence as
				// extras.
				final Intent i = new Intent(popup.context, Webview.class);
				i.putExtra("url", popup.profileUrl);
				i.putExtra("name", popup.title);
				i.putExtra("status", popup.presence);
				popup.context.startActivity(i);
			}

		} else if (id.equals("10")) {

			// follow member

			popup.prefsEditor.putInt("memberLatitude", (int)(popup.latitude*1E6));
			// Like the latitude above, longitude is stored as integer microdegrees: 12.5 becomes
			// 12500000, and digits past the sixth decimal are cut off by the cast.
			popup.prefsEditor.putInt("memberLongitude", (int)(popup.longitude*1E6));				
			popup.prefsEditor.commit();
			// Set before the "map" broadcast is sent, so the flag is already true when any
			// receiver of that broadcast runs.
			MapLocation.followingMember = true;
			final Intent i2 = new Intent("map");
			popup.context.sendBroadcast(i2);
			System.gc();
			dialog.dismiss();
			// Both the action dialog and the member list dialog close after a follow.
			popup.dialog.dismiss();			

		} else if (id.equals("6")) {

			// Unlike the profile branch, serverDown is tested first here, so a down server is
			// reported even when there is no network.
			if (popup.prefs.getBoolean("serverDown", false)) {
				Toast.makeText(popup.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
			} else if (!popup.isNetworkAvailable() || popup.prefs.getBoolean("noData", false)) {

				if (!popup.isNetworkAvailable()) {

					Toast.makeText(popup.context, R.string.no_network_available, 
							Toast.LENGTH_LONG).show();

				} else if (popup.prefs.getBoolean("noData", false)) {

					Toast.makeText(popup.context, R.string.server_dificulties, 
							Toast.LENGTH_LONG).show();

				}

			} else {

				// Two choices, received then given; -1 means no row starts checked, and
				// StarsChoiceListener handles the pick.
				final CharSequence[] items = { popup.context.getString(R.string.stars_received),
						popup.context.getString(R.string.stars_given) }; 
				final AlertDialog.Builder builder2 = new AlertDialog.Builder(popup.context);
				builder2.setTitle(R.string.my_stars);			
				builder2.setIcon(R.drawable.icon_star);
				builder2.setSingleChoiceItems(items, -1, new StarsChoiceListener(this));
				builder2.setOnKeyListener(new MyStarsKeyListener(this));
				builder2.setNegativeButton(R.string.cancel, new MyStarsCancelListener(this)); 
				final AlertDialog alert = builder2.create();
				// Window features must be requested before show(), so this call and the fullscreen
				// flags come before it.
				alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				alert.show();
			}

		} else if (id.equals("1")) {

			if (popup.prefs.getBoolean("serverDown", false)) {
				Toast.makeText(popup.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
			} else if (!popup.isNetworkAvailable() || popup.prefs.getBoolean("noData", false)) {

				if (!popup.isNetworkAvailable()) {

					Toast.makeText(popup.context, R.string.no_network_available, 
							Toast.LENGTH_LONG).show();

				} else if (popup.prefs.getBoolean("noData", false)) {

					Toast.makeText(popup.context, R.string.server_dificulties, 
							Toast.LENGTH_LONG).show();

				}

			} else {

				// give a star

				final ArrayList<String> values = new ArrayList<String>();
				// The server request takes the current user's id first and the member's id second.
				values.add(popup.userId);
				values.add(popup.memberId);

				String response = "empty";
				// Blocks the calling thread, looping while the fetch returns "empty", at most
				// Login.TRIES times.
				for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++) {
					response = Login.fetchServerResponse("givestar", values);
				}

				// Limit -1 keeps trailing empty fields, so a reply of "0|" still splits into two
				// parts and passes the length check below.
				final String[] reply = response.split("\\|", -1);

				// A one-part reply, such as "empty" left after every try, falls to the server
				// difficulties toast.
				if (reply.length > 1) {

					// Code "0" only confirms the star; "2" reports the limit with reply[1] shown
					// as a number of hours, using the singular word only when it is exactly "1";
					// "1" also updates the counts.
					if (reply[0].equals("0")) {
						Toast.makeText(popup.context, popup.context.getString(R.string.gave_star) 
								+ " " + popup.title, Toast.LENGTH_LONG).show();
					}
					else if (reply[0].equals("2")) {

						if (reply[1].equals("1")) {
							Toast.makeText(popup.context, popup.context.getString(R.string.stars_exceeded1) 
									+ " " + reply[1] + " " + popup.context.getString(R.string.hour) + " " 
									+ popup.context.getString(R.string.stars_exceeded2), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(popup.context, popup.context.getString(R.string.stars_exceeded1) 
									+ " " + reply[1] + " " + popup.context.getString(R.string.hours) + " " 
									+ popup.context.getString(R.string.stars_exceeded2), Toast.LENGTH_LONG).show();
						}
					} else if (reply[0].equals("1")) {

						// Stars are held as strings, so the count is parsed, raised by one and
						// written back: "4" becomes "5".
						final int newStars = Integer.parseInt(popup.contacts.get(popup.selectedRow).getStars()) + 1;

						popup.contacts.get(popup.selectedRow).setStars(Integer.toString(newStars));

						// The same person may appear in people, so every copy gets the new count.
						for (int i = 0; i < popup.people.size(); i++) {
							if (popup.people.get(i).getUserId().equals(
									popup.contacts.get(popup.selectedRow).getUserId())) {
								popup.people.get(i).setStars(Integer.toString(newStars));
							}
						}

						// Only the top people group is reordered by stars; any other group keeps
						// its order and is just redrawn.
						if (popup.groupName.equals(popup.context.getString(R.string.top_people) 
								+ " " + popup.subtitle)) {

							final ArrayList<PersonEntry> p = new ArrayList<PersonEntry>();

							// The selected person goes in once, before the first other row with no
							// more stars, or last when every other row has more.
							for (int i = 0; i < popup.people.size(); i++) {
								// Example: other rows with 7, 5 and 3 stars and newStars 5 give 7,
								// selected, 5, 3; the selected person's old row is skipped by the
								// id test.
								if (!p.contains(popup.contacts.get(popup.selectedRow)) && newStars >= 
								Integer.parseInt(popup.people.get(i).getStars()) && 
								!popup.people.get(i).getUserId().equals(
										popup.contacts.get(popup.selectedRow).getUserId())) {
									p.add(popup.contacts.get(popup.selectedRow));
									p.add(popup.people.get(i));
								} else if (!popup.people.get(i).getUserId().equals(
										popup.contacts.get(popup.selectedRow).getUserId())) {
									p.add(popup.people.get(i));
								}
							}							
							// Also places the person when people is empty or holds only that
							// person.
							if (!p.contains(popup.contacts.get(popup.selectedRow))) {
								p.add(popup.contacts.get(popup.selectedRow));
							}

							popup.dialog.dismiss();

							// The reordered list goes to a new view; this popup's own people list
							// keeps its previous order.
							final PopupGroupView popup2 = new PopupGroupView(popup.context, p, 
									popup.context.getString(R.string.top_people), popup.subtitle);

							popup2.showOptions();

						} else {

							// Items are rebuilt before the dialog is reshown, so the reopened list
							// shows the raised count.
							popup.buildItems();
							popup.dialog.dismiss();
							popup.showOptions();

						}

						Toast.makeText(popup.context, popup.title + " " + popup.context.getString(R.string.give_star), 
								Toast.LENGTH_LONG).show();

					}

				} else {
					Toast.makeText(popup.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
				}
			}
		} else {

			// Any label not matched above lands here; the context must be an Activity, or this
			// cast throws ClassCastException.
			final Context mContext = popup.context;
			final LayoutInflater factory = ((Activity)mContext).getLayoutInflater();
			final View view = factory.inflate(R.layout.peopleproview, null);

			final AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
			builder2.setView(view).setIcon(R.drawable.icon_group).setTitle(R.string.feature_pro).
			setCancelable(true).setNegativeButton(R.string.close, new ProDialogCloseListener()).
			setOnKeyListener(new KeyGcListener());
			final AlertDialog alert = builder2.create();

			final TextView t = (TextView)view.findViewById(R.id.TextView01);
			// Emptied first so the bold heading and body are appended to a blank view instead of
			// the layout's text.
			t.setText("");

			SpannableString ss1 = SpannableString.valueOf(mContext.getString(R.string.people_pro1));
			// The span covers the whole first string; SPAN_INCLUSIVE_EXCLUSIVE does not grow at
			// its end, so the people_pro2 text appended next stays plain.
			ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, mContext.getString(R.string.people_pro1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			t.append(ss1);
			t.append(mContext.getString(R.string.people_pro2));
			alert.show();

		}

		// Runs after every branch; for label "10" the action dialog was already dismissed above.
		if (!popup.myId.equals(popup.memberId)) {

			System.gc();
			dialog.dismiss();

		}

	}


}
