/*
 * Does the same startup work as GatherInfo but calls the platform BluetoothAdapter directly. It
 * turns Bluetooth on if needed, records in prefs whether it was already on, and uploads the
 * adapter address. It then listens for network locations, schedules an ExitTimerTask five seconds
 * out and runs resolveLocation once. resolveLocation turns the current or saved location into a
 * city and stores and uploads that city's coordinates. It then calls stopLocating, cancels the
 * timer, opens TabPeople and finishes. The listener and the timer task both receive this activity,
 * whose flags stopLocating sets.
 */
package com.torletor.people;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class GatherInfoEclair extends Activity {
	private LocationManager locationManager;
	private LocationListener locationListener;
	Geocoder geocoder;
	Timer timer;
	String city = "";
	String region = "";
	String country = "";
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor; 
	private GeoPoint geoPoint;
	private static Handler uiHandler = new Handler();
	boolean timerStopped = false;
	boolean locationResolved = false;
	/**
	 * Null on a device without Bluetooth; onCreate then skips all Bluetooth work, and the empty
	 * address skips the upload.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private String btAddress = "";
	String userId;
	Intent profileIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.popupview);
        setTitle(this.getString(R.string.creating_profile));
        setProgressBarIndeterminateVisibility(true);
        profileIntent = new Intent().setClass(this, TabPeople.class);
		geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);

		prefs = getSharedPreferences("People",MODE_PRIVATE);
		prefsEditor = prefs.edit();
        userId = prefs.getString("iduser", "");
		
		if (bluetoothAdapter != null) {	
			
			if (bluetoothAdapter.isEnabled()) {
				prefsEditor.putBoolean("isBTonGatherInfo", true);
				prefsEditor.commit();
			} else {
				// enable() returns at once while the adapter powers up in the background. The
				// false flag written next records that this screen switched Bluetooth on.
				bluetoothAdapter.enable();
				prefsEditor.putBoolean("isBTonGatherInfo", false);
				prefsEditor.commit();
	
				try {
					// Blocks the UI thread until the adapter has finished enabling, for at most 6
					// seconds, before getAddress.
					for (int wait = 0; !bluetoothAdapter.isEnabled() && wait < 60; wait++) {
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	
			btAddress = bluetoothAdapter.getAddress();
		}

		// Uploads under the same conditions as GatherInfo: a non-empty address, a connected
		// network, and both noData and serverDown unset.
		if (btAddress != null && !btAddress.equals("") && isOnline() && !prefs.getBoolean("noData", false) && !prefs.getBoolean("serverDown", false)) {			
			ArrayList<String> param = new ArrayList<String>();
			param.add(userId);
			param.add(btAddress);
			String reply = "empty";

			// Retries while the server answers "empty", up to Login.TRIES times.
			for (int tries = 0; reply.equals("empty") && tries < Login.TRIES; tries++) {
				reply =  Login.fetchServerResponse("btupdate",param);
			}

			prefsEditor.putString("btaddress",btAddress);
			prefsEditor.commit();
		}
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new GatherInfoEclairLocationListener(this);
		// Zero time and distance limits pass every network fix to the listener until the updates
		// are removed.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER,
				0, 0, locationListener);
		
		timer = new Timer();
		// Fires once after 5000 ms unless resolveLocation cancels the timer first.
		timer.schedule(new ExitTimerTask(this), 1000 * 5);
		
		resolveLocation();
	}
	
	@Override
	public void onDestroy() {
		setProgressBarIndeterminateVisibility(true);
		// Stops updates even when no location was resolved, so the listener is not called after
		// the activity is gone.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
	
	/**
	 * Depends on the fields set in onCreate. The position comes from the last network fix, or else
	 * from the first of up to five geocoder matches for the saved fblocation text. A geocoder
	 * IOException leaves it null.
	 */
	private void resolveLocation() {

		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
        	geoPoint = new GeoPoint(
        			(int) (location.getLatitude() * 1E6),
        			(int) (location.getLongitude() * 1E6));
    	} else if (!prefs.getString("fblocation", "").equals("")) {
			try {
				List<Address> addresses;
				addresses = geocoder.getFromLocationName(prefs.getString("fblocation", ""), 5);
	
				if (addresses.size() > 0) {
					geoPoint = new GeoPoint(
							(int) (addresses.get(0).getLatitude() * 1E6),
							(int) (addresses.get(0).getLongitude() * 1E6));
				}
			} catch (IOException e) {};
		}

	    // Without a point or a connection, or with noData set, nothing happens and the screen
	    // stays open.
	    if (geoPoint != null && isOnline() && !prefs.getBoolean("noData", false)) {
			if (!locationResolved) {
				try {
					List<Address> addresses;
					addresses = geocoder.getFromLocation(
							geoPoint.getLatitudeE6() / 1E6, geoPoint.getLongitudeE6() / 1E6, 1);
		
					// An empty result leaves city, region and country at their initial "", and the
					// city check below then skips the upload.
					if (addresses.size() > 0) {
						city = addresses.get(0).getLocality();
						region = addresses.get(0).getAdminArea();
				        country = addresses.get(0).getCountryName();
					}
					// The address getters can return null, so each value is turned into "" before
					// any string use.
					if (city == null) {
						city = "";
					}
					if (region == null) {
						region = "";
					}
					if (country == null) {
						country = "";
					}
	
					if (!city.equals("")) {				
						// The query joins city, region and country, e.g. "Austin, Texas United
						// States", and uses the first of up to five matches.
						addresses = geocoder.getFromLocationName(city+", "+region+" "+country, 5);
			
						if (addresses.size() > 0) {
							// Keeps at most six decimal digits of the city latitude by editing its
							// text without exponent, e.g. 40.71277634 becomes 40.712776.
							String[] latsplit = BigDecimal.valueOf(addresses.get(0).getLatitude()).toPlainString().split("\\.");
							double lat = 0;
							if (latsplit.length == 2) {
								String decimal = latsplit[1];
								if (latsplit[1].length() > 6) {
									decimal = latsplit[1].substring(0, 6);
								}
								lat = Double.parseDouble(latsplit[0]+"."+decimal);
							} else {
								lat = addresses.get(0).getLatitude();
							}
							
							// Applies the same six-digit cut to longitude, e.g. -73.98565432
							// becomes -73.985654.
							String[] longsplit = BigDecimal.valueOf(addresses.get(0).getLongitude()).toPlainString().split("\\.");
							double lon = 0;
							if (longsplit.length == 2) {
								String decimal = longsplit[1];
								if (longsplit[1].length() > 6) {
									decimal = longsplit[1].substring(0, 6);
								}
								lon = Double.parseDouble(longsplit[0]+"."+decimal);
							} else {
								lon = addresses.get(0).getLongitude();
							}
			
							// The patterns are plain text without regex metacharacters, so e.g.
							// "Oslo Municipality" simply becomes "Oslo".
							if (city != null) {
								city = city.replaceAll(" Municipality", "");
								city = city.replaceAll(" District", "");
				            }

				        	// For example, "United Kingdom" becomes "UK", and "United States" with
				        	// region "Ohio" becomes "Ohio US"; other names are kept.
				        	if (country != null && country.equals("United Kingdom")) {
				        		country = "UK";
				        	} else if (country != null && country.equals("United States")) {
								country = region + " US";	
							}

							prefsEditor.putString("myCity", city);
							prefsEditor.putString("myCountry", country);
							// Uses the same microdegree scale as GeoPoint; the cast drops any
							// fraction.
							prefsEditor.putInt("latitude", (int) (lat * 1E6));
							prefsEditor.putInt("longitude", (int) (lon * 1E6));
							prefsEditor.commit();
							ArrayList<String> params = new ArrayList<String>();
							params.add(userId);
							params.add(""+lat);
							params.add(""+lon);
							params.add(Login.encodeUrl(city));
							params.add(Login.encodeUrl(country));
							// The request is repeated while the reply reads "empty", up to
							// Login.TRIES calls, all on the UI thread.
							String reply = "empty";
		
							for (int tries = 0; reply.equals("empty") && tries < Login.TRIES; tries++) {
								reply =  Login.fetchServerResponse("locateuser",params);
							}
						}
					}
				} catch (IOException e) { }
				
				// Opens the profile screen whether or not the city lookup succeeded, and only once:
				// the timer and the location updates stop here.
				stopLocating();
				timer.cancel();
				startActivity(profileIntent);
				finish();
			}
		}
	}

	/**
	 * Stops the location updates and marks the location as resolved, so that neither the listener
	 * nor the timer opens the profile screen again.
	 */
	final void stopLocating() {
		locationResolved = true;
		timerStopped = true;
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Called once the location is stored. The tabs load their own lists, so nothing is left to do here.
	 */
	final void listFriends() { }

	
	/**
	 * A connecting or absent network counts as offline.
	 */
	public final boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if (ni != null && ni.isConnected()) {
	        return true;
	    } else {
	    	return false;
	    }		    
	} 
}
