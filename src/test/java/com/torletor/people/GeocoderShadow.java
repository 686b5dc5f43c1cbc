package com.torletor.people;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for the tests: every lookup, by position or by name, finds the same places; with none set,
 * the service is unavailable, as on a device without a geocoder.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

	/**
	 * Shared by every Geocoder in the test run and returned whole, whatever maxResults asks; null
	 * stands for a device without the service.
	 */
	static List<Address> addresses;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		// The position is ignored, so a lookup by position answers the same places as one by name.
		return getFromLocationName(null, maxResults);
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		// With nothing set, every lookup fails with IOException, as the platform's Geocoder does
		// without a backend.
		if (addresses == null) {
			throw new IOException("Service not Available");
		}
		return addresses;
	}
}
