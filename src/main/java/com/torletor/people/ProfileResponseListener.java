package com.torletor.people;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the profile response returned after login and hands the fields to the UI thread to finish
 * registration.
 */
public final class ProfileResponseListener extends FacebookErrorHandler {

	final Login loginActivity;


	public ProfileResponseListener(final Login login) {

		super();

		this.loginActivity = login;

	}

	@Override
	public final void onComplete(final String response) {

		try {

			// A bare "false" body means the request itself failed.
			if (response.equals("false")) {
				throw new PeopleException("request failed");
			}

			String strResponse = response;
			// A bare "true" body is wrapped into an object so the JSON parser accepts it.
			if (strResponse.equals("true")) {
				// org.json accepts the unquoted key, but the wrapped body has no profile fields,
				// so it still ends in registrationFailed.
				strResponse = "{value : true}";
			}

			// Any body that is not a JSON object, an empty one included, throws JSONException here
			// and ends in registrationFailed.
			final JSONObject json = new JSONObject(strResponse);

			// Error shapes are checked from most to least specific, so a body with both code and
			// message reports the message with the parsed code.
			if (json.has("error")) {
				final JSONObject error = json.getJSONObject("error");
				// A missing message or type throws JSONException, which is handled like the error
				// itself.
				throw new PeopleException(error.getString("message"), error.getString("type"), 0);
			}

			if (json.has("error_code") && json.has("error_msg")) {
				throw new PeopleException(json.getString("error_msg"), "", 
						Integer.parseInt(json.getString("error_code")));
			}

			if (json.has("error_code")) {
				throw new PeopleException("request failed", "", 
						Integer.parseInt(json.getString("error_code")));
			}

			if (json.has("error_msg")) {
				throw new PeopleException(json.getString("error_msg"));
			}

			if (json.has("error_reason")) {
				throw new PeopleException(json.getString("error_reason"));
			}

			// These four fields are required; a missing one throws JSONException, which ends
			// handling without registering and tells the user.
			final String emailAddress = json.getString("email");
			final String fullName = json.getString("name");
			final String userId = json.getString("id");	
			final String gender = json.getString("gender");

			// Location is optional; without it the login's stored value stays unchanged.
			if (json.has("location")) {			 
				// A location present without a name throws JSONException and fails the whole
				// profile.
				final JSONObject location = json.getJSONObject("location");
				loginActivity.facebookLocation = location.getString("name");
			}

			// Registration touches views, so it must run on the UI thread.
			loginActivity.runOnUiThread(new RegisterRunnable(this, emailAddress, fullName, userId, gender));

		} catch (JSONException e) {
			// Both failures are handled alike, and nothing is registered.
			registrationFailed();
		} catch (PeopleException e) {
			registrationFailed();
		}

	}

	/**
	 * The profile could not be read, so there is nothing to register: as when the server is down, the
	 * session ends, the user is told and the sign-in button is shown again in place of "please wait".
	 */
	private void registrationFailed() {
		// The logout runs on its own thread and is not waited for, so the screen may change before
		// it ends.
		new SessionRunner(loginActivity.facebook).logout(Login.appContext,
				new LoginResponseHandler(loginActivity));
		// onComplete runs on the request thread, so the views are changed on the UI thread.
		loginActivity.runOnUiThread(new Runnable() {
			public void run() {
				loginActivity.welcomeText.setText(R.string.error);
				loginActivity.loginButton.setVisibility(View.VISIBLE);
			}
		});
	}

}
