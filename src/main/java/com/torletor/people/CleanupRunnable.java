package com.torletor.people;

/**
 * Notifies the registered message handlers; the held callback is not used.
 */
final class CleanupRunnable implements Runnable {

	private LoginSuccessCallback facebookHost;
	

	CleanupRunnable(final LoginSuccessCallback facebookHost) {
		this.facebookHost = facebookHost;
	}
	

	public final void run() {
		MessageBroadcaster.notifyHandlers();
	}

}
