package com.facebook.android;

// STAND-IN for the session class of the Facebook Android SDK (com.facebook.android.Facebook), with the
// members the app calls under the SDK's names. It is a plain stand-in, not a rebuilt SDK: it shows no
// sign-in form and makes no network call. It signs in the account given in its settings
// (facebook.properties on the classpath; each key can be overridden by a Java system property of the
// same name), answers the "me" request with that profile, accepts "me/feed" posts, and ends the
// session on logout. The callbacks are the app's own types (com.torletor.people.LoginCallback).

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torletor.people.LoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Properties;

public class Facebook {

	private static final Properties settings = new Properties();

	static {
		try {
			InputStream in = Facebook.class.getResourceAsStream("/facebook.properties");
			if (in != null) {
				settings.load(in);
				in.close();
			}
		} catch (IOException e) { }
	}

	private String accessToken = null;
	private long accessExpires = 0;
	private int posts = 0;

	/**
	 * A setting: the system property of that name, else the value in facebook.properties, else "".
	 */
	private static String setting(String key) {
		return System.getProperty(key, settings.getProperty(key, ""));
	}

	/**
	 * True from a successful authorize until logout. An expiry of 0 means the token does not expire.
	 */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The access token. */
	public String getAccessToken() {
		return accessToken;
	}

	/** The expiry time of the access token in ms, 0 for none. */
	public long getAccessExpires() {
		return accessExpires;
	}

	/**
	 * Signs in the account of the settings at once: sets the token, then reports success to the
	 * listener on the UI thread.
	 */
	public void authorize(Activity activity, String[] permissions, final LoginCallback listener) {
		// The permissions are ignored and no sign-in dialog or Facebook app is opened, unlike the
		// SDK's authorize; success is reported at once.
		accessToken = "token-" + setting("facebook.id") + "-" + System.currentTimeMillis();
		accessExpires = 0;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onSuccess(new Bundle());
			}
		});
	}

	/**
	 * Ends the session. Answers "true".
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		// No server call is made and no cookies are cleared, unlike the SDK's logout, which asks
		// the server to expire the session.
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/**
	 * Answers "me" (GET) with the signed-in profile as JSON (email, name, id, gender, location{name})
	 * and accepts posts to "me/feed" (POST), answering the new post's id. Without a valid session, or
	 * for any other request, it answers an error object; so does "me" when the setting facebook.error is
	 * set (its message).
	 */
	public String request(String path, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		try {
			if (!isSessionValid()) {
				return error("No session: sign in first.",
						"OAuthException");
			}
			if (path.equals("me") && httpMethod.equals("GET")) {
				if (!setting("facebook.error").equals("")) {
					return error(setting("facebook.error"), "OAuthException");
				}
				JSONObject profile = new JSONObject();
				profile.put("email", setting("facebook.email"));
				profile.put("name", setting("facebook.name"));
				profile.put("id", setting("facebook.id"));
				profile.put("gender", setting("facebook.gender"));
				if (!setting("facebook.location").equals("")) {
					JSONObject location = new JSONObject();
					location.put("name", setting("facebook.location"));
					profile.put("location", location);
				}
				return profile.toString();
			}
			if (path.equals("me/feed") && httpMethod.equals("POST")) {
				posts++;
				JSONObject post = new JSONObject();
				post.put("id", setting("facebook.id") + "_" + posts);
				return post.toString();
			}
			return error("No such request: " + path, "OAuthException");
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	private static String error(String message, String type) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("message", message);
		error.put("type", type);
		JSONObject reply = new JSONObject();
		reply.put("error", error);
		return reply.toString();
	}
}
