package com.torletor.people;

/**
 * Listens to the logout that the sign-in button starts: posts the cleanup to the button's handler so it
 * runs on that handler's thread.
 */
final class LoginButtonLogoutListener extends FacebookErrorHandler {
    private LoginButton button;

	@Override
	public void onComplete(String result) {
		// The cleanup is posted rather than run, so it runs on the button's handler thread
		// whichever thread calls onComplete.
		button.handler.post(new CleanupRunnable(this));
	}

	LoginButtonLogoutListener(LoginButton loginButton) {
		this.button = loginButton;
	}
}
