/*
 * Runnable that turns MapLocation's static lock button back on when it runs.
 */
package com.torletor.people;

final class EnableLockButtonTask implements Runnable {

	private LockButtonListener owner;

	EnableLockButtonTask(LockButtonListener lockbutton) {
		owner = lockbutton;
	}
	
	public final void run() {		
		MapLocation.lockButton.setEnabled(true);
	}
}
