/*
 * Runnable whose run step calls MessageBroadcaster.notifyHandlers, so posting it delays that
 * notification.
 */
package com.torletor.people;

final class DelayedUpdateRunnable implements Runnable {
	
	private LoginResponseHandler owner;
	
	DelayedUpdateRunnable(LoginResponseHandler existing) {
		owner = existing;
	}
	
	@Override
	public final void run() {
		MessageBroadcaster.notifyHandlers();
	}
	
}
