/*
 * Runnable that turns the activity's find button back on when it runs.
 */
package com.torletor.people;

final class EnableFindButtonTask implements Runnable {
	
	private StartClickListener listener;

	EnableFindButtonTask(StartClickListener p) {
		listener = p;
	}
	
	 @Override
	 public final void run() {
		 listener.activity.findButton.setEnabled(true);
	 }


}
