/*
 * Turns a location fix into a city and country, saves them with coordinates, reports them to the
 * server and then opens the profile screen. A fix is used only while the activity is online, the
 * noData pref is false and locationResolved is false. The geocoder turns the fix into a city,
 * region and country, and a second lookup by that name gives coordinates cut to six decimals.
 * These go to prefs and to the "locateuser" request before listFriends runs; the activity then
 * stops locating, cancels its timer, starts profileIntent and finishes.
 */
package com.torletor.people;

import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class GatherInfoLocationListener implements LocationListener {
	
	private GatherInfo info;

        GatherInfoLocationListener(GatherInfo activity) {
    		this.info = activity;
    	}
	    
		@Override
		public final void onLocationChanged(Location loc) {
			List<Address> addresses;
			double newlatitude = 0.0d;
			double newlongitude = 0.0d;
			
	    	// If any of these tests fails, the fix is ignored and the updates and timer keep
	    	// running.
	    	if (  (loc != null) && (info.isOnline()) && !(info.prefs.getBoolean("noData",false)) && !info.locationResolved  ) {

					try {					
						// Only one address is asked for; when none comes back, the city, region
						// and country already on the activity are kept.
						addresses = info.geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

						if (addresses.size() > 0) {
							info.city = addresses.get(0).getLocality();
				        	info.region = addresses.get(0).getAdminArea();
							info.country = addresses.get(0).getCountryName();
						}
						// Nulls become empty strings so the equals test and the concatenation
						// below never see null.
						if (info.city == null) info.city = "";
						if (info.region == null) info.region = "";
						if (info.country == null) info.country = "";
					
						if (!info.city.equals("")) { 
		      	
					    	// The saved coordinates come from the place name, not from the fix,
					    	// e.g. "Leeds, England United Kingdom"; only the first of up to five
					    	// results is used.
					    	addresses = info.geocoder.getFromLocationName(info.city+", "+info.region+" "+info.country, 5);
					              
					        if (addresses.size() > 0) {
					        	// Cut the coordinates to at most six decimals via their string form
					        	String [] latLngArr = BigDecimal.valueOf(addresses.get(0).getLatitude()).toPlainString().split("\\.");
					        	String roundedDec;
					        	// The plain form has no exponent (1.0E-4 is 0.00010), so small values
					        	// are cut at six decimals too.
					        	if (latLngArr.length == 2) {
					        		// This cuts rather than rounds: -78.9876543 becomes
					        		// -78.987654.
					        		roundedDec = ((latLngArr[1].length() > 6) ? latLngArr[1].substring(0, 6) : latLngArr[1]);
					        		newlatitude = Double.parseDouble(latLngArr[0] + "." + roundedDec);
					        	} else {
					        		// When the plain form has no decimal point, the value is used
					        		// as it is.
					        		newlatitude = addresses.get(0).getLatitude();
					        	}
					        	latLngArr = BigDecimal.valueOf(addresses.get(0).getLongitude()).toPlainString().split("\\.");
					        	if (latLngArr.length == 2) {
					        		roundedDec = ((latLngArr[1].length() > 6) ? latLngArr[1].substring(0, 6) : latLngArr[1]);
					        		newlongitude = Double.parseDouble(latLngArr[0] + "." + roundedDec);
					        	} else {
					        		newlongitude = addresses.get(0).getLongitude();
					        	}

				        		if (info.city != null) {
				        			// These changes come after the name lookup, so only the saved
				        			// and sent values get them; each occurrence of " Municipality"
				        			// or " District" is removed.
				        			info.city = info.city.replaceAll(" Municipality","");
				  	      		   info.city = info.city.replaceAll(" District","");
				        		}
				        		if ((info.country != null) && info.country.equals("United Kingdom")) {
				        			info.country = "UK";
				        		} else  if ((info.country != null) && info.country.equals("United States")) {
		        		   			info.country = info.region + " US" ;  // e.g. NC US
		        		   		}

					        	info.prefsEditor.putString("myCity", info.city);
								info.prefsEditor.putString("myCountry", info.country);
								// Stored as whole micro-degrees, truncated toward zero: 35.5
								// becomes 35500000.
								info.prefsEditor.putInt("latitude", (int) (newlatitude * 1E6));
								info.prefsEditor.putInt("longitude", (int) (newlongitude * 1E6));
								info.prefsEditor.commit();
								
		                   		ArrayList<String> params = new ArrayList<String>();
		                   		// The server reads these by position: user id, latitude,
		                   		// longitude, encoded city, encoded country.
		                   		params.add(info.userId);
		                   		params.add(""+newlatitude);
		                   		params.add(""+newlongitude);
		                   		params.add(Login.encodeUrl(info.city));
		                   		params.add(Login.encodeUrl(info.country));
		                   		
		                   		String reply = "empty";
		                		// Blocks the location callback until the server answers, up to
		                		// Login.TRIES times.
		                		for (int tries = 0; reply.equals("empty") && tries < Login.TRIES; tries++) {  // retry until the server answers
		                			reply = Login.fetchServerResponse("locateuser", params);
		                		}

		                		// listFriends runs whatever the reply was, even "empty" after all
		                		// tries.
		                		info.listFriends();
					        }
						}
					} catch (IOException e) {}
    			
				// Reached even after an IOException or when no city was found; the timer and the
				// location updates stop here, so the profile screen opens only once.
				info.stopLocating();
				info.timer.cancel();
				// The profile screen is started before finish closes this activity, so Back does
				// not return here.
				info.startActivity(info.profileIntent);
				info.finish();
    		}
        }
        /**
         * Provider and status changes are ignored; only location fixes drive this listener.
         */
        @Override
        public final void onProviderDisabled(String arg0) {}
        @Override
        public final void onProviderEnabled(String provider) {	}
        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {	}
}
