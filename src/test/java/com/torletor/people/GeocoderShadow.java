package com.torletor.people;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder for the tests: every lookup, by position or by name, finds the same places. */
@Implements(Geocoder.class)
public class GeocoderShadow {

	static List<Address> addresses;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		return addresses;
	}
}
