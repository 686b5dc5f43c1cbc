package com.torletor.people;

import app.core.bluetooth.compat.BluetoothListener;
import app.core.bluetooth.compat.DeviceRecord;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * PeopleAdapter class is used to create a list of devices found.
 * It implements BluetoothListener to be able to pass messages to parent activity (Bluetooth)
 *
 */
public final class PeopleAdapter extends BaseAdapter implements BluetoothListener {
	// Bluetooth activity variable
	private Bluetooth bluetooth;
	
	// Class constructor
	protected PeopleAdapter(Bluetooth bluetooth) {
		super();
		this.bluetooth = bluetooth;
	}
	
	// BluetoothListener interface method onListReady
	@Override
	public final void onListReady(ArrayList<String> devices) {
        // userList stays empty unless the server is queried. devicesFound counts only online
        // entries added to the query string.
        String userList = "";
        String request = "";
		String[] settingsValues;
		int devicesFound = 0;
		
		// Orientation is unlocked only on the first build of the list; onScanStarted locks it again.
		if(!bluetooth.listLoaded){
        	// Unlock screen orientation if list has not been loaded yet
        	bluetooth.unlockOrientation();
        }
        
        // Create Wi-Fi manager if Wi-Fi service is available
        try {
			// If getting the service throws, wifiManager keeps its earlier value, which may be
			// null. The later connectivity checks test for null before using it.
			bluetooth.wifiManager = (WifiManager)bluetooth.appContext.getSystemService(Context.WIFI_SERVICE);
		} catch(Exception e){}
		
		// Create device display metrics
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Screen size drives both the choice of image variant and the scale factors further down.
		bluetooth.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
        // Reset devices and items lists
        bluetooth.contactList.clear();
        // items is rebuilt from scratch on every call. Scanned devices are added first, then every
        // saved device, in that order.
        bluetooth.items.clear();
                      
		// Create date/time format
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Create date for last device search
		Date date = new Date();
		// Format current date
		bluetooth.scanTimestamp = dateFormat.format(date);

		// Create a list of PersonItem objects with all devices found using Bluetooth adapter
		for (int i = 0; i < devices.size(); i++) {
			// Create a new person for this device
			bluetooth.pendingDialog = new PersonItem();
		
			// Retrieve device data stored
			try {
				DeviceRecord deviceRecord = bluetooth.bluetoothHelper.getDeviceRecord(devices.get(i));
				// Retrieve device user id
				bluetooth.pendingDialog.setUserId(deviceRecord.getAddress());
			
				// Retrieve device user name
				bluetooth.pendingDialog.setUserName(deviceRecord.getName());
			
				// Retrieve device location
				bluetooth.pendingDialog.setLocation(deviceRecord.getMajorDeviceClass() + "");
			
				// Retrieve device status
				bluetooth.pendingDialog.setStatus(deviceRecord.getMinorDeviceClass() + "");

				// Retrieve device distance & convert float to string
				bluetooth.pendingDialog.setDistance(deviceRecord.getRssi() + "");

				// Flag device as online
				bluetooth.pendingDialog.setOnline("1");
			
				// Check if location returned is Computer
				if(bluetooth.pendingDialog.getLocation().equals("256")){
					// Set device location
					bluetooth.pendingDialog.setLocation("Computer");
					// Check device status
					if(bluetooth.pendingDialog.getStatus().equals("4"))
						// Set status as Desktop
						bluetooth.pendingDialog.setStatus("Desktop");
					else if(bluetooth.pendingDialog.getStatus().equals("12"))
						// Set status as Laptop
						bluetooth.pendingDialog.setStatus("Laptop");
				// Check if location returned is Phone
				} else if(bluetooth.pendingDialog.getLocation().equals("512")) {
					// Set device location
					bluetooth.pendingDialog.setLocation("Phone");
					// Check device status
					if(bluetooth.pendingDialog.getStatus().equals("4"))
						// Set status as Cellular
						bluetooth.pendingDialog.setStatus("Cellular");
					else if(bluetooth.pendingDialog.getStatus().equals("12"))
						// Set status as Smart
						bluetooth.pendingDialog.setStatus("Smart");
				}
			// Problem retrieving stored device data
			} catch (Exception e) {
				// Show device not found message
				Toast.makeText(bluetooth.appContext, R.string.bt_not_found, Toast.LENGTH_SHORT).show();
			}
		
			// Check if device has a user id set, a user name, location and status
			if(!(bluetooth.pendingDialog.getUserId() == null || bluetooth.pendingDialog.getUserId().equals("") ||
					bluetooth.pendingDialog.getUserName() == null || bluetooth.pendingDialog.getUserName().equals("")) &&
					(bluetooth.pendingDialog.getLocation().equals("Computer") || bluetooth.pendingDialog.getLocation().equals("Phone")) &&
					(bluetooth.pendingDialog.getStatus().equals("Desktop") || bluetooth.pendingDialog.getStatus().equals("Laptop") ||
							bluetooth.pendingDialog.getStatus().equals("Cellular") || bluetooth.pendingDialog.getStatus().equals("Smart"))
					){				
				// Set device last visibility time
				bluetooth.pendingDialog.setVisibility(bluetooth.scanTimestamp);
			
				// Retrieve saved devices setting values
				for(int j = 0; j < bluetooth.devices.size(); j++) {
					// The limit of -1 keeps trailing empty fields, so a record like "0|id|name||"
					// still splits into 5 entries. The index reads below stay in range as long as
					// the record has all its separators.
					settingsValues = bluetooth.fileSettings.findEntry(j).split("\\|", -1);
					// Match Bluetooth device user id and evaluate settings variable
					if(bluetooth.pendingDialog.getUserId().equals(settingsValues[1])) {
						// Retrieve saved user name if a rank is saved
						if(!settingsValues[6].equals("")) {
							// A saved name replaces the scanned name only when the saved record
							// also has a rank; otherwise the name reported by the device is kept.
							bluetooth.pendingDialog.setUserName(settingsValues[2]);
						}
							
						// Retrieve saved device city
						bluetooth.pendingDialog.setCity(settingsValues[4]);
							
						// Retrieve saved device user rank
						bluetooth.pendingDialog.setRank(settingsValues[6]);
							
						// Retrieve saved device user description
						bluetooth.pendingDialog.setDescription(settingsValues[7]);
							
						// Retrieve saved device user interests
						bluetooth.pendingDialog.setInterests(settingsValues[8]);
							
						// Retrieve saved device user star count
						bluetooth.pendingDialog.setStarCount(settingsValues[9]);
							
						// Retrieve saved device user last seen date
						bluetooth.pendingDialog.setLastSeen(settingsValues[10]);
								
						// Retrieve saved device user last active date
						bluetooth.pendingDialog.setLastActive(settingsValues[11]);
						
						// Retrieve saved device user bio
						bluetooth.pendingDialog.setBio(settingsValues[12]);
						
						// Retrieve saved device user mood
						bluetooth.pendingDialog.setMood(settingsValues[13]);
					}
				}
					
				// Add person to items list only if user id set, user name, location and status available
				bluetooth.items.add(bluetooth.pendingDialog);	
			} else {
				// Remove this device from devices list
				devices.remove(i);
				// Removing from the list moves the next device down to index i, so the index steps
				// back to check that device on the next pass instead of skipping it.
				i--;
			}
		}

		// Iterate through devices list and add any device data saved
		for (int i = 0; i < bluetooth.devices.size(); i++) {
			// Create a new person for this device
			bluetooth.pendingDialog = new PersonItem();

			// Retrieve data for stored device
			settingsValues = bluetooth.fileSettings.findEntry(i).split("\\|", -1);

			// Set device user id
			bluetooth.pendingDialog.setUserId(settingsValues[1]);

			// Retrieve saved user name
			bluetooth.pendingDialog.setUserName(settingsValues[2]);

			// Check if device location is saved
			if(settingsValues.length >= 15 && !settingsValues[14].equals("")) {
				// Retrieve saved device location
				if(settingsValues.length >= 15)
					bluetooth.pendingDialog.setLocation(settingsValues[14]);
			} else {
				// Set device to phone location
				bluetooth.pendingDialog.setLocation("Phone");
			}

			// Retrieve saved user status
			bluetooth.pendingDialog.setStatus(settingsValues[3]);

			// Retrieve saved device city
			bluetooth.pendingDialog.setCity(settingsValues[4]);

			// Retrieve saved device last visibility time
			bluetooth.pendingDialog.setVisibility(settingsValues[5]);

			// Retrieve saved device user rank
			bluetooth.pendingDialog.setRank(settingsValues[6]);

			// Retrieve saved device user description
			bluetooth.pendingDialog.setDescription(settingsValues[7]);

			// Retrieve saved device user interests
			bluetooth.pendingDialog.setInterests(settingsValues[8]);

			// Retrieve saved device user star count
			bluetooth.pendingDialog.setStarCount(settingsValues[9]);

			// Retrieve saved device user last seen date
			bluetooth.pendingDialog.setLastSeen(settingsValues[10]);

			// Retrieve saved device user last active date
			bluetooth.pendingDialog.setLastActive(settingsValues[11]);

			// Retrieve saved device user bio
			bluetooth.pendingDialog.setBio(settingsValues[12]);

			// Retrieve saved device user mood
			bluetooth.pendingDialog.setMood(settingsValues[13]);

			// Set empty device distance
			bluetooth.pendingDialog.setDistance("");
			
			// Flag device as offline if list has not been loaded yet
			if(!bluetooth.listLoaded){
				// Saved devices are marked offline only while the list has not yet been loaded.
				// Later calls leave the online flag as the PersonItem has it.
				bluetooth.pendingDialog.setOnline("0");
			}

			// Add device to items list
			bluetooth.items.add(bluetooth.pendingDialog);
		}

		// Append saved devices to devices list
		if(bluetooth.devices.size() > 0) {
			// Saved ids go after the scanned ids, matching the order in which their items were
			// appended above.
			for(String setting:bluetooth.devices) {
				devices.add(setting);
			}    					
		}

		// Create user list string with all devices found for query
		// Include user id at beginning
		request = bluetooth.userId;
        	
		// Create devices list with active users and who is currently online
		for (int i = 0; i < devices.size(); i++) {
			// Eliminate all devices duplicated
			for (int j = 0; j < devices.size(); j++) {
				// Check current list values for duplicates and remove
				if (devices.get(i).equals(devices.get(j)) && i!=j) {
					// devices and items are kept in step, entry for entry: scanned devices first,
					// then saved devices appended in the same order they were added as items.
					// Removing the same index from both keeps that pairing for the items.get(i)
					// reads below.
					devices.remove(j);
					bluetooth.items.remove(j);
					// Step back so the entry that moved into slot j is compared too.
					j--;
				}
			}
		
			// Build bluetooth list only if has not been loaded during current session
			// Total length of string not eclipsing 4000 characters
			if (!bluetooth.listLoaded && request.length() < 4000) {
				// Encode user name
				String devName = Login.encodeUrl(bluetooth.items.get(i).getUserName().trim());
			
				// Add current records to bluetooth list query
				request += "*;*" + bluetooth.items.get(i).getUserId() + "*-*" + devName + "*-*" + bluetooth.items.get(i).getStatus() + "*-*" + bluetooth.items.get(i).getOnline();

				// Increment value of devicesFound on each device online
				if(bluetooth.items.get(i).getOnline().equals("1"))
					devicesFound++;
			}
		}	

		// Update items list with values returned by the server
		if(!bluetooth.listLoaded && (bluetooth.isNetworkConnected() || bluetooth.localIpAddress != null && (bluetooth.wifiManager != null && bluetooth.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)) && !bluetooth.prefs.getBoolean("serverDown", false) && !bluetooth.prefs.getBoolean("noData", false) && !request.equals(bluetooth.userId)) {
			// Query parameters
			ArrayList<String> params = new ArrayList<String>();
			// Add the request containing bluetooth search results
			params.add(request);

			// Query server until a non-empty answer is returned, at most Login.TRIES times
			int tries = 0;
			do {
				// Retries immediately with no delay, for as long as the server answers exactly
				// "empty". Any other reply, including "9", ends the loop.
				userList = Login.fetchServerResponse("bluetooth", params);
			} while(userList.equals("empty") && ++tries < Login.TRIES);
				
			// Store data returned from server in userData array
			String[] userData = new String[0];
			
			// In case server cannot be reached or database gives a problem skip the update
			if(!userList.equals("9")) {
				// Create array of users returned
				userData = userList.split("\\*!", -1);	
			
				// Evaluate first value
				if(userData[0].equals("1")) {
					// Parse user values
					for(int i = 1; i < userData.length; i++) {
						// Create temporary list for current user values
						String[] tmpList = userData[i].split("\\|", -1);
			
						// Add user data to list view
						for (int j = 0; j < devices.size(); j++) {
							// If user id found update values
							if(devices.get(j).equals(tmpList[0])) {
								// Update city
								bluetooth.items.get(j).setCity(tmpList[1]);
								
								// Check current user saved id to see if it belongs to user
								if(bluetooth.userId.equals(tmpList[3])) {
									// Update user name to 'me'
									bluetooth.items.get(j).setUserName(bluetooth.getString(R.string.me));
								} else {
									// Update user name if user id does not belong to user
									bluetooth.items.get(j).setUserName(tmpList[2]);
								}
									
								// Update rank
								bluetooth.items.get(j).setRank(tmpList[3]);
								
								// Update bio
								bluetooth.items.get(j).setBio(tmpList[4]);

								// Update description
								bluetooth.items.get(j).setDescription(tmpList[5]);

								// Update interests
								bluetooth.items.get(j).setInterests(tmpList[6]);
								
								// Update last active date
								bluetooth.items.get(j).setLastActive(tmpList[7]);

								// Update star count
								bluetooth.items.get(j).setStarCount(tmpList[8]);

								// Update last seen date
								bluetooth.items.get(j).setLastSeen(tmpList[9]);

								// Update mood
								bluetooth.items.get(j).setMood(tmpList[10]);

								// Update visited
								bluetooth.items.get(j).setVisited(tmpList[11]);

								// Stop searching once the user is found
								j = devices.size();
							}
						}
					}
				}
			}			
		}

		// Download and cache profile images from accounts stored
		for (int j = 0; j < bluetooth.items.size(); j++) {
			// Check if user has a profile image stored
			if (!bluetooth.items.get(j).getDescription().equals("")) {
				// Store user image URL
				String userImageUrl = bluetooth.items.get(j).getDescription();

				// Use small images on low resolution screens
				if (displayMetrics.widthPixels <= 480 && displayMetrics.heightPixels <= 480) {
					// replaceAll treats its first argument as a regular expression. This swaps the
					// n.jpg image variant for the s.jpg one on screens of at most 480 by 480
					// pixels.
					userImageUrl = userImageUrl.replaceAll("n.jpg", "s.jpg");
				}
				
				// Break Url in sections to retrieve image name
				String[] img = userImageUrl.split("\\/", -1);
				
				// Attempt to read image from cache
				BitmapDrawable cachedImage = null;
				// Try to load user image from cache storage
				if(img.length > 0) {
					// The last path segment is used as the cache file name, e.g.
					// ".../photos/abc_n.jpg" gives "abc_n.jpg".
					cachedImage = bluetooth.fileSettings.loadImage(img[img.length - 1]);
				}
				
				Drawable userImage;
				// Check if image was retrieved from cache
				if(cachedImage == null) {
					// If not present in cache download from URL
					userImage = Login.loadDrawable(userImageUrl);
					if(userImage == null) {
						// Use default image matching user gender and image size
						if(img[4].contains("n.jpg")) {
							// The fallback image is chosen by the lastActive field holding
							// "female"; any other value gives the male image. img[4] means the URL
							// must have at least five '/'-separated segments.
							userImage = bluetooth.items.get(j).getLastActive().equals("female")
									? bluetooth.getResources().getDrawable(R.drawable.female_n)
									: bluetooth.getResources().getDrawable(R.drawable.male_n);
						} else if(img[4].contains("s.jpg")) {
							userImage = bluetooth.items.get(j).getLastActive().equals("female")
									? bluetooth.getResources().getDrawable(R.drawable.female_s)
									: bluetooth.getResources().getDrawable(R.drawable.male_s);
						}
					} else if(img.length > 0) {
						// Write image to cache
						bluetooth.fileSettings.saveImage(userImage, img[img.length - 1]);
					}
				} else {
					// A cached image skips both the download and the cache write.
					userImage = cachedImage;
				}
				
				// Convert image to bitmap drawable
				BitmapDrawable imageBD = Login.cropToFrame(userImage);
				
				// Set account image resolution according to device screen
				if (displayMetrics.widthPixels >= 800 && displayMetrics.heightPixels >= 800)
					imageBD = Login.scaleDrawable(imageBD, 0.7);
				else if(displayMetrics.widthPixels >= 480 && displayMetrics.heightPixels >= 480)
					imageBD = Login.scaleDrawable(imageBD, 1.25);
				else if(displayMetrics.widthPixels <= 432 && displayMetrics.heightPixels <= 432)
					imageBD = Login.scaleDrawable(imageBD, 0.57);
				
				// Update user object to show user image
				bluetooth.items.get(j).setDescription(userImageUrl);
				
				// Assign photo
				bluetooth.items.get(j).setPhoto(imageBD);
				
				// Assign small star
				bluetooth.items.get(j).setPhotoSmall(bluetooth.getResources().getDrawable(android.R.drawable.btn_star_big_on));
				
				// Assign large star
				bluetooth.items.get(j).setPhotoLarge(bluetooth.getResources().getDrawable(R.drawable.icon_group));
				
				// Default – leave country field blank
				bluetooth.items.get(j).setCountry("");
			// User has no profile image set
			} else {
				// Set default image
				Drawable imageBD = bluetooth.getResources().getDrawable(R.drawable.bluetooth_no_member);
					
				// Set default image resolution according to device screen
				if (displayMetrics.widthPixels >= 480 && displayMetrics.heightPixels >= 480)
					imageBD = Login.scaleDrawable(imageBD, 1.25);
				
				// Assign user photo image
				bluetooth.items.get(j).setPhoto(imageBD);
				
				// Assign short description
				bluetooth.items.get(j).setCountry(bluetooth.getString(R.string.bt_no_member));
							
				// Display no network or no server error if list not loaded for first time
				if(!bluetooth.listLoaded && ((!bluetooth.isNetworkConnected() && !(bluetooth.localIpAddress != null && bluetooth.wifiManager != null && bluetooth.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)) || bluetooth.prefs.getBoolean("serverDown", false) || bluetooth.prefs.getBoolean("noData", false))) {
					// Set default image
					imageBD = bluetooth.getResources().getDrawable(R.drawable.bluetooth_no_network);
					
					// Set default image resolution according to device screen
					if (displayMetrics.widthPixels >= 480 && displayMetrics.heightPixels >= 480)
						imageBD = Login.scaleDrawable(imageBD, 1.25);
					
					// Assign user photo image
					bluetooth.items.get(j).setPhoto(imageBD);
					
					// Check if internet connection is available
					if((!bluetooth.isNetworkConnected() && !(bluetooth.localIpAddress != null && bluetooth.wifiManager != null && bluetooth.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)) || bluetooth.prefs.getBoolean("noData", false)) {
						// Assign no network short description
						bluetooth.items.get(j).setCountry(bluetooth.getString(R.string.bt_no_network));
					} else if(bluetooth.prefs.getBoolean("serverDown", false)) {
						// Assign no server short description
						bluetooth.items.get(j).setCountry(bluetooth.getString(R.string.bt_no_server));
					}
				}
			}
				
			// Store person information as a string
			String personProfile = j + "|" + bluetooth.items.get(j).getUserId() + "|" + bluetooth.items.get(j).getUserName() + "|" + bluetooth.items.get(j).getStatus() + "|" + bluetooth.items.get(j).getCity() + "|" + bluetooth.items.get(j).getVisibility() + "|" + bluetooth.items.get(j).getRank() + "|" + bluetooth.items.get(j).getDescription() + "|" + bluetooth.items.get(j).getInterests() + "|" + bluetooth.items.get(j).getStarCount() + "|" + bluetooth.items.get(j).getLastSeen() + "|" + bluetooth.items.get(j).getLastActive() + "|" + bluetooth.items.get(j).getBio() + "|" + bluetooth.items.get(j).getMood() + "|" + bluetooth.items.get(j).getLocation();
				// Add profile to the contact list
				bluetooth.contactList.add(personProfile);
		}
				
		// Clear full list after items list retrieved
		bluetooth.devices.clear();

		// Copy current devices list to full list
		if(devices.size() > 0) {
			// After this copy, devices mirrors items position for position. getItem and getView
			// rely on that match.
			for(String setting:devices) {
				bluetooth.devices.add(setting);
			}    					
		}
		    		
		// Store devices data and display list view
		// Store full devices list as string in settings file
		if(bluetooth.devices.size() > 0) {
			// Store contactList list in settings file
			bluetooth.fileSettings.saveBtList(bluetooth.contactList);
				    			       
			// Hide warning message
			bluetooth.warningView.setVisibility(View.INVISIBLE);
			// Both the warning and the logo are hidden once at least one device is listed.
			bluetooth.bluetoothLogo.setVisibility(View.INVISIBLE);
		} else {
			// Show warning message
			bluetooth.warningView.setVisibility(View.VISIBLE);
			// With no devices, the warning and logo are shown over the empty list.
			bluetooth.bluetoothLogo.setVisibility(View.VISIBLE);
		}

		// Set adapter list after all devices have been added
		notifyDataSetChanged();

		// Display toast with number of devices online if list is not loading for the first time
		if(!bluetooth.listLoaded && !bluetooth.clearingList) {
			// Check if only one devices is online
			if(devicesFound==1) {
				// The singular string is used for exactly one online device; every other count,
				// including 0, uses the plural string.
				Toast.makeText(bluetooth.appContext, devicesFound + " " + bluetooth.getString(R.string.bt_people_one_found), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(bluetooth.appContext, devicesFound + " " + bluetooth.getString(R.string.bt_people_found), Toast.LENGTH_SHORT).show();
			}
		}

		// Reset the clearing-list flag
		if(bluetooth.clearingList) 
			bluetooth.clearingList = false;
		
		// Store device counts within stored preferences
		bluetooth.prefsEditor.putString("devicesFound", Integer.toString(devicesFound));
		// inList counts scanned plus saved entries after duplicates were removed, not only online
		// ones.
		bluetooth.prefsEditor.putString("inList", Integer.toString(bluetooth.devices.size()));
		bluetooth.prefsEditor.commit();
		    
		// Set text in board members
		bluetooth.boardText.setText(bluetooth.prefs.getString("devicesFound", "0") + " " + bluetooth.getString(R.string.bt_people_found) + " | " + bluetooth.prefs.getString("inList", "0") + " " + bluetooth.getString(R.string.bt_list));
		// This replaces the text set just above, choosing singular or plural wording from the same
		// count.
		if(devicesFound==1)
			bluetooth.boardText.setText(bluetooth.prefs.getString("devicesFound", "0") + " " + bluetooth.getString(R.string.bt_people_one_found) + " | " + bluetooth.prefs.getString("inList", "0") + " " + bluetooth.getString(R.string.bt_list));
		else
			bluetooth.boardText.setText(bluetooth.prefs.getString("devicesFound", "0") + " " + bluetooth.getString(R.string.bt_people_found) + " | " + bluetooth.prefs.getString("inList", "0") + " " + bluetooth.getString(R.string.bt_list));
	}
	
	// BluetoothListener interface method onScanStarted
	@Override
	public final void onScanStarted() {
		// Lock screen orientation
        bluetooth.lockOrientation();
	}
	
	// Get count method used to define number of devices in devices list		
	@Override
	public final int getCount() {
		// Reports zero rows while the devices list is null.
		return bluetooth.devices != null ? bluetooth.devices.size() : 0;
	}
	
	// Get item location by position in devices list
	@Override
	public final Object getItem(int position) {
		// Returns the device id string; the row data itself comes from items at the same position.
		return bluetooth.devices.get(position);
	}
	
	// Get item identification in device list
	@Override
	public final long getItemId(int position) {
		// Every row reports the same id, so no row can be found by its id.
		return 0;
	}

	// Get view method used to display information in form of a list view inflating item.xml
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Holds a reference to the items LinearLayout
		LinearLayout layout = null;
        // Check if layout was successfully created before creating layout objects
        if(position < bluetooth.items.size()) {
        	// Create layout containing item.xml
        	if (convertView == null) {
        		// Create a new layout to hold the list view
            	layout = new LinearLayout(bluetooth);
            
            	// Inflate the list view of the items
            	String inflater = Context.LAYOUT_INFLATER_SERVICE;
            	// The inflated item.xml is attached inside the new LinearLayout. The findViewById
            	// calls below search within that wrapper.
            	LayoutInflater li = (LayoutInflater)bluetooth.getSystemService(inflater);
            	li.inflate(R.layout.item, layout, true);
        	} 
        	else
        		// Convert the layout into a linear layout object
        		layout = (LinearLayout) convertView;
       
        	// Create the elements included in the linear list view
        	// Retrieve text view to be updated with membership details
        	TextView name = (TextView)layout.findViewById(R.id.name);
        	// A recycled convertView is assumed to be one of these LinearLayout wrappers, so the
        	// same ids resolve.
        	TextView additionalInfo = (TextView)layout.findViewById(R.id.additional_info);
        	ImageView image = (ImageView)layout.findViewById(R.id.image);
        	TextView info = (TextView)layout.findViewById(R.id.info);
        	TextView datetime = (TextView)layout.findViewById(R.id.datetime);
        	TextView starNumber = (TextView)layout.findViewById(R.id.star_number);
        	ImageView starMember = (ImageView)layout.findViewById(R.id.star_member);
        	ImageView status = (ImageView)layout.findViewById(R.id.status);
        	ImageView logoPeople = (ImageView)layout.findViewById(R.id.logo_people);

        	// Access text values for name to be used with array index
        	name.setText(bluetooth.items.get(position).getUserName());

        	// Access profile image
        	image.setImageDrawable(bluetooth.items.get(position).getPhoto());
        
        	// Access short description
        	if(bluetooth.items.get(position).getCountry().equals(bluetooth.getString(R.string.bt_no_network)) || bluetooth.items.get(position).getCountry().equals(bluetooth.getString(R.string.bt_no_server))) {
        		// Highlight network or server problems
        		info.setTextColor(0xFFE9AB17);
        	} else {
        		// Default text color
        		info.setTextColor(0xFFE41B17);
        	}
        	
        	// The colour chosen above depends on this text matching the no-network or no-server
        	// strings exactly.
        	info.setText(bluetooth.items.get(position).getCountry());
        
        	// Access text values date and time for visibility
        	datetime.setText(bluetooth.items.get(position).getVisibility().replaceAll("(?: )", "\n"));
        
        	// Access star count number
        	starNumber.setText(bluetooth.items.get(position).getStarCount());
        
        	// Access star number bitmap
        	starMember.setImageDrawable(bluetooth.items.get(position).getPhotoSmall());
        	
        	// Display presence icon according to online and visited flags
        	if(bluetooth.items.get(position).getOnline().equals("0") && bluetooth.items.get(position).getVisited().equals("1")) {
        		// Use away icon for visited offline users
        		status.setImageDrawable(bluetooth.getResources().getDrawable(android.R.drawable.presence_away));
        	} else if(bluetooth.items.get(position).getOnline().equals("0")) {
        		// Use offline icon
        		status.setImageDrawable(bluetooth.getResources().getDrawable(R.drawable.presence_offline));
        	} else if(bluetooth.items.get(position).getOnline().equals("1")) {
        		// Use online icon
        		status.setImageDrawable(bluetooth.getResources().getDrawable(android.R.drawable.presence_online));
        	}

        	// Access logo people bitmap
        	logoPeople.setImageDrawable(bluetooth.items.get(position).getPhotoLarge());

        	// location, status and city are joined with spaces. An empty status is left out so the
        	// text does not begin with a stray space.
        	String location = bluetooth.items.get(position).getLocation();
        	String status2 = bluetooth.items.get(position).getStatus();
        	String city = bluetooth.items.get(position).getCity();
        
        	// Calling equals here needs status to be non-null, which holds for scanned and saved
        	// entries alike because both are set from strings.
        	if(status2.equals(""))
        		// User status (Computer/Phone, Location)
        		additionalInfo.setText(location + " " + city);
        	else
        		// User status (Status, Computer/Phone, Location)
        		additionalInfo.setText(status2 + " " + location + " " + city);
		}
			
		// Return list view of items
        return layout;
    }
}
