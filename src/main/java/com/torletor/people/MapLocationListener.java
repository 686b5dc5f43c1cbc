/*
 * Handles location fixes for a map screen, writing the results into fields and the shared
 * preference editor of its MapLocation owner. In city mode, a fix is reverse geocoded to its city
 * and the point moves to the geocoded position of that city; location updates from GPS or network
 * are then stopped. Otherwise the fix, cut to six decimals, becomes the point, is saved, and is
 * reverse geocoded for the city and country names. Geocoding runs only when the owner is online
 * and the noData preference is off. After either path the map follows the point or a followed
 * member, and the view is redrawn.
 */
package com.torletor.people;

import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

final class MapLocationListener implements LocationListener {
	private MapLocation owner;

	MapLocationListener(MapLocation mapLocation) {
		this.owner = mapLocation;
	}

	@Override
	public final void onLocationChanged(Location location) {
    	// A null location is ignored, with no map move or redraw.
    	if (location != null) {
    		// The old position is kept so the check at the end can tell whether this fix moved the
    		// point.
    		if (owner.myPoint != null) owner.previousPoint = new GeoPoint(owner.myPoint.getLatitudeE6(), owner.myPoint.getLongitudeE6());
    		// The first fix after a provider was turned on starts the point, so that city mode still
    		// shares the city and not this fix.
    		if (owner.myPoint == null) owner.myPoint = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
        	// myPoint cannot be null here after the step above, so localCityMode alone picks the
        	// branch.
        	if (owner.localCityMode && owner.myPoint != null) {
           		if (owner.localCityMode) {
            		// Without a connection, or with noData set, the place names and stored point
            		// stay as they were, yet updates are still stopped below.
            		if (owner.isOnline() == true && owner.prefs.getBoolean("noData", false) == false) {
            			try {
        					List<Address> addresses = owner.geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1); 
        					// When no address comes back, the city, state and country from an
        					// earlier fix are kept, cleaned and saved again.
        					if (addresses.size() > 0) { 
        						owner.myCity = addresses.get(0).getLocality();
        						owner.myState = addresses.get(0).getAdminArea();
        						owner.myCountry = addresses.get(0).getCountryName();
        					} 
        					// Nulls become empty strings for the calls below. replaceAll drops
        					// each occurrence anywhere in the name, so "Springfield District"
        					// becomes "Springfield".
        					if (owner.myCity == null) {
        						owner.myCity = "";
        					}
        					else {
        						owner.myCity = owner.myCity.replaceAll(" Municipality", "");
        						owner.myCity = owner.myCity.replaceAll(" District", "");
        					}
        					if (owner.myState == null) {
        						owner.myState = "";
        					}
        					if (owner.myCountry == null) {
        						owner.myCountry = "";
        					}
        					// With a city name, the point moves from the fix to the first of up to
        					// five matches for a query such as "Springfield, Illinois United
        					// States". The country is still its full name here, because the short
        					// forms are applied later.
        					if (!owner.myCity.equals("")) {
        						List<Address> locationSearchResult = owner.geocoder.getFromLocationName(
        								new StringBuilder("").append(owner.myCity).append(", ").append(owner.myState).append(" ").append(owner.myCountry).toString(), 5);
        						if (locationSearchResult.size() > 0) {
            		            	// Coordinates are truncated to six decimals through their
            		            	// plain string form, for example 51.5073219 becomes 51.507321;
            		            	// the plain form keeps a value such as 1.0E-4 out of exponent
            		            	// form, whose exponent the cut would drop.
            		            	String[] parts = BigDecimal.valueOf(locationSearchResult.get(0).getLatitude()).toPlainString().split("\\.");
            		            	double lat = 0;
            		            	if (parts.length == 2) {
            			            	String rightPart = parts[1];
            			            	if (parts[1].length() > 6) {
            			              		rightPart = parts[1].substring(0, 6);
            			            	}
            			            	String result = new StringBuilder("").append(parts[0]).append(".").append(rightPart).toString();
            			            	lat = Double.parseDouble(result);
            		            	}
            		            	else {
            		            		lat = locationSearchResult.get(0).getLatitude();
            		            	}
            		            	String[] parts2 = BigDecimal.valueOf(locationSearchResult.get(0).getLongitude()).toPlainString().split("\\."); 
            		            	double lng = 0;
            		            	if (parts2.length == 2) {
            			            	String rightPart2 = parts2[1];
            			            	if (parts2[1].length() > 6) {
            			              		rightPart2 = parts2[1].substring(0, 6);
            			            	}
            			            	String result2 = new StringBuilder("").append(parts2[0]).append(".").append(rightPart2).toString();
            			            	lng = Double.parseDouble(result2);
            		            	}
            		            	else {
            		            		lng = locationSearchResult.get(0).getLongitude();
            		            	}
            		            	// The city's position, not the device's, becomes the point and
            		            	// the saved latitude and longitude, in millionths of a degree.
            		            	owner.myPoint = new GeoPoint((int)(lat*1E6), (int)(lng*1E6));
            		    			owner.prefsEditor.putInt("latitude", (int)(lat*1E6));
            		    	    	owner.prefsEditor.putInt("longitude", (int)(lng*1E6));
            		    	    	owner.prefsEditor.commit();
            					} 
        					}

        					if (owner.myCity != null) {
        						owner.myCity = owner.myCity.replaceAll(" Municipality", "");
        						owner.myCity = owner.myCity.replaceAll(" District", "");
        					}
        					// "United Kingdom" becomes "UK" and "United States" becomes the state
        					// plus " US", for example "Ohio US". Only city and country are saved,
        					// so the state survives only inside that US form.
        					if (owner.myCountry != null && owner.myCountry.equals("United Kingdom")) {
        						owner.myCountry = "UK";
        					}
        					else if (owner.myCountry != null && owner.myCountry.equals("United States")) {
        						owner.myCountry = new StringBuilder("").append(owner.myState).append(" US").toString();
        					}
    						owner.prefsEditor.putString("myCity", owner.myCity);
    						owner.prefsEditor.putString("myCountry", owner.myCountry);
    				    	owner.prefsEditor.commit();
  				    			
        				} catch(IOException ex){}
            		}
            		// Stops one provider's updates, GPS when gpsEnabled and otherwise network,
            		// even if geocoding was skipped or threw an IOException.
            		if (owner.gpsEnabled) {
            			owner.locationManager.removeUpdates(owner.gpsListener);
            		}
            		else if (owner.networkEnabled) {
            			owner.locationManager.removeUpdates(owner.networkListener);
            		}
            	}
        	}
        	else {
        		// Outside city mode the fix itself is truncated the same way. Negative values go
        		// toward zero, so -33.8688197 becomes -33.868819.
        		String[] parts = BigDecimal.valueOf(location.getLatitude()).toPlainString().split("\\.");
        		double lat = 0;
            	if (parts.length == 2) {
	            	String rightPart = parts[1];
	            	if (parts[1].length() > 6) {
	              		rightPart = parts[1].substring(0, 6);
	            	}
	            	String result = new StringBuilder("").append(parts[0]).append(".").append(rightPart).toString();
	            	lat = Double.parseDouble(result);
            	}
            	else {
            		lat = location.getLatitude();
            	}
            	String[] parts2 = BigDecimal.valueOf(location.getLongitude()).toPlainString().split("\\."); 
            	double lng = 0;
            	if (parts2.length == 2) {
	            	String rightPart2 = parts2[1];
	            	if (parts2[1].length() > 6) {
	              		rightPart2 = parts2[1].substring(0, 6);
	            	}
	            	String result2 = new StringBuilder("").append(parts2[0]).append(".").append(rightPart2).toString();
	            	lng = Double.parseDouble(result2);
            	}
            	else {
            		lng = location.getLongitude();
            	}
            	// The point and its saved coordinates are committed before geocoding. A geocoder
            	// IOException, which is caught and ignored, therefore leaves only the place names
            	// from before.
            	owner.myPoint = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
    			owner.prefsEditor.putInt("latitude", (int)(lat*1E6));
    	    	owner.prefsEditor.putInt("longitude", (int)(lng*1E6));
    	    	owner.prefsEditor.commit();

            	if (owner.isOnline() == true && owner.prefs.getBoolean("noData", false) == false) {
        			try {
    					// Reverse geocoding uses the truncated point converted back to degrees,
    					// not the raw fix.
    					List<Address> addresses = owner.geocoder.getFromLocation(owner.myPoint.getLatitudeE6()/1E6, owner.myPoint.getLongitudeE6()/1E6, 1); 
    					// If no address comes back, the names from an earlier fix are kept.
    					if (addresses.size() > 0) { 

    						owner.myCity = addresses.get(0).getLocality();
    						owner.myState = addresses.get(0).getAdminArea();
    						owner.myCountry = addresses.get(0).getCountryName();

    					} 
    					if (owner.myCity == null) {
    						owner.myCity = "";
    					}
    					else {
    						owner.myCity = owner.myCity.replaceAll(" Municipality", "");
    						owner.myCity = owner.myCity.replaceAll(" District", "");
    					}
    					if (owner.myState == null) {
    						owner.myState = "";
    					}
    					if (owner.myCountry == null) {
    						owner.myCountry = "";
    					}
    					else if (owner.myCountry.equals("United Kingdom")) {
    						owner.myCountry = "UK";
    					}
    					else if (owner.myCountry.equals("United States")) {
    						owner.myCountry = new StringBuilder("").append(owner.myState).append(" US").toString();
    					}

						owner.prefsEditor.putString("myCity", owner.myCity);
						owner.prefsEditor.putString("myCountry", owner.myCountry);
				    	owner.prefsEditor.commit();
				    			
    				} catch(IOException ex){}
        		}
        	}
        	// While the map is locked and no member is followed, it is centered on the point at
        	// each fix.
        	if (MapLocation.locked && !MapLocation.followingMember) {
        		owner.mapController.animateTo(owner.myPoint);
        	}
        	else if (MapLocation.followingMember) {
        		owner.memberPoint = new GeoPoint(owner.prefs.getInt("memberLatitude", 0), owner.prefs.getInt("memberLongitude", 0));
        		owner.mapController.animateTo(owner.memberPoint);
        		owner.mapController.setZoom(15);
        		MapLocation.lockButton.setImageResource(R.drawable.lock_off);
        		MapLocation.locked=false;
    			owner.memberPoint = null;
    			MapLocation.followingMember = false;
        	}
        	// Positions are compared in E6 units. If myPoint was null before this fix, previousPoint
        	// is never set.
        	if (owner.foundSelf == false &&
        			(owner.previousPoint.getLatitudeE6() != owner.myPoint.getLatitudeE6() ||
        			owner.previousPoint.getLongitudeE6() != owner.myPoint.getLongitudeE6())) {
        		owner.updateMyOverlay();
        	}
        	// The view is invalidated on every non-null fix, whether or not the overlay changed.
        	owner.mapView.invalidate();
    	}
	}

	/**
	 * Provider enable, disable and status events are ignored; this listener acts only on fixes.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// nothing
	}

	@Override
	public void onProviderEnabled(String provider) {
		// nothing
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// nothing
	}

}
