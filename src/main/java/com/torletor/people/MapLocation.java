/*
 * Shows the user and other people on a Google map, keeping the user's position from GPS or network
 * location and, in local city mode, moving it to the geocoded city's coordinates. updateLocation
 * chooses the position, stores it in the "People" shared preferences and calls updateMyOverlay,
 * which rebuilds the user's pin and posts changed coordinates through LocateUserTask. showResults
 * reads the shared static people list, groupPeople merges people at identical coordinates into
 * numbered clusters, and redrawOverlays rebuilds the overlay list from the self pin, the clusters
 * near the view and the single people. Gesture, key and menu handlers unlock the map, redraw it,
 * switch providers or modes and open dialogs.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MapLocation extends MapActivity implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {
	
	Geocoder geocoder;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	LocationListener networkListener;
	LocationListener gpsListener;
	LocationManager locationManager;
	private ConnectivityReceiver connectivityReceiver;
	MyMapView mapView;
	MapController mapController;
	/**
	 * The same list object as mapView.getOverlays(), assigned in onCreate, so adding to or
	 * clearing it changes what the map draws.
	 */
	List overlays;
	/**
	 * The user's own pin; null until the first updateMyOverlay and set back to null whenever the
	 * map is cleared for lack of a location, which several menu paths test as the position not
	 * being ready.
	 */
	MemberOverlay selfOverlay;
	/**
	 * The user's position in microdegrees; null until onCreate restores a saved point or
	 * updateLocation reads a fix, and (0,0) is treated by updateLocation as no position.
	 */
	GeoPoint myPoint = null;
	GeoPoint memberPoint = null;
	DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Provider states captured when location settings are opened from the menu, compared in
	 * onActivityResult with fresh values to detect a change.
	 */
	boolean gpsWasEnabled;
	boolean networkWasEnabled;
	/**
	 * Current provider states; GPS takes priority over network wherever a listener is registered
	 * or a last fix is read.
	 */
	boolean gpsEnabled;
	boolean networkEnabled;
	private Activity activity;
	private Drawable pinDrawable;
	private Drawable userPin;
	/**
	 * Set to this activity in onCreate and used for toasts and dialogs.
	 */
	public static Context context;
	private String userId;
	private boolean satelliteView;
	/**
	 * When true, the shown and uploaded position is the geocoded city position rather than the
	 * device fix; persisted as isLocalCityOn, which defaults to true.
	 */
	boolean localCityMode;
	private Location lastLocation;
	private MemberOverlay personOverlay;
	private ClusterOverlay clusterOverlay;
	private CountOverlay countOverlay;
	/**
	 * Working copy of people filled by groupPeople; people that end up in a cluster are removed,
	 * leaving only those drawn as single pins.
	 */
	private ArrayList visiblePeople = new ArrayList();
	/**
	 * While true, updateLocation animates the map to the user; gestures set it false, and the lock
	 * button image is switched with it.
	 */
	public static boolean locked;
	public static ImageButton lockButton;
	/**
	 * Shared static list of people to show, read by showResults and groupPeople.
	 */
	public static ArrayList<PersonEntry> people = new ArrayList<PersonEntry>();
	public static boolean hasPeople = false;
	ImageButton scanButton;
	ImageButton distanceButton;
	ImageButton minusButton;

	/**
	 * When set, showMember regroups people before centring on a member and clears the flag.
	 */
	public static boolean needsRefresh = false;

	/**
	 * When set, the next updateLocation centres on memberLatitude/memberLongitude from preferences
	 * instead of the user and then clears the flag; onCreate keeps those stored coordinates only
	 * while it is set.
	 */
	public static boolean followingMember = false;
	private Menu optionsMenu;
	/**
	 * Set only to "All" in this class; decides which item of the filter submenu is shown as
	 * checked.
	 */
	private String genderFilter = "All";

	String myCity = "";
	String myState = "";
	String myCountry = "";
	/**
	 * Keys are the integers 0, 1, 2 and so on from groupPeople; redrawOverlays looks clusters up
	 * by index, so the keys must run consecutively from 0.
	 */
	private Map clusters = new TreeMap();
	/**
	 * The user as a PersonEntry; its coordinates are compared with each person's in groupPeople,
	 * so they must be set before grouping.
	 */
	PersonEntry me = new PersonEntry();
	boolean foundSelf = false;
	/**
	 * When true, the next updateMyOverlay schedules DelayedSelfUpdate; every updateMyOverlay
	 * clears it afterwards.
	 */
	boolean needsUpload = true;
	/**
	 * Position before the latest updateLocation; updateMyOverlay uploads only when myPoint differs
	 * from it and dereferences it, so it must exist before the first updateMyOverlay.
	 */
	GeoPoint previousPoint = null;
	/**
	 * Lets showResults show the people-count toast only once per activity instance.
	 */
	boolean showCountToast = true;

	/*
	 * great-circle distance in meters between two points given in degrees
	 */

	static double distance(float lat1, float lon1, float lat2, float lon2) {
		// 57.29583 is the number of degrees per radian, so each value is converted to radians.
		float lat1Rad = lat1 / 57.29583F;
		float lon1Rad = lon1 / 57.29583F;
		float lat2Rad = lat2 / 57.29583F;
		float lon2Rad = lon2 / 57.29583F;
		// cosTerm plus sinTerm factors to cos(lat1)·cos(lat2)·cos(lon1 − lon2), so the return is
		// the spherical law of cosines times a sphere radius of 6.366E06 metres.
		float cosTerm = FloatMath.cos(lat1Rad) * FloatMath.cos(lon1Rad) * FloatMath.cos(lat2Rad) * FloatMath.cos(lon2Rad);
		float cosLat1 = FloatMath.cos(lat1Rad);
		float sinTerm = FloatMath.sin(lon1Rad) * cosLat1 * FloatMath.cos(lat2Rad) * FloatMath.sin(lon2Rad);
		// Example: (0, 0) to (0, 1) gives acos(cos(0.017453)) = 0.017453 radians, which times the
		// radius is about 111 100 m.
		return Math.acos(FloatMath.sin(lat1Rad) * FloatMath.sin(lat2Rad) + (sinTerm + cosTerm)) * 6.366E06;
	}
	
	/*
	 * generate an overlay for each person
	 */
	
	private void addPersonOverlay(PersonEntry personEntry, GeoPoint point) {

		String memberId = personEntry.getUserId();
		String memberName = personEntry.getNickname();
		// The replacement is a regular expression, so the dot in "n.jpg" matches any character.
		String memberImage = personEntry.getTitle().replaceAll("n.jpg", "q.jpg");
		String memberProfileUrl = personEntry.getSubtitle();
		String memberGender = personEntry.getPhoto();
		String memberActivity = personEntry.getPresence();
		String memberStars = personEntry.getStars();
		String memberCity = personEntry.getCity();
		String memberState = personEntry.getState();
		String memberPlatform = personEntry.getCountry();
				
		

		// Any other gender value leaves pinDrawable as the previous call set it, because it is a
		// field and not a local.
		if ( memberGender.equals("male") ) {
			pinDrawable = getResources().getDrawable(R.drawable.pin_male);
		}
		else if ( memberGender.equals("female") ) {
			pinDrawable = getResources().getDrawable(R.drawable.pin_female);
		}

		// Each person gets a separate MemberOverlay holding one item, appended to the shared
		// overlays list so the map draws it on the next invalidate.
		personOverlay = new MemberOverlay(pinDrawable, mapView, memberId, memberImage, memberActivity, memberCity, memberState, memberGender);
		OverlayItem overlayitem = new OverlayItem(point, memberName, memberStars);
		personOverlay.addItem(overlayitem);
		personOverlay.setProfileUrl(memberProfileUrl);

		// The overlay's viewer id is set to the viewing user's id, not to memberId; memberId was
		// already passed to the constructor.
		personOverlay.setViewerId(userId);
		personOverlay.setPlatform(memberPlatform);
		personOverlay.setLatitude(personEntry.getLatitude());
		personOverlay.setLongitude(personEntry.getLongitude());
		overlays.add(personOverlay);

	}
	
	/*
	 * get current position
	 */
	
	void updateLocation() {

		
		// && binds tighter than ||, so the last known fix is read when there is no point yet or
		// the point is exactly (0,0), which onCreate restores when nothing was saved.
		if ( myPoint == null || myPoint.getLatitudeE6() == 0 && myPoint.getLongitudeE6() == 0 ) {
			if ( gpsEnabled ) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} else if ( networkEnabled ) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if ( lastLocation != null ) {
				myPoint = new GeoPoint((int)(lastLocation.getLatitude() * 1E6), (int)(lastLocation.getLongitude() * 1E6));
			}
		}
		// No fix yet (a provider just turned on): the location listener brings the first one.
		if ( myPoint == null ) {
			return;
		}
		if ( myPoint != null ) {
			// The position before this update is copied; updateMyOverlay compares it with the new
			// myPoint to decide whether to upload.
			previousPoint = new GeoPoint(myPoint.getLatitudeE6(), myPoint.getLongitudeE6());
		}
		// City mode reverse geocodes the position to city, admin area and country, then geocodes
		// the city name back so the user is placed at the city's coordinates instead of the exact
		// fix. It is skipped when offline or when noData is set, which leaves myPoint at the fix.
		if ( localCityMode ) {
			
			if ( isOnline() && ! prefs.getBoolean("noData", false) ) {
				try 
	            { 
	                // Get location
	                List<Address> addresses = geocoder.getFromLocation( myPoint.getLatitudeE6() / 1E6, myPoint.getLongitudeE6() / 1E6, 1); 
					if ( addresses.size() > 0 ) {
		                myCity = addresses.get(0).getLocality();
		                myState = addresses.get(0).getAdminArea();
		                myCountry = addresses.get(0).getCountryName();
					}
					// Geocoder fields can be null; they are blanked so the string building and
					// equals calls below can't throw.
					if ( myCity == null ) {
						myCity = "";
					}
					if ( myState == null ) {
						myState = "";
					}
					if ( myCountry == null ) {
						myCountry = "";
					}
					// The forward lookup asks for up to five matches of "City, State Country" and
					// uses the first; with an empty city the point stays at the fix.
					if ( ! myCity.equals("")) {
						List<Address> addresses2 = geocoder.getFromLocationName(myCity+", "+myState+" "+myCountry, 5);
						if ( addresses2.size() > 0 ) {
							double latitude;
							double longitude;
							
							// Each coordinate is truncated, not rounded, to six decimals by string
							// splitting; for example 48.8566139 becomes 48.856613. The plain string
							// form keeps a small value such as 1.0E-4 out of exponent form, whose
							// exponent the split would cut off; the else branch handles only
							// strings without a dot.
							String lat = BigDecimal.valueOf(addresses2.get(0).getLatitude()).toPlainString();
							String[] temp = lat.split("\\.");
							if ( temp.length == 2 ) {
								String n = temp[1];
								if ( temp[1].length() > 6) {
									n = temp[1].substring(0,6);
								}
								latitude=Double.parseDouble(temp[0]+"."+n);
							} else {
								latitude = addresses2.get(0).getLatitude();
							}
							String lon = BigDecimal.valueOf(addresses2.get(0).getLongitude()).toPlainString();
							temp = lon.split("\\.");
							if ( temp.length == 2 ) {
								String n = temp[1];
								if ( temp[1].length() > 6) {
									n = temp[1].substring(0,6);
								}
								longitude = Double.parseDouble(temp[0]+"."+n);
							} else {
								longitude = addresses2.get(0).getLongitude();
							}
							// The truncated city coordinates replace myPoint and are saved as
							// microdegrees; for example 48.856613 is stored as 48856613.
							myPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
							prefsEditor.putInt("latitude", (int) (latitude * 1E6));
							prefsEditor.putInt("longitude", (int) (longitude * 1E6));
							prefsEditor.commit();
						}
					}

					if ( myCity != null ) {
						// Suffixes are removed for display and upload, so "Lisbon District"
						// becomes "Lisbon".
						myCity = myCity.replaceAll(" Municipality", "");
						myCity = myCity.replaceAll(" District", "");
					}
					// The geocoder was built with Locale.ENGLISH, so these English names are what
					// it returns; a United States address folds the state in, for example
					// "California US", stored as myCountry.
					if ( myCountry != null && myCountry.equals("United Kingdom") ) {
						myCountry = "UK";
					} else  if ( myCountry != null && myCountry.equals("United States") ) {
						myCountry = myState+" US";
					}

					// Only city and country are persisted; the state survives only inside the US
					// country string.
					prefsEditor.putString("myCity", myCity);
					prefsEditor.putString("myCountry", myCountry);
					prefsEditor.commit();
	            } catch (IOException e) { 
	            } 
			}
			// Once the city position is set, the active listener is removed so later fixes don't
			// move the user; the mode switch menu item and onActivityResult request updates again.
			if ( gpsEnabled ) {
				locationManager.removeUpdates(gpsListener);
			} else if ( networkEnabled ) {
				locationManager.removeUpdates(networkListener);
			}
		} else {
			// Precise mode rereads the last known fix from the preferred provider on every call,
			// even when myPoint was already set above, and saves it as microdegrees.
			if ( gpsEnabled ) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} else if ( networkEnabled ) {
				lastLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if ( lastLocation != null ) {
				myPoint = new GeoPoint((int) (lastLocation.getLatitude() * 1E6),
						(int) (lastLocation.getLongitude() * 1E6));
				prefsEditor.putInt("latitude", (int) (lastLocation.getLatitude() * 1E6));
				prefsEditor.putInt("longitude", (int) (lastLocation.getLongitude() * 1E6));
				prefsEditor.commit();
				// The same reverse geocoding as in city mode, here only to label the position;
				// myPoint keeps the device fix.
				if ( isOnline() && ! prefs.getBoolean("noData", false) ) {
					try 
		            { 
		                // Get location
		                List<Address> addresses = geocoder.getFromLocation(myPoint.getLatitudeE6() / 1E6, myPoint.getLongitudeE6() / 1E6, 1); 
						if ( addresses.size() > 0 ) {
			                myCity = addresses.get(0).getLocality();
			                myState = addresses.get(0).getAdminArea();
			                myCountry = addresses.get(0).getCountryName();
						}
						if ( myCity == null ) {
							myCity = "";
						}
						if ( myState == null ) {
							myState = "";
						}
						if ( myCountry == null ) {
							myCountry = "";
						}

						if ( myCity != null ) {
							myCity = myCity.replaceAll(" Municipality", "");
							myCity = myCity.replaceAll(" District", "");
						}
						if ( myCountry != null && myCountry.equals("United Kingdom") ) {
							myCountry = "UK";
						} else  if ( myCountry != null && myCountry.equals("United States") ) {
							myCountry = myState+" US";
						}

						prefsEditor.putString("myCity", myCity);
						prefsEditor.putString("myCountry", myCountry);
						prefsEditor.commit();
		            } catch (IOException e) { 
		            }
				}
			}
		}

		// A locked map follows the user. A pending member follow takes precedence over the lock:
		// it moves to the stored member point at zoom 15, unlocks the map and clears the request
		// so it happens only once.
		if ( locked && ! followingMember) {
			mapController.animateTo(myPoint);
			
		} else if ( followingMember ) {
			memberPoint = new GeoPoint(prefs.getInt("memberLatitude", 0),
					prefs.getInt("memberLongitude", 0));
			mapController.animateTo(memberPoint);
			mapController.setZoom(15);
			lockButton.setImageResource(R.drawable.lock_off);
			locked = false;
			memberPoint = null;
			followingMember = false;
		}
		
		// The early return above makes myPoint non-null here, which updateMyOverlay needs.
		updateMyOverlay();

		mapView.invalidate();

	}
	
	private void groupPeople() {
		
		// Old clusters are kept while either noData or serverDown is set, so the previous grouping
		// stays drawn.
		if ( ! prefs.getBoolean("noData", false) && ! prefs.getBoolean("serverDown", false)) { 
			this.clusters.clear();
		}

		foundSelf = false;
		// visiblePeople is rebuilt from people on every call, so the removals below never touch
		// the shared list.
		visiblePeople = new ArrayList();

        for ( Iterator itb = people.iterator(); itb.hasNext();) {
        	visiblePeople.add(itb.next());
        }

        int x = 0;

        if ( visiblePeople.size() > 0 ) {

	        for ( int i = 0; i < visiblePeople.size(); i++ ) {
	        	
	            ArrayList cluster = new ArrayList();
	            
	            // Grouping uses exact double equality: only identical coordinates are grouped, not
	            // nearby ones. When person i sits exactly on the user, me becomes the first
	            // cluster member, which redrawOverlays checks in order to use the user's pin.
	            if ( ((PersonEntry) visiblePeople.get(i)).getLatitude() == this.me.getLatitude() &&
	    				 ((PersonEntry) visiblePeople.get(i)).getLongitude() == this.me.getLongitude() ) {
	            	cluster.add(this.me);
	            	foundSelf = true;
	            }
	        	cluster.add(visiblePeople.get(i));

	        	// Every other person at i's coordinates moves into the cluster, and j-- revisits
	        	// the index that remove(j) filled with the next element. Example: with A and B at
	        	// one point and C elsewhere, i=0 collects B and leaves [A, C].
	        	for ( int j = 0; j < visiblePeople.size(); j++ ) {
	    			if ( ((PersonEntry) visiblePeople.get(i)).getLatitude() == 
	    				 ((PersonEntry) visiblePeople.get(j)).getLatitude() && 
	    				 ((PersonEntry) visiblePeople.get(i)).getLongitude() == 
	    				 ((PersonEntry) visiblePeople.get(j)).getLongitude() &&
	    				 i != j ) {
	    				cluster.add(visiblePeople.get(j));
	    				visiblePeople.remove(j);
	    				j--;
	    			}
	    		}

	        	// A cluster needs at least two members, which may be the user plus one person.
	        	// Person i then leaves visiblePeople, i-- keeps the index right, and the cluster
	        	// is stored under the next integer key; continuing the example, clusters becomes
	        	// {0: [A, B]} and visiblePeople [C].
	        	if ( cluster.size() > 1 ) {
	        		visiblePeople.remove(i);
	        		i--;
	    			this.clusters.put(x, cluster);
	    			x++;
	    		}
	        }
        }
    }
	
	/*
	 * add overlays in map view
	 */

	private void addOverlaysInView() {
		
		// The window is the map centre plus or minus the whole span, twice the visible area in
		// each direction, so people up to a screen beyond each edge get pins. Example: a centre
		// latitude of 40.0 and a span of 2.0 degrees give 38.0 to 42.0, while 39.0 to 41.0 is
		// visible.
		if ( visiblePeople.size() > 0 ) {

			double maxY = (mapView.getMapCenter().getLatitudeE6() + mapView.getLatitudeSpan()) / 1E6;
			double minY = (mapView.getMapCenter().getLatitudeE6() - mapView.getLatitudeSpan()) / 1E6;
			double maxX = (mapView.getMapCenter().getLongitudeE6() + mapView.getLongitudeSpan()) / 1E6;
			double minX = (mapView.getMapCenter().getLongitudeE6() - mapView.getLongitudeSpan()) / 1E6;

			PersonEntry personEntry = null;

			double memberLatitude = 0;
			double memberLongitude = 0;


	        for ( Iterator it = visiblePeople.iterator(); it.hasNext();) {
	        	
	        	personEntry = (PersonEntry) it.next();

	    		memberLatitude = personEntry.getLatitude();
	    		memberLongitude = personEntry.getLongitude();

	    		// Above zoom level 4 only people inside the window get an overlay; at 4 or below
	    		// everyone does, with no bounds check.
	    		if ( mapView.getZoomLevel() > 4 ) {
		    		if (memberLongitude > minX &&
	        			memberLatitude < maxY &&
	        			memberLongitude < maxX &&
	        			memberLatitude > minY ) {
		    			
			    		GeoPoint point = new GeoPoint((int) (memberLatitude * 1E6), (int) (memberLongitude * 1E6));
			    		addPersonOverlay(personEntry, point);
			    	
		    		}
	    		} else if ( mapView.getZoomLevel() <= 4 ) {
		    		GeoPoint point = new GeoPoint((int) (memberLatitude * 1E6), (int) (memberLongitude * 1E6));
		    		addPersonOverlay(personEntry, point);
	    		}
	        }
		}
	}
	
	/*
	 * go to location settings
	 */
	
	final void openLocationSettings() {
		// Request code 0 is the value onActivityResult checks when the user returns from the
		// settings screen.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(intent, 0);
		if ( optionsMenu != null ) {
			activity.onCreateOptionsMenu(optionsMenu);
		}
	}
	
	public final void updateMyOverlay() {

		// Presence is "1" only when a network is active and both noData and serverDown are clear.
		if ( isOnline() && ! prefs.getBoolean("noData", false) && ! prefs.getBoolean("serverDown", false)) {
			me.setPresence("1");
		} else {
			me.setPresence("0");
		}
		// me is refilled from preferences on each call so changes to profile, stars and city show
		// up; this needs myPoint to be non-null.
		me.setUserId(userId);
		me.setNickname(getString(R.string.me));
		me.setStars(prefs.getString("stars", "0"));
		me.setTitle(prefs.getString("img", "").replaceAll("n.jpg", "q.jpg"));
		me.setSubtitle(prefs.getString("url", ""));
		me.setCountry(getString(R.string.os));
		me.setCity(prefs.getString("myCity", ""));
		me.setState(prefs.getString("myCountry", ""));
		me.setPhoto(prefs.getString("gender", ""));
		me.setLatitude(myPoint.getLatitudeE6() / 1E6);
		me.setLongitude(myPoint.getLongitudeE6() / 1E6);

		// The old pin's balloon is hidden and the pin removed before a new one is built, so this
		// method never leaves two self pins in the list.
		if ( this.selfOverlay != null ) {
			this.selfOverlay.hideBalloon();
		}
		this.overlays.remove(this.selfOverlay);

		// A language value other than these four keeps the previously loaded userPin, which is
		// null before the first match.
		if ( getString(R.string.language).equals("EN") ) {
			userPin = getResources().getDrawable(R.drawable.pin_user_en);
		} else if ( getString(R.string.language).equals("PT") ) {
			userPin = getResources().getDrawable(R.drawable.pin_user_pt);
		} else if ( getString(R.string.language).equals("FR") ) {
			userPin = getResources().getDrawable(R.drawable.pin_user_fr);
		} else if ( getString(R.string.language).equals("ES") ) {
			userPin = getResources().getDrawable(R.drawable.pin_user_es);
		}
		

		this.selfOverlay = new MemberOverlay(userPin, mapView, me.getUserId(), me.getTitle(), me.getPresence(), me.getCity(), me.getState(), me.getPhoto());
		OverlayItem overlayitem = new OverlayItem(myPoint, me.getNickname(), me.getStars());
		this.selfOverlay.addItem(overlayitem);
		this.selfOverlay.setProfileUrl(me.getSubtitle());

		this.selfOverlay.setViewerId(me.getUserId());
		this.selfOverlay.setPlatform(me.getCountry());

		this.overlays.add(this.selfOverlay);
		
		// Uploads only when the position moved since the copy taken in updateLocation and the
		// network and server flags allow it. The request holds userId, latitude, longitude, and
		// the URL-encoded city and country; 48856613 microdegrees is sent as "48.856613".
		if (  (this.previousPoint.getLatitudeE6() != myPoint.getLatitudeE6() || 
				this.previousPoint.getLongitudeE6() != myPoint.getLongitudeE6())
				&& isOnline() && 
				! prefs.getBoolean("noData", false) && 
				! prefs.getBoolean("serverDown", false)) { 
			
			if( ! gpsEnabled ) {
				Toast toast = Toast.makeText(context, R.string.update_position, Toast.LENGTH_SHORT);
				toast.show();
			}

			ArrayList<String> newPostRequest = new ArrayList<String>();
			newPostRequest.add(userId);
			newPostRequest.add(""+myPoint.getLatitudeE6() / 1E6);
			newPostRequest.add(""+myPoint.getLongitudeE6() / 1E6);
			newPostRequest.add(Login.encodeUrl(prefs.getString("myCity", "")));
			newPostRequest.add(Login.encodeUrl(prefs.getString("myCountry", "")));
			new LocateUserTask(this).execute(newPostRequest);
		}
		
		// DelayedSelfUpdate runs 1.5 s later through a Handler on this thread, and only when
		// needsUpload was set; the flag is then cleared, so later calls schedule nothing until a
		// mode or provider change sets it again.
		if ( needsUpload ) {
	    	new Handler().postDelayed(new DelayedSelfUpdate(this), 1500);  
		}
		needsUpload = false;
	}
	
	public final void showWarningDialog(Context context, int messageId) {

		// The OK button goes to ProviderRecheckListener and the not-now button to
		// LocationCancelListener, and both are given this activity; the key listener is
		// MapSearchKeyListener.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.warning)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(messageId)
				.setCancelable(true)
				.setPositiveButton(context.getString(R.string.ok),
						new ProviderRecheckListener(this))
				.setNegativeButton(context.getString(R.string.not_now),
						new LocationCancelListener(this));
		alertDialog.setOnKeyListener(new MapSearchKeyListener(this));
		alertDialog.create().show();
	}
	

	public final void showResults() {

		// The self pin is rebuilt when there is a position but no pin yet, or when the stars
		// preference has risen above me's stars; both values must parse as integers. needsUpload
		// is cleared first, so this rebuild doesn't schedule DelayedSelfUpdate.
		if ( ( myPoint != null && selfOverlay == null ) || 
        	( me.getStars() != null && Integer.parseInt(prefs.getString("stars", "0")) > Integer.parseInt(me.getStars()))  ) {
			needsUpload = false;
			updateMyOverlay();
		}
		
		// Without GPS, no delayed self update is left pending.
		if ( ! gpsEnabled ) {
			needsUpload = false;
		}
		
		// hasPeople only goes from false to true here; showMember and the gesture handlers wait
		// for it.
		if ( people.size() > 0 ) {
			hasPeople = true;
		}
		
		groupPeople();
		
		redrawOverlays();
		
		mapView.invalidate();
		
		// The count toast appears only on the first call, and zero people shows none.
		if ( showCountToast ) {
			showCountToast = false;
			if ( people.size() == 1 ) {
				Toast countToast = Toast.makeText(context, people.size() + " " + getString(R.string.people_one_found), Toast.LENGTH_LONG);
				countToast.show();
			} else if ( people.size() > 1 ) {
				Toast countToast = Toast.makeText(context, people.size() + " " + getString(R.string.people_found), Toast.LENGTH_LONG);
				countToast.show();
			}
		}

    	// The scan button that onCreate disabled becomes usable once results are drawn.
    	scanButton.setEnabled(true);


	}
	
	public final void redrawOverlays() {

		// Balloons are hidden before the list is cleared, because the removed overlays can't be
		// reached afterwards.
		hideBalloons();

		overlays.clear();

		if ( this.selfOverlay != null ) {
			this.overlays.add(selfOverlay);
		}

		// Clusters are read with keys 0 to size−1, relying on groupPeople's consecutive keys; the
		// window is the same doubled area as in addOverlaysInView, but without its zoom-level
		// exception.
		if ( this.clusters.size() > 0 ) {

			double maxY = (mapView.getMapCenter().getLatitudeE6() + mapView.getLatitudeSpan()) / 1E6;
			double minY = (mapView.getMapCenter().getLatitudeE6() - mapView.getLatitudeSpan()) / 1E6;
			double maxX = (mapView.getMapCenter().getLongitudeE6() + mapView.getLongitudeSpan()) / 1E6;
			double minX = (mapView.getMapCenter().getLongitudeE6() - mapView.getLongitudeSpan()) / 1E6;

	        for ( int i = 0; i < this.clusters.size(); i++ ) {
	        	ArrayList cluster = new ArrayList();

	            // The cluster is copied so each ClusterOverlay gets its own list.
	            for ( Iterator it = ((ArrayList) this.clusters.get(i)).iterator(); it.hasNext();) {
	            	PersonEntry personEntry2 = (PersonEntry) it.next();
	            	cluster.add(personEntry2);
	            }

	            double memberLatitude = ((PersonEntry) cluster.get(0)).getLatitude();
        		double memberLongitude = ((PersonEntry) cluster.get(0)).getLongitude();

        		
        		if (memberLongitude > minX &&
            			memberLatitude < maxY &&
            			memberLongitude < maxX &&
            			memberLatitude > minY ) {
		            	
		            GeoPoint point = new GeoPoint((int) (memberLatitude * 1E6), (int) (memberLongitude * 1E6));

		            int count = cluster.size();

		        	// groupPeople puts me first in a cluster that shares the user's coordinates.
		        	// Such a cluster uses the user's pin, replaces selfOverlay, and leaves the
		        	// user out of its count, so me plus two people shows 2.
		        	if ( ((PersonEntry) cluster.get(0)).getUserId().equals(userId) ) {
		        		
		        		if ( getString(R.string.language).equals("EN") ) {
		        			pinDrawable = getResources().getDrawable(R.drawable.pin_user_en);
		        		} else if ( getString(R.string.language).equals("PT") ) {
		        			pinDrawable = getResources().getDrawable(R.drawable.pin_user_pt);
		        		} else if ( getString(R.string.language).equals("FR") ) {
		        			pinDrawable = getResources().getDrawable(R.drawable.pin_user_fr);
		        		} else if ( getString(R.string.language).equals("ES") ) {
		        			pinDrawable = getResources().getDrawable(R.drawable.pin_user_es);
		        		}
		        		overlays.remove(selfOverlay);
		    			count = cluster.size()-1;
		    		} else {
		    			pinDrawable = getResources().getDrawable(R.drawable.pin_people);
			        }

	        		
		        	if( ((PersonEntry) cluster.get(0)).getUserId().equals(userId) ) {
			        	clusterOverlay = new ClusterOverlay(pinDrawable, mapView, cluster, true);
		        	} else {
			        	clusterOverlay = new ClusterOverlay(pinDrawable, mapView, cluster, false);
		        	}
		        	
					OverlayItem overlayitem = new OverlayItem(point, "", "");
					clusterOverlay.addItem(overlayitem);
					
					this.overlays.add(clusterOverlay);
	
					// The count badge is placed at the cluster's point and added to
					// mapView.getOverlays(), which is the same list as overlays.
					countOverlay = new CountOverlay(point, count);
	
					this.mapView.getOverlays().add(countOverlay);
	
				}
	        }
		}
		
		// Single people are added last, after the clusters.
		addOverlaysInView();
	}


    public final void showMember() {

		// Member coordinates are stored as microdegrees and read as (0,0) when none are set.
		memberPoint = new GeoPoint(prefs.getInt("memberLatitude", 0),
				prefs.getInt("memberLongitude", 0));
    	
		// Nothing happens until people have been loaded.
		if ( hasPeople ) {
	    	// With no saved position and no provider, the map is cleared and the user is asked to
	    	// enable location instead of centring on the member.
	    	if ( prefs.getInt("latitude", 0) == 0 && prefs.getInt("longitude", 0) == 0 &&
					! networkEnabled && ! gpsEnabled ) {
	            overlays.clear();
	            selfOverlay = null;
	            mapView.invalidate();
				showWarningDialog(context, R.string.enable_location);
			} else {
				mapController.animateTo(memberPoint);
				mapController.setZoom(15);
				lockButton.setImageResource(R.drawable.lock_off);
				locked = false;
				memberPoint = null;
				followingMember = false;
				
				// Regrouping runs only when needsRefresh was set; DelayedCenterTask follows 1 s
				// later.
				if ( needsRefresh ) {
			    	needsRefresh = false;
			    	groupPeople();
				}
				new Handler().postDelayed(new DelayedCenterTask(this), 1000);
			}
		}
	}
	

	
	/*
	 * isOnline - Check if there is a NetworkConnection
	 * @return boolean
	 */
	public final boolean isOnline() {
		// Any non-null active network counts as online; its connection state is not checked.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	public final void hideBalloons() {
		for (Iterator overlayItemIterator = overlays.iterator(); overlayItemIterator
				.hasNext();) {
			// Overlays that aren't MemberOverlay instances throw ClassCastException on the cast
			// and are skipped by the empty catch, so only those that cast have their balloons
			// hidden.
			try {
				MemberOverlay itemizedOverlay = (MemberOverlay) overlayItemIterator.next();
				itemizedOverlay.hideBalloon();
			} catch ( Exception e ) {}
		}
	}
	
	/**
	 * This map draws no route, so false is reported to MapActivity.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only the result for request code 0 with RESULT_CANCELED is handled, and nothing changes
         // unless a provider's state differs from the states captured when the menu item was
         // chosen.
         if (requestCode == 0) {
	         if (resultCode == RESULT_CANCELED) {
		         if(android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED) != null) {
		        	 
		        	gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		     		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			         if ( gpsWasEnabled != gpsEnabled || networkWasEnabled != networkEnabled ) {

			        	 if ( optionsMenu != null ) {
			            	onCreateOptionsMenu(optionsMenu);
			        	 }

			        	 // Turning GPS on leaves city mode, moves updates from the network
			        	 // listener to GPS with a 50 m minimum distance, locks the map and sets
			        	 // needsUpload, so the new position is sent and DelayedSelfUpdate is
			        	 // scheduled.
			        	 if ( gpsEnabled ) {
					        	localCityMode = false;
					            prefsEditor.putBoolean("isLocalCityOn", false);
					            prefsEditor.commit();

			        		 locationManager.removeUpdates(networkListener);
			        		 locationManager.requestLocationUpdates(
			     				LocationManager.GPS_PROVIDER, 0, 50, gpsListener);
					         Toast toast = Toast.makeText(context, R.string.update_position, Toast.LENGTH_SHORT);
					         toast.show();
					         lockButton.setImageResource(R.drawable.lock_on);
					         locked = true;
					         needsUpload = true;
					         updateLocation();

			        	 } else if ( networkEnabled ) {
			        		 // When only the network provider is enabled, the city mode setting is
			        		 // left as it was.
			        		 locationManager.removeUpdates(gpsListener);
			        		 locationManager.requestLocationUpdates(
			         				LocationManager.NETWORK_PROVIDER, 0, 50, networkListener);
				             lockButton.setImageResource(R.drawable.lock_on);
				             locked = true;
				             needsUpload = true;
				             updateLocation();

						 } else {
				            // With no provider the map is cleared and unlocked; a null selfOverlay
				            // then tells the menu handlers that no position is available.
				            hideBalloons();
				            overlays.clear();
				            selfOverlay = null;
				            mapView.invalidate();
				            lockButton.setImageResource(R.drawable.lock_off);
				            locked = false;
				         }
			         }
		         }
	         }    
         }
     }
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {

		 super.onConfigurationChanged(newConfig);
         // The menu is rebuilt because onCreateOptionsMenu orders its items differently in
         // landscape.
         if ( optionsMenu != null ) {
        	onCreateOptionsMenu(optionsMenu);
		 }
	 }
	
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.map);
		context = this;
		activity = this;
		// Locale.ENGLISH gives the English country names that updateLocation compares with "United
		// Kingdom" and "United States".
		geocoder = new Geocoder(context, Locale.ENGLISH);
		// Each launch starts with the map locked on the user.
		locked = true;

		prefs = getSharedPreferences("People", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		userId = prefs.getString("iduser", "");

		// City mode is on when the preference was never saved.
		localCityMode = prefs.getBoolean("isLocalCityOn", true);
		satelliteView = prefs.getBoolean("isSatelliteView", false);
		
		// Stored member coordinates survive only while a member follow is pending; otherwise they
		// are reset so showMember and updateLocation read (0,0).
		if ( ! followingMember ) {
			prefsEditor.putInt("memberLatitude", 0);
			prefsEditor.putInt("memberLongitude", 0);
			prefsEditor.commit();
		}
		
		mapView = (MyMapView) findViewById(R.id.mapview);
		if ( satelliteView ) {
			mapView.setSatellite(true);
		} else {
			mapView.setSatellite(false);
		}
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		// overlays aliases the map's own list, so every later add, remove and clear acts directly
		// on the map.
		overlays = mapView.getOverlays();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		networkListener = new MapLocationListener(this);
		gpsListener = new MapLocationListener(this);
		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Only one provider is listened to, GPS first, with no minimum time and a 50 m minimum
		// distance.
		if ( gpsEnabled ) {
	        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 50, gpsListener);
		} else if ( networkEnabled ) {
	        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 50, networkListener);
		}	
		
	   
	    scanButton = (ImageButton) findViewById(R.id.scanButton);
	    lockButton = (ImageButton) findViewById(R.id.lockButton);
	    distanceButton = (ImageButton) findViewById(R.id.distanceButton);
	    minusButton = (ImageButton) findViewById(R.id.minusButton);
	    
	    MapZoomListener zoomListener = new MapZoomListener(this);	    
	    mapView.getZoomButtonsController().setOnZoomListener(zoomListener);
	    
	    // previousPoint must exist before updateLocation runs, because its updateMyOverlay call
	    // reads it.
	    previousPoint = new GeoPoint(0, 0);

		// With no saved position and no provider there is nothing to show, so the map is cleared
		// and unlocked and a warning asks the user to enable location.
		if ( prefs.getInt("latitude", 0) == 0 && prefs.getInt("longitude", 0) == 0 &&
				! networkEnabled && ! gpsEnabled ) {
            overlays.clear();
            selfOverlay = null;
            mapView.invalidate();
            lockButton.setImageResource(R.drawable.lock_off);
            locked = false;
			showWarningDialog(context, R.string.enable_location);
		} else {
			Handler handler = new Handler(); 
			// InitialLocateTask is posted and runs after onCreate returns; the scan button stays
			// disabled until showResults enables it.
			handler.post(new InitialLocateTask(this));     
        	scanButton.setEnabled(false);
        	
    		// The saved microdegrees are restored first and copied into me, so updateLocation has
    		// a point to compare and groupPeople has a self position even before a fix arrives.
    		myPoint = new GeoPoint(prefs.getInt("latitude", 0),
    									prefs.getInt("longitude", 0));
    		me.setLatitude(myPoint.getLatitudeE6() / 1E6);
    		me.setLongitude(myPoint.getLongitudeE6() / 1E6);
    		updateLocation();
		} 
		
	    scanButton.setOnClickListener(new ScanButtonListener(this));
	    lockButton.setOnClickListener(new LockButtonListener(this));
	    distanceButton.setOnClickListener(new DistanceButtonListener(this));
	    minusButton.setOnClickListener(new MinusButtonListener(this));
		
		// The receiver is unregistered in onDestroy.
		registerReceiver(connectivityReceiver = new ConnectivityReceiver(this),
				new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every call, which is how other methods refresh its
		// labels. Item ids are 0 GPS, 1 map mode, 2 share location or city, 3 the filter submenu
		// and 4 to 6 the genders; onOptionsItemSelected switches on them.
		menu.clear();
		int o = 2;
		int n = 1;
		int p = 0;
		
		// In landscape the menu order is changed so the items lay out
		// differently in that orientation.
		if ( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			// Portrait order is map mode 0, GPS 1, filter 2, share 3; landscape order is filter 0,
			// map mode 1, GPS 2, share 3.
			o = 0;
			n = 2;
			p = 1;
		}
		
		// Each label names the action, which is the opposite of the current state; satellite view
		// shows the map-view label.
		if ( satelliteView ) {
			menu.add(0, 1, p, getString(R.string.map_map_view)).setIcon(android.R.drawable.ic_menu_mapmode);
		} else {
			menu.add(0, 1, p, getString(R.string.map_satellite_view)).setIcon(android.R.drawable.ic_menu_mapmode);
		}

		if ( gpsEnabled ) {
			menu.add(0, 0, n, getString(R.string.map_disable_gps)).setIcon(R.drawable.gps_icon);
		} else {
			menu.add(0, 0, n, getString(R.string.map_enable_gps)).setIcon(R.drawable.gps_icon);
		}

		SubMenu filterSubMenu = menu
		.addSubMenu(0, 3, o, getString(R.string.map_scan_gender))
		.setIcon(android.R.drawable.ic_menu_sort_by_size);

		if ( this.genderFilter.equals("All") ) {
			filterSubMenu.add(0, 4, o, getString(R.string.map_gender_all)).setChecked(true);
		} else {
			filterSubMenu.add(0, 4, o, getString(R.string.map_gender_all));
		}
		if ( this.genderFilter.equals("Male") ) {
			filterSubMenu.add(0, 5, o, getString(R.string.men_pro)).setChecked(true);
		} else {
			filterSubMenu.add(0, 5, o, getString(R.string.men_pro));
		}
		if ( this.genderFilter.equals("Female") ) {
			filterSubMenu.add(0, 6, o, getString(R.string.women_pro)).setChecked(true);
		} else {
			filterSubMenu.add(0, 6, o, getString(R.string.women_pro));
		}

		// Submenu group 0 is made checkable with exclusive checks, so only one filter item shows
		// as selected.
		filterSubMenu.setGroupCheckable(0, true, true);
		
		if ( localCityMode ) {
			menu.add(0, 2, 3, getString(R.string.map_share_location))
			.setIcon(android.R.drawable.ic_menu_myplaces);
		} else {
			menu.add(0, 2, 3, getString(R.string.map_share_city))
			.setIcon(android.R.drawable.ic_menu_myplaces);
		}
		// The menu is kept so other methods can rebuild it on their own.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public void onDestroy() {
		// Mirrors the listener registration. In local city mode the network updates are mostly
		// removed in updateLocation already, but the share menu item can request them again.
		if ( gpsEnabled ) {
			locationManager.removeUpdates(gpsListener);
		} else {
			locationManager.removeUpdates(networkListener);
		}
		unregisterReceiver(connectivityReceiver);
    	System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent event) {

    	hideBalloons();
    	
    	// The tapped pixel is converted to a map point, and the map centres on it before zooming
    	// in.
    	int x = (int) event.getX();
        int y = (int) event.getY();
        GeoPoint point = mapView.getProjection().fromPixels(x, y);
        mapView.getController().animateTo(point);
        
        // An OutOfMemoryError or any exception from zooming is swallowed, so a failed zoom doesn't
        // abort the handler.
        try {
        	System.gc();
        	mapController.zoomIn();
        }catch(OutOfMemoryError e) {
        }catch(Exception e) {
        }
        
        lockButton.setImageResource(R.drawable.lock_off);
        locked = false;
        
        // The redraw is posted rather than run now, so it runs after this gesture handler returns.
        if ( hasPeople ) {
        	Handler handler = new Handler(); 
        	handler.post(new RedrawMapTask(this));
        }
        
		// Returning false leaves the event unconsumed.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent finish, float slideX,
			float slideY) {
		
        lockButton.setImageResource(R.drawable.lock_off);
        locked = false;
    	
        // At zoom 4 or below every single person is already drawn, so a fling triggers a redraw
        // only above that level.
        if ( hasPeople && mapView.getZoomLevel() > 4 ) {
	        Handler handler = new Handler(); 
	    	handler.post(new RedrawMapNowTask(this));
        }
			
		return false;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA)
				&& event.getRepeatCount() == 0) {
			/* ignore search and camera keys */
			retValue = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			/* open menu on menu key */
			openOptionsMenu();
			retValue = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			/* Inflate the dialog when Back Key pressed */
			LayoutInflater factory = getLayoutInflater();
			// The exit view holds the loginpass check box, set from the preference, and a
			// background button.
			final View view = factory.inflate(R.layout.exitview, null);
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
			exitDialog.setView(view).setTitle(R.string.exit)
					.setIcon(R.drawable.icon_group).setCancelable(true)
					.setPositiveButton(R.string.yes, new FinishMapDialogListener(this))
					.setNegativeButton(R.string.no, new CancelMapDialogListener(this));
			exitDialog.setOnKeyListener(new MapMenuKeyListener(this));

			CheckBox loginpass = (CheckBox) view.findViewById(R.id.loginpass);
			loginpass.setOnCheckedChangeListener(new MapLoginPassCheckListener(this));
			
			if ( prefs.getBoolean("loginpass", false) ) {
				loginpass.setChecked(true);
			} else {
				loginpass.setChecked(false);
			}

			// The dialog is created before the background button's listener is set, so the
			// listener can be given the dialog.
			final AlertDialog dialog = exitDialog.create();

			Button background = (Button) view.findViewById(R.id.background);
			background.setOnClickListener(new ExitBackgroundListener(this, dialog));

			dialog.show();
			retValue = true;
		} else {

			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	@Override
	public void onLongPress(MotionEvent event) {
        
		// A long press zooms out, with errors swallowed as in onDoubleTap.
		try {
        	System.gc();
        	mapController.zoomOut();
        }
        catch(OutOfMemoryError e) {
        }
        catch(Exception e) {
        }
        

        if ( people != null ) {
	        Handler handler = new Handler(); 
	        handler.post(new RedrawMapLaterTask(this));
        }
	    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:// Enable / Disable
			// Provider states are captured before leaving, so onActivityResult can tell whether
			// the user changed them.
			gpsWasEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkWasEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			openLocationSettings();
			return true;
		case 1: // Sat / Streets
			// The map mode changes only when a network is active and noData is clear; otherwise a
			// toast gives the reason.
			if ( isOnline() && ! prefs.getBoolean("noData", false) ) {
				if ( this.satelliteView) {
					this.satelliteView = false;
					mapView.setSatellite(false);
					prefsEditor.putBoolean("isSatelliteView", false);
					prefsEditor.commit();
				} else {
					this.satelliteView = true;
					mapView.setSatellite(true);
					prefsEditor.putBoolean("isSatelliteView", true);
					prefsEditor.commit();
				}
				onCreateOptionsMenu(optionsMenu);
			} else if ( ! isOnline() ) {
	         	Toast internetToast = Toast.makeText(context, R.string.no_network_available, Toast.LENGTH_LONG);
		    	internetToast.show();
			}else if ( prefs.getBoolean("noData", false) ) {
	         	Toast internetToast = Toast.makeText(context, R.string.server_dificulties, Toast.LENGTH_LONG);
		    	internetToast.show();
	        }
			return true;
		case 2: // Local City / Current Location
			// Providers are reread and updates requested again for the preferred one, because city
			// mode may have removed the listener in updateLocation.
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if( gpsEnabled ) {
		        locationManager.requestLocationUpdates(
	     				LocationManager.GPS_PROVIDER, 0, 50, gpsListener);
	        } else if ( networkEnabled ) {
	        	locationManager.requestLocationUpdates(
       				LocationManager.NETWORK_PROVIDER, 0, 50, networkListener);
	        }
			// The mode switch needs either a saved position or an enabled provider, and a built
			// self pin.
			if ( (prefs.getInt("latitude", 0) != 0 && prefs.getInt("longitude", 0) != 0 ||
					networkEnabled || gpsEnabled) &&
					this.selfOverlay != null ) {
				// Leaving city mode needs a provider, which supplies the real fix.
				if ( localCityMode && ( networkEnabled || gpsEnabled ) ) {
					prefsEditor.putBoolean("isLocalCityOn", false);
			        prefsEditor.commit();
			        localCityMode = false;
			        hideBalloons();
					 
			        lockButton.setImageResource(R.drawable.lock_on);
			        locked = true;
			        needsUpload = true;
			        updateLocation();

					Toast toast = Toast.makeText(context, R.string.my_location, Toast.LENGTH_SHORT);
			        toast.show();
				} else if ( ! localCityMode ) {
					if ( isOnline() ) {
						prefsEditor.putBoolean("isLocalCityOn", true);
				        prefsEditor.commit();
						localCityMode = true;
				 		hideBalloons();
				 		
				        lockButton.setImageResource(R.drawable.lock_on);
				        locked = true;
				        needsUpload = true;
				        updateLocation();
				        
						if ( myCity != null && ! myCity.equals("") ) {
							Toast toast = Toast.makeText(context, myCity, Toast.LENGTH_SHORT);
							toast.show();
						}

			        } else if (  ! isOnline() ) {
			         	Toast internetToast = Toast.makeText(context, R.string.no_network_available, Toast.LENGTH_LONG);
				    	internetToast.show();
			        } else if ( prefs.getBoolean("noData", false) ) {
			         	Toast internetToast = Toast.makeText(context, R.string.server_dificulties, Toast.LENGTH_LONG);
				    	internetToast.show();
			        }
				} else {
					// Reached when city mode is on but no provider is enabled.
					showWarningDialog(context, R.string.change_location);
				}
			} else if ( prefs.getInt("latitude", 0) == 0 && prefs.getInt("longitude", 0) == 0 &&
					! networkEnabled && ! gpsEnabled ) {
				overlays.clear();
				selfOverlay = null;
				mapView.invalidate();
				showWarningDialog(context, R.string.enable_location);
			} else if ( this.selfOverlay == null ) {
				Toast toast = Toast.makeText(context, R.string.please_wait, Toast.LENGTH_SHORT);
		        toast.show();
			}
			onCreateOptionsMenu(optionsMenu);

			return true;
		case 4:// all genders
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Filtering needs a provider and the self pin; the results are then regrouped and
			// redrawn.
			if ( ( networkEnabled || gpsEnabled ) && this.selfOverlay != null ) {
		        item.setChecked(true);
				genderFilter = "All";
				System.gc();
				showResults();
				onCreateOptionsMenu(optionsMenu);
			} else if ( (! networkEnabled && ! gpsEnabled)
				) {
				overlays.clear();
				selfOverlay = null;
				mapView.invalidate();
				showWarningDialog(context, R.string.enable_location);
			} else if ( this.selfOverlay == null ) {

				Toast toast = Toast.makeText(context, R.string.please_wait, Toast.LENGTH_SHORT);
		        toast.show();
			}
			return true;
		case 5:// men
			// The men and women filters open the pro-feature dialog and leave genderFilter
			// unchanged.
			showProDialog(context);
			return true;
		case 6: // women
			showProDialog(context);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
    	System.gc();
		super.onPause();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

        // Any scroll unlocks the map, so location updates stop moving it.
        lockButton.setImageResource(R.drawable.lock_off);
        locked = false;
	    
		return false;
	}
	
    @Override
    public void onShowPress(MotionEvent event) {
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
    	return false;
    }

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
    	// A single tap closes any open balloon and leaves the event unconsumed.
    	hideBalloons();
		return false;
	}
	
	private static void showProDialog(final Context context) {
		
		// context must be an Activity, since it is cast to get the inflater.
		LayoutInflater factory = ((Activity) context).getLayoutInflater();
		final View view = factory.inflate(R.layout.peopleproview, null);
 
		AlertDialog.Builder proDialog = new AlertDialog.Builder(context);
		proDialog
		.setView(view)
		.setIcon(R.drawable.icon_group)
		.setTitle(context.getString(R.string.feature_pro)).setCancelable(
				true).setNegativeButton(R.string.close,
                        new DismissDialogListener())
				.setOnKeyListener(new MenuKeyIgnoreListener());           
		
		TextView text = (TextView) view.findViewById(R.id.TextView01);
	    // The text is cleared, then the first string is appended in bold and the second in plain
	    // style.
	    text.setText("");
	    
	    SpannableString str1 = SpannableString.valueOf(context.getString(R.string.people_pro1));
	    str1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, context.getString(R.string.people_pro1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    text.append(str1);
	    
	    text.append(context.getString(R.string.people_pro2));
		
		final AlertDialog alert = proDialog.create();
		
		alert.show();

	}
}
