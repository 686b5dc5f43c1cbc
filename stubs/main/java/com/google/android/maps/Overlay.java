/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Own code, written from what the app calls; only those members.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map. The MapView draws its overlays in list order and offers a tap to
 * each of them, topmost first.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * @return true if the tap was handled, which stops it reaching the overlays below
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
