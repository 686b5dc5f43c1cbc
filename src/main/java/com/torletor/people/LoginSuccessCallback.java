package com.torletor.people;

/**
 * Posts the cleanup to the button's handler so it runs on that handler's thread.
 */
final class LoginSuccessCallback extends FacebookErrorHandler {
    private LoginButton button;

	@Override
	public void onComplete(String result) {
		button.handler.post(new CleanupRunnable(this));
	}

	LoginSuccessCallback(LoginButton loginButton) {
		this.button = loginButton;
	}
}
