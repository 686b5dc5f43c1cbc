/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Own code, written from what the app calls; only those members.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between map points and the pixels of a MapView.
 */
public interface Projection {
	/**
	 * Fills out (or a new Point when out is null) with the view pixel of in, and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
