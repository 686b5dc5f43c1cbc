/*
 * Handles a choice in a map overlay's member action menu, dispatching on the chosen entry's action
 * code. Code "0" opens the selected profile in a web view, "1" sends a star to the server and may
 * update the overlay's single item, "6" opens a menu of received and given stars handled by
 * StarsChoiceListener2, and any other code shows the pro-feature notice. Network actions check
 * connectivity and the noData preference, and codes "1" and "6" also check serverDown, showing a
 * toast instead when a check fails. Every branch reads the overlay's selection fields, so these
 * must be set before the menu is shown.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

final class PeopleMenuClickListener implements DialogInterface.OnClickListener {

	/**
	 * Overlay whose selection, actions, preferences and context every branch reads;
	 * StarsChoiceListener2 reaches it through this field.
	 */
	final MemberOverlay host;

	PeopleMenuClickListener(MemberOverlay overlay){

		host = overlay;

	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {

		// The tapped position only picks the entry in host.actions; behavior follows that entry's
		// action code string.
		String index = host.actions[item].getActionCode();

		if (index.equals("0")){

			// Opens the profile only when online and noData is false; the two else branches pick
			// the toast for whichever condition failed.
			if (host.isOnline() && !host.preferences.getBoolean("noData", false)) {

				Intent i = new Intent(host.context, Webview.class);
				i.putExtra("url", host.selectedProfileUrl);
				i.putExtra("name", host.selectedTitle);
				i.putExtra("status", host.selectedStatus);
				host.context.startActivity(i);

			}else if (!host.isOnline()){

				Toast toast = Toast.makeText(host.context, R.string.no_network_available, Toast.LENGTH_LONG);
				toast.show();

			}else if (host.preferences.getBoolean("noData", false)){

				Toast toast = Toast.makeText(host.context, R.string.server_dificulties, Toast.LENGTH_LONG);
				toast.show();

			}

		}else if (index.equals("1")){

			// serverDown is checked first, so its message wins over the network and noData
			// messages.
			if (host.preferences.getBoolean("serverDown", false)){

				Toast toast = Toast.makeText(host.context, R.string.no_server_available, Toast.LENGTH_LONG);
				toast.show();

			}else if (!host.isOnline() || host.preferences.getBoolean("noData", false)){

				// When both fail, being offline is reported rather than noData.
				if (!host.isOnline()){

					Toast toast = Toast.makeText(host.context, R.string.no_network_available, Toast.LENGTH_LONG);
					toast.show();

				}else if (host.preferences.getBoolean("noData", false)){

					Toast toast = Toast.makeText(host.context, R.string.server_dificulties, Toast.LENGTH_LONG);
					toast.show();

				}

			}else if (host.isOnline() && !host.preferences.getBoolean("noData", false)){

				// give stars

				ArrayList<String> data = new ArrayList<String>();
				data.add(host.selectedId);
				data.add(host.selectedOwnerId);

				String result = "empty";

				// Repeats the request while the reply is "empty", at most Login.TRIES times; a reply
				// still "empty" has no "|" and is told as a server fault below.
				for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++){

					result = Login.fetchServerResponse("givestar", data);

				}

				// The reply is a status, a pipe, then a value; for example "2|5" splits into ["2",
				// "5"], a star-limit reply with 5 in the second field.
				String[] separated = result.split("\\|");

				if (separated.length > 1){

					if (separated[0].equals("0")){

						Toast toast = Toast.makeText(host.context, host.context.getString(R.string.gave_star) + " " + host.selectedTitle, Toast.LENGTH_LONG);
						toast.show();					

					}else if (separated[0].equals("2")){

						// A wait of exactly "1" takes the singular hour string; "2|5" instead
						// builds stars_exceeded1, 5, hours, stars_exceeded2.
						if (separated[1].equals("1")){

							Toast toast = Toast.makeText(host.context, host.context.getString(R.string.stars_exceeded1) + " " + separated[1] + " " + host.context.getString(R.string.hour) + " " + host.context.getString(R.string.stars_exceeded2), Toast.LENGTH_LONG);
							toast.show();

						}else{

							Toast toast = Toast.makeText(host.context, host.context.getString(R.string.stars_exceeded1) + " " + separated[1] + " " + host.context.getString(R.string.hours) + " " + host.context.getString(R.string.stars_exceeded2), Toast.LENGTH_LONG);
							toast.show();

						}

					}else if (separated[0].equals("1")){

						// With selectedIndex2 at -1, the first overlay item's snippet holds a star
						// count that is raised by one and written back by rebuilding the item.
						if (host.selectedIndex2 == -1){

							OverlayItem item2 = host.items.get(0);

							// Throws NumberFormatException if the snippet is not an integer; a
							// snippet of "4" becomes "5".
							int stars = Integer.parseInt(item2.getSnippet());

							stars = stars + 1;

							GeoPoint point = item2.getPoint();
							String title = item2.getTitle();
							String snippet = Integer.toString(stars);

							OverlayItem overlayitem = new OverlayItem(point, title, snippet);

							// Clearing before adding leaves exactly one item, the rebuilt one at
							// index 0, which onTap(0) then taps.
							host.items.clear();
							host.addItem(overlayitem);

							host.onTap(0);

						}

						Toast toast = Toast.makeText(host.context, host.selectedTitle + " " + host.context.getString(R.string.give_star), Toast.LENGTH_LONG);
						toast.show();

					}

				}else{

					// Replies with no pipe, such as a bare "8" or "9", land here.
					Toast toast = Toast.makeText(host.context, R.string.server_dificulties, Toast.LENGTH_LONG);
					toast.show();	

				}

			}

		}else if (index.equals("6")){

			// Same order of checks as the star action: serverDown, then network, then noData.
			if (host.preferences.getBoolean("serverDown", false)){

				Toast toast = Toast.makeText(host.context, R.string.no_server_available, Toast.LENGTH_LONG);
				toast.show();

			}else if (!host.isOnline() || host.preferences.getBoolean("noData", false)){

				if (!host.isOnline()){

					Toast toast = Toast.makeText(host.context, R.string.no_network_available, Toast.LENGTH_LONG);
					toast.show();

				}else if (host.preferences.getBoolean("noData", false)){

					Toast toast = Toast.makeText(host.context, R.string.server_dificulties, Toast.LENGTH_LONG);
					toast.show();

				}

			}else if (host.isOnline() && !host.preferences.getBoolean("noData", false)){

				// Item 0 is received stars and item 1 given stars; StarsChoiceListener2 reads
				// these positions.
				final CharSequence[] items = {host.context.getString(R.string.stars_received), host.context.getString(R.string.stars_given)};

				AlertDialog.Builder builder = new AlertDialog.Builder(host.context);

				builder.setTitle(R.string.my_stars);
				builder.setIcon(R.drawable.icon_star);

				// Passing -1 leaves no item checked, so a tap on either item fires the choice
				// listener.
				builder.setSingleChoiceItems(items, -1, new StarsChoiceListener2(this));

				builder.setOnKeyListener(new StarMenuKeyListener(this));

				builder.setNegativeButton(R.string.cancel, new StarMenuCancelListener(this));

				AlertDialog alert = builder.create();
				alert.show();

			}

		}else{	

			// show the pro version notice
			
			Context context = host.context;

			// Casts the context to Activity, so the overlay's context must be an Activity or this
			// throws ClassCastException.
			LayoutInflater factory = ((Activity) context).getLayoutInflater();
			final View layout = factory.inflate(R.layout.peopleproview, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder
			.setView(layout)
			.setIcon(R.drawable.icon_group)
			.setTitle(R.string.feature_pro)
			.setCancelable(true)
			.setNegativeButton(R.string.close, new DismissClickListener4())
			.setOnKeyListener(new DialogKeyListener())
			;

			TextView text = (TextView) layout.findViewById(R.id.TextView01);
			// Cleared first so the view shows only the bold first string followed by the plain
			// second string.
			text.setText("");

			SpannableString str = SpannableString.valueOf(context.getString(R.string.people_pro1));
			// The span runs from 0 to the first string's length, so the whole first string is
			// bold.
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, context.getString(R.string.people_pro1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			text.append(str);
			text.append(context.getString(R.string.people_pro2));

			AlertDialog alert = builder.create();
			alert.show();

		}

		// The menu stays open when the selected member is the current user; for anyone else it is
		// dismissed after the action.
		if (!host.currentUserId.equals(host.selectedOwnerId)){

			dialog.dismiss();

		}

	}

}
