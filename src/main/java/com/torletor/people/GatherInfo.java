/*
 * Runs a short startup screen that registers the device's Bluetooth address and the user's city
 * with the server, then opens TabPeople. onCreate turns Bluetooth on through BluetoothHelper if
 * needed, records in prefs whether it was already on, and uploads the address. It then starts
 * network location updates, schedules a five-second SplashTimerTask and makes a first
 * resolveLocation pass. resolveLocation turns a point into a city, stores and uploads that city's
 * coordinates, and ends the screen. The listener and the timer task both receive this activity,
 * and stopLocating sets its locationResolved and timerStopped flags.
 */
package com.torletor.people;

import android.app.Activity;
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

import app.core.bluetooth.compat.BluetoothHelper;
import app.core.bluetooth.compat.BluetoothListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class GatherInfo extends Activity implements BluetoothListener {
	private LocationManager locationManager;
	private LocationListener locationListener;
	Geocoder geocoder;
	Timer timer;
	/**
	 * These start as "" and are reset to "" whenever the geocoder returns null, so the string work
	 * below never sees null.
	 */
	String city = "";
	String region = "";
	String country = "";
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor; 
	/**
	 * Holds the position in microdegrees, e.g. 51.5 degrees becomes 51500000. It stays null until
	 * resolveLocation finds a point.
	 */
	private GeoPoint geoPoint;
	private static Handler uiHandler = new Handler();
	boolean timerStopped = false;
	boolean locationResolved = false;
	private String btAddress = "";
	String userId;
	Intent profileIntent;
	private BluetoothHelper bluetoothHelper;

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
		
		try {
			// Any exception from the helper is swallowed and leaves btAddress as "", which skips
			// the server update below.
			bluetoothHelper = BluetoothHelper.getInstance(this);
			
			if (BluetoothHelper.isEnabled()) {
				prefsEditor.putBoolean("isBTonGatherInfo", true);
				prefsEditor.commit();
			} else {
				BluetoothHelper.setEnabled(true);
				prefsEditor.putBoolean("isBTonGatherInfo", false);
				prefsEditor.commit();

				try {
					// Blocks the UI thread until the adapter is powered up, for at most 6 seconds,
					// so that its address can be read.
					for (int wait = 0; !BluetoothHelper.isEnabled() && wait < 60; wait++) {
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			btAddress = BluetoothHelper.getAddress();
		} catch (Exception e) { }
		
		// Uploads only with a non-empty address, a connected network, and both noData and
		// serverDown unset. The address is stored locally after the attempts, whatever the reply.
		if (btAddress != null && !btAddress.equals("") && isOnline() && !prefs.getBoolean("noData", false) && !prefs.getBoolean("serverDown", false)) {			
			ArrayList<String> param = new ArrayList<String>();
			param.add(userId);
			param.add(btAddress);
			String reply = "empty";

			// Retries while the response is "empty", up to Login.TRIES times, on the UI thread.
			for (int tries = 0; reply.equals("empty") && tries < Login.TRIES; tries++) {
				reply =  Login.fetchServerResponse("btupdate",param);
			}

			prefsEditor.putString("btaddress",btAddress);
			prefsEditor.commit();
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new GatherInfoLocationListener(this);
		// Zero minimum time and distance deliver every network fix to the listener until the
		// updates are removed.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER,
				0, 0, locationListener);

		timer = new Timer();
		// Fires once after 5000 ms unless resolveLocation cancels the timer first.
		timer.schedule(new SplashTimerTask(this), 1000 * 5);

		// Tries right away with the last known fix or the saved fblocation text, before any update
		// arrives.
		resolveLocation();
	}

	@Override
	public void onDestroy() {
		
		// Closes the helper only while Bluetooth is on. Errors are swallowed, including the null
		// helper left by a failed getInstance.
		try {
			if (BluetoothHelper.isEnabled()) { 
				bluetoothHelper.close();
			}
		} catch (Exception e) { }

		setProgressBarIndeterminateVisibility(false);
		// Also covers a screen closed before any location was found; a second removal after
		// stopLocating is harmless.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Relies on locationManager, prefs and geocoder from onCreate. The point comes from the last
	 * known network fix, or else from the first of up to five geocoder matches for the saved
	 * fblocation text.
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

		// Continues only with a point, a connected network and noData unset, and only if
		// stopLocating has not already run.
		if (geoPoint != null && isOnline() && !prefs.getBoolean("noData", false)) {

			if (!locationResolved) {
				try {
					List<Address> addresses;
					// The microdegree ints are divided back to degrees, and only one address is
					// asked for.
					addresses = geocoder.getFromLocation(
							geoPoint.getLatitudeE6() / 1E6, geoPoint.getLongitudeE6() / 1E6, 1);

					if (addresses.size() > 0) {
						city = addresses.get(0).getLocality();
						region = addresses.get(0).getAdminArea();
						country = addresses.get(0).getCountryName();
					}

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
						// Geocodes the city text, e.g. "Leeds, England United Kingdom", so the
						// stored and uploaded coordinates are the city's, not the device's.
						addresses = geocoder.getFromLocationName(city+", "+region+" "+country, 5);

						if (addresses.size() > 0) {
							// Cuts the decimal text to six places, e.g. 51.50735089 becomes
							// 51.507350; the text has no exponent, so small values are cut too.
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

							// Applies the same cut to longitude. For a negative value such as
							// -0.12775829 the text becomes -0.127758, so the cut moves toward
							// zero.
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

							if (city != null) {
								// Removes the suffix anywhere in the name, e.g. "Camden District"
								// becomes "Camden".
								city = city.replaceAll(" Municipality", "");
								city = city.replaceAll(" District", "");
							}

							// Shortens the country name, e.g. "United States" with region "Texas"
							// becomes "Texas US"; other names are kept.
							if (country != null && country.equals("United Kingdom")) {
								country = "UK";
							} else if (country != null && country.equals("United States")) {
								country = region + " US";
							}

							prefsEditor.putString("myCity", city);
							prefsEditor.putString("myCountry", country);
							// Stores the cut degrees as microdegree ints, e.g. 51.507350 gives
							// about 51507350, since the cast drops any fraction left by
							// floating-point error.
							prefsEditor.putInt("latitude", (int) (lat * 1E6));
							prefsEditor.putInt("longitude", (int) (lon * 1E6));
							prefsEditor.commit();
							ArrayList<String> params = new ArrayList<String>();
							params.add(userId);
							params.add(""+lat);
							params.add(""+lon);
							params.add(Login.encodeUrl(city));
							params.add(Login.encodeUrl(country));
							String reply = "empty";

							for (int tries = 0; reply.equals("empty") && tries < Login.TRIES; tries++) {
								reply =  Login.fetchServerResponse("locateuser",params);
							}
						}
					}
				} catch (IOException e) { }
				
				// Runs even when geocoding failed or found no city, so the profile screen always
				// opens once a point and a network exist, and only once: the timer and the location
				// updates stop here.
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
	 * Counts the active network as online only when it is connected.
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

	/**
	 * Empty BluetoothListener callbacks: nothing on this screen reacts to scans or device lists.
	 */
	@Override
	public final void onScanStarted() {	}

	@Override
	public final void onListReady(ArrayList arrayList) { }

}
