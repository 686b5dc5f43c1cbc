/*
 * Keeps a login button's image and a private "facebook-session" preference file in step with the
 * Facebook session held by the button. onDone switches to the logout image and saves the session's
 * access token and expiry; onLogout clears the whole file and shows the login image again. Status
 * messages are ignored.
 */
package com.torletor.people;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

final class FacebookSessionListener implements StatusCallback, LogoutHandler {
	private LoginButton owner;

	FacebookSessionListener(LoginButton button) {
		this.owner = button;
	}

	@Override
	public void onMessage(String message) {
		// nothing
	}

	@Override
	public void onDone() {
	    owner.setImageResource(R.drawable.logout_button);
		Context c = owner.getContext();
		Facebook session = owner.facebook;
		SharedPreferences.Editor editor = c.getSharedPreferences(
				"facebook-session", Context.MODE_PRIVATE).edit();
		editor.putString("access_token", session.getAccessToken());
		editor.putLong("expires_in", session.getAccessExpires());
		editor.commit();
	}

	@Override
	public void onLogout() {
		Context c = owner.getContext();
		SharedPreferences.Editor editor = c.getSharedPreferences(
				"facebook-session", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		owner.setImageResource(R.drawable.login_button);
	}

}
