/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Own code, written from what the app calls; only those members.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * The activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
