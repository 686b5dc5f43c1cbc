package com.torletor.people;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * The map of R.layout.map. Its touches go first to a gesture detector whose listener is the
 * hosting MapLocation, then to the map itself, so panning and pin taps still work.
 */
public class MyMapView extends MapView {
	private GestureDetector gestureDetector;

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MapLocation also listens for double taps; the detector registers it for those too.
		gestureDetector = new GestureDetector(context, (GestureDetector.OnGestureListener) context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
