/*
 * Turns login outcomes into MessageBroadcaster events: success sends the plain completion signal,
 * cancel sends "Action Canceled", and both error kinds forward their exception message.
 */
package com.torletor.people;

import android.os.Bundle;

final class LoginButtonCallback implements LoginCallback {

	private LoginButton button;

	LoginButtonCallback(LoginButton button) {
		this.button = button;
	}

	@Override
	public final void onCancel() {
		MessageBroadcaster.notifyListenersWithMessage("Action Canceled");
	}

	@Override
	public final void onSuccess(Bundle values) {

		// No text here, so listeners get onDone instead of onMessage.
		MessageBroadcaster.notifyListeners();
	}

	@Override
	public final void onServiceError(PeopleException e) {
		MessageBroadcaster.notifyListenersWithMessage(e.getMessage());
	}

	@Override
	public final void onConnectionError(ServerErrorException e) {
		MessageBroadcaster.notifyListenersWithMessage(e.getMessage());
	}

}
