/*
 * List adapter for the Bluetooth people screen, backed by the activity's foundDevices,
 * discoveredList and contactList fields. refreshDevices merges new device strings with the stored
 * ones and drops duplicates. When online, it asks the server for profiles in one request. It then
 * assigns photos or notice pictures, writes one pipe-separated line per person to contactList, and
 * updates the list, toast and counters. getView renders the PersonItem at each position of
 * discoveredList. The adapter touches the activity's views and toasts directly, so it has to run
 * on the UI thread.
 */
package com.torletor.people;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public final class DeviceListAdapter extends BaseAdapter {
	/**
	 * Activity whose fields hold all the list state; the adapter keeps no other field.
	 */
	private BluetoothEclair activity;

	protected DeviceListAdapter(BluetoothEclair bluetootheclair) {
		activity = bluetootheclair;
	}

	/**
	 * bluetoothfoundlist holds the newly found device strings and is changed in place: stored
	 * devices are appended, duplicates are removed, and the result becomes the new foundDevices.
	 */
	public final void refreshDevices(ArrayList bluetoothfoundlist) {
		int devicesFound = 0;
		// Only when neither listReady nor clearingList is set is the discovery receiver unregistered
		// and orientation restored.
		if (!activity.listReady && !activity.clearingList) {
			activity.restoreOrientation();
			activity.unregisterReceiver(activity.discoveryReceiver);
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = displayMetrics;
		display.getMetrics(metrics);
		activity.contactList.clear();
		// Rebuild the people list from the stored device lines
		for (int j = 0; j < activity.foundDevices.size(); j++) {
			// peopleStore is the activity's field, and it is replaced with a fresh item on each
			// pass so every list entry is a separate object.
			activity.peopleStore = new PersonItem();
			// Stored lines use the layout built into personProfile below: index, userId, userName,
			// status, city, visibility, rank, description, interests, starCount, lastSeen,
			// lastActive, bio, mood, location. Field 0 is skipped, and a line with fewer than 14
			// fields throws ArrayIndexOutOfBoundsException.
			String fields[] = activity.fileSettings.findEntry(j).split("\\|", -1);
			activity.peopleStore.setUserId(fields[1]);
			activity.peopleStore.setUserName(fields[2]);
			// Split with -1 keeps trailing empty fields, so an empty 15th field is still present,
			// and both an absent and an empty location fall back to Phone.
			if (fields.length >= 15 && !fields[14].equals("")) {
				if (fields.length >= 15)
					activity.peopleStore.setLocation(fields[14]);
			}else {
				activity.peopleStore.setLocation("Phone");
			}
			activity.peopleStore.setStatus(fields[3]);
			activity.peopleStore.setCity(fields[4]);
			activity.peopleStore.setVisibility(fields[5]);
			activity.peopleStore.setRank(fields[6]);
			activity.peopleStore.setDescription(fields[7]);
			activity.peopleStore.setInterests(fields[8]);
			activity.peopleStore.setStarCount(fields[9]);
			activity.peopleStore.setLastSeen(fields[10]);
			activity.peopleStore.setLastActive(fields[11]);
			activity.peopleStore.setBio(fields[12]);
			activity.peopleStore.setMood(fields[13]);
			activity.peopleStore.setDistance("");
			// Before the list is ready, each stored person is marked offline with online 0.
			if (!activity.listReady)
				activity.peopleStore.setOnline("0");
			activity.discoveredList.add(activity.peopleStore);
		}

		// Stored devices go after the new ones, and the loop below relies on bluetoothfoundlist
		// and discoveredList holding the same device at each index.
		if (activity.foundDevices.size() > 0) {
			String device;
			for (Iterator iterator = activity.foundDevices.iterator(); iterator
					.hasNext(); bluetoothfoundlist.add(device))
				device = (String) iterator.next();

		}
		// Drop duplicate devices and collect the request for the server
		String request = activity.userId;
		// Removing slot j from both lists keeps them aligned, and j-- rechecks the element that
		// shifted into that slot. A match with j before i never occurs, because that duplicate was
		// already removed when the earlier index was i. So the first occurrence survives, and [A,
		// B, A] becomes [A, B].
		for (int i = 0; i < bluetoothfoundlist.size(); i++) {
			for (int j = 0; j < bluetoothfoundlist.size(); j++)
				if (((String) bluetoothfoundlist.get(i))
						.equals(bluetoothfoundlist.get(j)) && i != j) {
					bluetoothfoundlist.remove(j);
					activity.discoveredList.remove(j);
					j--;
				}

			// The length is checked before appending, so the request can pass 4000 characters by
			// one entry. For id 42 with online 1, the request grows from userId to
			// userId*;*42*-*name*-*status*-*1, with the name trimmed and URL-encoded, and
			// devicesFound rises by one.
			if (!activity.listReady && request.length() < 4000) {
				String encodedName = Login
						.encodeUrl(((PersonItem) activity.discoveredList.get(i))
								.getUserName().trim());
				request += (new StringBuilder("*;*"))
						.append(((PersonItem) activity.discoveredList.get(i))
								.getUserId()).append("*-*").append(encodedName)
						.append("*-*")
						.append(((PersonItem) activity.discoveredList.get(i))
								.getStatus()).append("*-*")
						.append(((PersonItem) activity.discoveredList.get(i))
								.getOnline()).toString();
				if (((PersonItem) activity.discoveredList.get(i)).getOnline()
						.equals("1"))
					devicesFound++;
			}
		}

		// The server is asked only before the list is ready, and only with a connection or an
		// enabled Wi-Fi that has a local address. Neither serverDown nor noData may be set, and at
		// least one entry must have been added to the request.
		if (!activity.listReady
				&& (activity.isNetworkConnected() || (activity.localIpAddress != null && activity.wifiManager != null && activity.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED))
				&& !activity.prefs.getBoolean("serverDown", false)
				&& !activity.prefs.getBoolean("noData", false)
				&& !request.equals(activity.userId)) {
			ArrayList params = new ArrayList();
			params.add(request);
			String response = "empty";
			// Retry until the server gives an answer, at most Login.TRIES times
			for (int tries = 0; response.equals("empty") && tries < Login.TRIES; tries++, response = Login.fetchServerResponse(
					"bluetooth", params)) {
			}
			// The loop fetches after its test, so with TRIES at 3 it calls the server at most
			// three times and stops at the first reply that is not "empty". A final "empty" fails
			// the "1" check below and changes nothing.
			String entries[] = { "" };
			// Replies 9 and 8 are skipped. Otherwise the reply is split on *!, and the records
			// after the first piece are applied only when that piece is 1.
			if (!response.equals("9") && !response.equals("8")) {
				entries = response.split("\\*!", -1);
				if (entries[0].equals("1")) {
					for (int entryIndex = 1; entryIndex < entries.length; entryIndex++) {
						// A record needs at least 12 pipe fields: device, city, name, a value
						// compared with userId and also stored via setRank, bio, description,
						// interests, lastActive, starCount, lastSeen, mood and visited.
						String values[] = entries[entryIndex].split("\\|", -1);
						for (int deviceIndex = 0; deviceIndex < bluetoothfoundlist.size(); deviceIndex++) {
							if (((String) bluetoothfoundlist.get(deviceIndex))
									.equals(values[0])) {
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setCity(values[1]);
								if (activity.userId.equals(values[3]))
									((PersonItem) activity.discoveredList
											.get(deviceIndex)).setUserName(activity
											.getString(R.string.me));
								else
									((PersonItem) activity.discoveredList
											.get(deviceIndex)).setUserName(values[2]);

								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setRank(values[3]);
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setBio(values[4]);
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setDescription(values[5]);
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setInterests(values[6]);
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setLastActive(values[7]);
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setStarCount(values[8]);
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setLastSeen(values[9]);
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setMood(values[10]);
								((PersonItem) activity.discoveredList.get(deviceIndex))
										.setVisited(values[11]);
								// Ends the scan at the first matching device; after deduplication
								// each device has one slot.
								deviceIndex = bluetoothfoundlist.size();
							}
						}

					}

				}
			}
		}
		String personProfile = "";
		int count = activity.discoveredList.size();
		for (int j = 0; j < count; j++) {
			String photoUrl = ((PersonItem) activity.discoveredList.get(j))
					.getDescription();
			// At this point description holds the photo URL; an empty URL takes the no-member
			// branch.
			if (!photoUrl.equals("")) {
				// On screens with both sides at most 480, n.jpg in the URL is rewritten to s.jpg.
				// The rewritten URL is later stored back as description, so the saved line carries
				// it.
				if (metrics.widthPixels <= 480
						&& metrics.heightPixels <= 480)
					photoUrl = photoUrl.replaceAll("n.jpg", "s.jpg");
				// The last path part serves as the cache name: a cached image is used first,
				// otherwise the URL is loaded and saved under that name.
				String urlParts[] = photoUrl.split("\\/", -1);
				BitmapDrawable cached = null;
				Drawable drawable = null;
				if (urlParts.length > 0)
					cached = activity.fileSettings
							.loadImage(urlParts[urlParts.length - 1]);
				if (cached != null) {
					drawable = cached;
				} else {
					Drawable loaded = Login.loadDrawable(photoUrl);
					if (loaded != null) {
						if (urlParts.length > 0)
							activity.fileSettings
									.saveImage(loaded, urlParts[urlParts.length - 1]);
						drawable = loaded;
					} else if (urlParts[4].contains("n.jpg")) {
						if (((PersonItem) activity.discoveredList.get(j))
								.getLastActive().equals("female"))
							drawable = activity.getResources().getDrawable(
									R.drawable.female_n);
						else
							drawable = activity.getResources().getDrawable(
									R.drawable.male_n);
					} else if (urlParts[4].contains("s.jpg")) {
						if (((PersonItem) activity.discoveredList.get(j))
								.getLastActive().equals("female"))
							drawable = activity.getResources().getDrawable(
									R.drawable.female_s);
						else
							drawable = activity.getResources().getDrawable(
									R.drawable.male_s);
					}
				}
				BitmapDrawable photo = Login
						.cropToFrame(drawable);
				// The first matching band wins: both sides at least 800 scales by 0.7, at least
				// 480 by 1.25, and at most 432 by 0.57. A 320x480 screen matches none and stays
				// unscaled.
				if (metrics.widthPixels >= 800
						&& metrics.heightPixels >= 800)
					photo = Login.scaleDrawable(photo, 0.7D);
				else if (metrics.widthPixels >= 480
						&& metrics.heightPixels >= 480)
					photo = Login
							.scaleDrawable(photo, 1.25D);
				else if (metrics.widthPixels <= 432
						&& metrics.heightPixels <= 432)
					photo = Login.scaleDrawable(photo,
							0.57D);
				((PersonItem) activity.discoveredList.get(j))
						.setDescription(photoUrl);
				((PersonItem) activity.discoveredList.get(j))
						.setPhoto(photo);
				((PersonItem) activity.discoveredList.get(j))
						.setPhotoSmall(activity.getResources().getDrawable(
								android.R.drawable.btn_star_big_on));
				((PersonItem) activity.discoveredList.get(j))
						.setPhotoLarge(activity.getResources().getDrawable(
								R.drawable.icon_group));
				((PersonItem) activity.discoveredList.get(j)).setCountry("");
			} else {
				Drawable noMember = activity.getResources().getDrawable(
						R.drawable.bluetooth_no_member);
				if (metrics.widthPixels >= 480
						&& metrics.heightPixels >= 480)
					noMember = Login.scaleDrawable(noMember, 1.25D);
				((PersonItem) activity.discoveredList.get(j))
						.setPhoto(noMember);
				((PersonItem) activity.discoveredList.get(j))
						.setCountry(activity.getString(R.string.bt_no_member));
				// Before the list is ready, a missing connection or a set serverDown or noData
				// flag replaces the no-member picture with the no-network one.
				if (!activity.listReady
						&& ((!activity.isNetworkConnected()
								&& !(activity.localIpAddress != null && activity.wifiManager != null && activity.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED))
								|| activity.prefs.getBoolean("serverDown", false)
								|| activity.prefs.getBoolean("noData", false))) {
					Drawable noNetwork = activity.getResources().getDrawable(
							R.drawable.bluetooth_no_network);

					if (metrics.widthPixels >= 480
							&& metrics.heightPixels >= 480)
						noNetwork = Login.scaleDrawable(noNetwork, 1.25D);
					((PersonItem) activity.discoveredList.get(j))
							.setPhoto(noNetwork);

					// Reaching here with a connection and noData unset means serverDown passed the
					// outer test, so that case shows the no-server text. No connection, or a set
					// noData, shows the no-network text.
					if ((activity.isNetworkConnected()
							|| activity.localIpAddress != null && activity.wifiManager != null && activity.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
							&& !activity.prefs.getBoolean("noData", false)) {
						if (activity.prefs.getBoolean("serverDown", false))
							((PersonItem) activity.discoveredList.get(j))
									.setCountry(activity
											.getString(R.string.bt_no_server));
					} else {
						((PersonItem) activity.discoveredList.get(j))
								.setCountry(activity
										.getString(R.string.bt_no_network));
					}
				}
			}
			// Matches the layout parsed at the top, prefixed with the person's position in
			// discoveredList.
			personProfile = (new StringBuilder(String.valueOf(j)))
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getUserId())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getUserName())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getStatus())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getCity())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getVisibility())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getRank())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getDescription())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getInterests())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getStarCount())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getLastSeen())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getLastActive())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getBio())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getMood())
					.append("|")
					.append(((PersonItem) activity.discoveredList.get(j))
							.getLocation())
					.toString();
			activity.contactList.add(personProfile);
		}

		// foundDevices is replaced by the deduplicated list, which also sets the row count from
		// getCount.
		activity.foundDevices.clear();
		if (bluetoothfoundlist.size() > 0) {
			String device;
			for (Iterator iterator = bluetoothfoundlist.iterator(); iterator
					.hasNext(); activity.foundDevices.add(device))
				device = (String) iterator.next();

		}
		// The list is saved only when at least one device remains; with none, the warning text and
		// logo are shown instead.
		if (activity.foundDevices.size() > 0) {
			activity.fileSettings.saveBtList(activity.contactList);
			activity.warningText.setVisibility(View.INVISIBLE);
			activity.logoView.setVisibility(View.INVISIBLE);
		} else {
			activity.warningText.setVisibility(View.VISIBLE);
			activity.logoView.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();
		// Toasts the online count only when not clearing the list, before clearingList is cleared. A
		// refresh that clears the list therefore shows no toast.
		if (!activity.listReady && !activity.clearingList) {
			if (devicesFound == 1) {
				Toast toast = Toast.makeText(activity.context,
						(new StringBuilder(String.valueOf(devicesFound))).append(" ")
								.append(activity.getString(R.string.bt_people_one_found))
								.toString(), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Toast toast = Toast.makeText(
						activity.context,
						(new StringBuilder(String.valueOf(devicesFound))).append(" ")
								.append(activity.getString(R.string.bt_people_found))
								.toString(), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		if (activity.clearingList) {
			activity.clearingList = false;
		}
		// Both counts are committed to preferences, and the board text reads them back from there.
		activity.prefsEditor.putString("devicesFound",
				Integer.toString(devicesFound));
		activity.prefsEditor.putString("inList",
				Integer.toString(activity.foundDevices.size()));
		activity.prefsEditor.commit();
		activity.boardText.setText((new StringBuilder(String
				.valueOf(activity.prefs.getString("devicesFound", "0"))))
				.append(" ")
				.append(activity.getString(R.string.bt_people_found))
				.append(" | ")
				.append(activity.prefs.getString("inList", "0"))
				.append(" ")
				.append(activity.getString(R.string.bt_list))
				.toString());
		// The singular string is used only for exactly one online person. With devicesFound 1 and
		// 5 in the list, the board reads 1, the one-found text, a bar, 5 and the list text.
		if (devicesFound == 1) {
			activity.boardText.setText((new StringBuilder(String
					.valueOf(activity.prefs.getString("devicesFound", "0"))))
					.append(" ")
					.append(activity.getString(R.string.bt_people_one_found))
					.append(" | ")
					.append(activity.prefs.getString("inList", "0"))
					.append(" ")
					.append(activity.getString(R.string.bt_list))
					.toString());
		} else {
			activity.boardText.setText((new StringBuilder(String
					.valueOf(activity.prefs.getString("devicesFound", "0"))))
					.append(" ")
					.append(activity.getString(R.string.bt_people_found))
					.append(" | ")
					.append(activity.prefs.getString("inList", "0"))
					.append(" ")
					.append(activity.getString(R.string.bt_list))
					.toString());
		}
	}

	/**
	 * foundDevices sets the row count, while getView reads rows from discoveredList at the same
	 * position.
	 */
	public final int getCount() {
		if (activity.foundDevices != null)
			return activity.foundDevices.size();
		else
			return 0;
	}

	public final Object getItem(int i) {
		return activity.foundDevices.get(i);
	}

	public final long getItemId(int i) {
		return 0L;
	}

	/**
	 * Reuses the given row if there is one, otherwise inflates R.layout.item into a new
	 * LinearLayout. A position not below discoveredList's size gets null.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup) {
		LinearLayout linearlayout = null;
		if (i < activity.discoveredList.size()) {
			if (view == null) {
				linearlayout = new LinearLayout(activity);
				LayoutInflater layoutinflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layoutinflater.inflate(R.layout.item, linearlayout, true);
			} else {
				linearlayout = ((LinearLayout) view);
			}
			TextView nameView = (TextView) linearlayout
					.findViewById(R.id.name);
			TextView additionalInfo = (TextView) linearlayout.findViewById(R.id.additional_info);
			ImageView imgView = (ImageView) linearlayout.findViewById(R.id.image);
			TextView infoView = (TextView) linearlayout.findViewById(R.id.info);
			TextView datetimeView = (TextView) linearlayout.findViewById(R.id.datetime);
			TextView starNumberView = (TextView) linearlayout
					.findViewById(R.id.star_number);
			ImageView starMemberView =(ImageView) linearlayout
					.findViewById(R.id.star_member);
			ImageView statusView = (ImageView) linearlayout
					.findViewById(R.id.status);
			ImageView logoView = (ImageView) linearlayout
					.findViewById(R.id.logo_people);
			nameView.setText(((PersonItem) activity.discoveredList.get(i))
					.getUserName());
			imgView.setImageDrawable(((PersonItem) activity.discoveredList.get(i)).getPhoto());
			// The no-network and no-server notices use 0xffe9ab17; every other info text,
			// including the no-member notice, uses 0xffe41b17.
			if (((PersonItem) activity.discoveredList.get(i)).getCountry()
					.equals(activity.getString(R.string.bt_no_network))
					|| ((PersonItem) activity.discoveredList.get(i))
							.getCountry().equals(
									activity.getString(R.string.bt_no_server)))
				infoView.setTextColor(0xffe9ab17);
			else
				infoView.setTextColor(0xffe41b17);
			infoView.setText(((PersonItem) activity.discoveredList.get(i))
					.getCountry());
			// Each single space in visibility becomes a line break.
			datetimeView.setText(((PersonItem) activity.discoveredList.get(i))
					.getVisibility().replaceAll("(?: )", "\n"));
			starNumberView.setText(((PersonItem) activity.discoveredList.get(i))
					.getStarCount());
			starMemberView.setImageDrawable(((PersonItem) activity.discoveredList
					.get(i)).getPhotoSmall());
			// Offline and visited shows away, offline alone shows offline, and online 1 shows
			// online. Any other value leaves the icon the reused row already had.
			if (((PersonItem) activity.discoveredList.get(i)).getOnline()
					.equals("0")
					&& ((PersonItem) activity.discoveredList.get(i))
							.getVisited().equals("1"))
				statusView.setImageDrawable(activity.getResources()
						.getDrawable(android.R.drawable.presence_away));
			else if (((PersonItem) activity.discoveredList.get(i)).getOnline()
					.equals("0"))
				statusView.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.presence_offline));
			else if (((PersonItem) activity.discoveredList.get(i)).getOnline()
					.equals("1"))
				statusView.setImageDrawable(activity.getResources()
						.getDrawable(android.R.drawable.presence_online));
			logoView.setImageDrawable(((PersonItem) activity.discoveredList
					.get(i)).getPhotoLarge());
			String location =((PersonItem) activity.discoveredList
					.get(i)).getLocation();
			String status =((PersonItem) activity.discoveredList
					.get(i)).getStatus();
			String city =((PersonItem) activity.discoveredList
					.get(i)).getCity();
			// An empty status gives location and city; otherwise the line is status, location and
			// city, separated by spaces.
			if (status.equals("")) {
				additionalInfo.setText((new StringBuilder(String.valueOf(location))).append(" ").append(city).toString());
			} else {
				additionalInfo.setText((new StringBuilder(String.valueOf(status))).append(" ").append(location).append(" ").append(city).toString());
			}
		}

		return linearlayout;
	}
}
