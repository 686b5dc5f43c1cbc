package com.torletor.people;

import android.os.Bundle;
import android.view.View;

/**
 * LoginStatusCallback class implements the login session status callback
 *
 */

public final class LoginStatusCallback implements StatusCallback
{
    /**
     * The Login screen whose views and session helper this callback updates.
     */
    private Login login;
	
	/**
	 * One callback instance is tied to one Login screen.
	 */
	public LoginStatusCallback(Login login) {
		this.login = login;
	}
	
	// Message method returned from session callback
	@Override
	public final void onMessage(String message) {
		// Update message label
		login.facebookText.setText(message);
	}
	
	// Done method used to request the user profile
	@Override
	public final void onDone() {
		// Hide login button
		login.loginButton.setVisibility(View.INVISIBLE);
		
        // Display please wait message
        login.welcomeText.setText(R.string.please_wait);
        
        // Session helper used for the request
		SessionRunner sessionRunner = login.sessionHelper;
		// Create a new request callback see ProfileResponseListener.java
		ProfileResponseListener requestCallback = new ProfileResponseListener(login);

		// Requests the profile of the signed-in account, with an empty parameter bundle.
		String reqName = "me";
		// An empty bundle asks for no particular fields, so the reply is the default "me" profile,
		// and ProfileResponseListener requires email, name, id and gender in it. The request
		// thread starts only after the views above have changed.
		Bundle parameters = new Bundle();

		// Create a new request thread for the user profile
		RequestThread requestThread = new RequestThread(sessionRunner, reqName, parameters, "GET", requestCallback);
		// The request runs on its own thread; ProfileResponseListener receives the result.
		requestThread.start();
     }
}
