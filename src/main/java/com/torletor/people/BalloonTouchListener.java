/*
 * Gives a balloon view a pressed look and reports taps: a press puts the pressed state on the
 * parent's balloon_main_layout background, and a release clears it and calls the host's
 * onBalloonTap with its selectedIndex.
 */
package com.torletor.people;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class BalloonTouchListener implements View.OnTouchListener {
	
    private BalloonItemizedOverlay host;

    BalloonTouchListener(BalloonItemizedOverlay host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

    	boolean returnValue = false;
    	View pv = (View) v.getParent();
    	Drawable ball = pv.findViewById(R.id.balloon_main_layout).getBackground();
    	if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
    		// setState returns true only when the state actually changed, so the redraw is skipped
    		// otherwise.
    		if (ball.setState(new int[] {android.R.attr.state_pressed})) {
    			ball.invalidateSelf();
    		}
    		// Returning true on the press is what lets the later release reach this listener.
    		returnValue = true;
    	} else if ((event.getAction() == MotionEvent.ACTION_UP)) {
    		if (ball.setState(new int[] {})){
    			ball.invalidateSelf();
    		}
    		this.host.onBalloonTap(this.host.selectedIndex);
    		returnValue = true;
    	} else if ((event.getAction() == MotionEvent.ACTION_CANCEL)) {
    		// A cancelled gesture is no tap, but the pressed look is cleared as on release.
    		if (ball.setState(new int[] {})){
    			ball.invalidateSelf();
    		}
    	}

    	return returnValue;
    }
}
