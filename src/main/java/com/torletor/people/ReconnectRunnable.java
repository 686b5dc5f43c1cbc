package com.torletor.people;

/**
 * ReconnectRunnable class enables the reconnect button again
 *
 */
final class ReconnectRunnable implements Runnable {
	
	/** Click listener that scheduled this runnable */
	private ReconnectClickListener target;
	
	/**
	 * Keeps the listener so run can reach its activity when the runnable fires.
	 */
	ReconnectRunnable(ReconnectClickListener t) {
		target = t;
	}
	
	/** Enable button */
	@Override
	public final void run() {
		// Enable reconnect button again
		target.activity.sortButton.setEnabled(true);
	}
}
