/*
 * Timer task that cancels its owner's timer, then, unless timerStopped is set, starts the profile
 * intent and finishes the owner.
 */
package com.torletor.people;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {

	private GatherInfo owner;
	
	SplashTimerTask(GatherInfo gatherInfo) {

		owner = gatherInfo;
		
	}
	
	@Override
	public final void run() {

		owner.timer.cancel();

		if (!owner.timerStopped){

			owner.startActivity(owner.profileIntent);
			owner.finish();

		}

	}
	
}
