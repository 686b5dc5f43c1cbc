/*
 * Each time it runs, for example when posted to a handler or thread, it calls
 * MessageBroadcaster.notifyHandlers().
 */
package com.torletor.people;

final class CleanupRunnable implements Runnable {

	private LoginButtonLogoutListener listener;
	

	CleanupRunnable(final LoginButtonLogoutListener listener) {
		this.listener = listener;
	}
	

	public final void run() {
		MessageBroadcaster.notifyHandlers();
	}

}
