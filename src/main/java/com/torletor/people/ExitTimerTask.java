/*
 * Timer task that cancels the gathering activity's timer, then opens the profile screen and
 * finishes that activity unless its timerStopped flag is set.
 */
package com.torletor.people;

import java.util.TimerTask;

final class ExitTimerTask extends TimerTask {
	
	private GatherInfoEclair activity;
	
	ExitTimerTask (GatherInfoEclair existing) {
		activity = existing;
	}
	
	@Override
	public final void run() {
		    	
    	activity.timer.cancel();
    	    	            	    	
    	if (!activity.timerStopped) {
    		activity.startActivity(activity.profileIntent);
    		activity.finish();
    	}
    	
	}

}
