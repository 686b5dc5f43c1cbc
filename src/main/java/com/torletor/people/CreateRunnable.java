/*
 * When run, it calls onCreate(null) on the settings object held by the given
 * DelayedRefreshReceiver.
 */
package com.torletor.people;

final class CreateRunnable implements Runnable {

	private DelayedRefreshReceiver host;

	
	CreateRunnable(final DelayedRefreshReceiver host) {		
		this.host = host;
	}

	public final void run() {
		host.settings.onCreate(null);		
	}

}
