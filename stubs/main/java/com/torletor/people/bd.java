package com.torletor.people;

// STAND-IN for the sign-in service's session class (outside code that the app knows only as `bd`).
// It is a plain stand-in, not a rebuilt sign-in service: it shows no sign-in form and makes no network
// call. It signs in the account given in its settings (bd.properties on the classpath; each key can be
// overridden by a Java system property of the same name), answers the "me" request with that
// profile, accepts "me/feed" posts, and ends the session on expireSession.

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Properties;

public class bd {

	private static final Properties settings = new Properties();

	static {
		try {
			InputStream in = bd.class.getResourceAsStream("/bd.properties");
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
	 * A setting: the system property of that name, else the value in bd.properties, else "".
	 */
	private static String setting(String key) {
		return System.getProperty(key, settings.getProperty(key, ""));
	}

	/**
	 * True from a successful initialize until expireSession. An expiry of 0 means the token does not
	 * expire.
	 */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The access token. */
	public String b() {
		return accessToken;
	}

	/** The expiry time of the access token in ms, 0 for none. */
	public long c() {
		return accessExpires;
	}

	/**
	 * Signs in the account of the settings at once: sets the token, then reports success to the
	 * listener on the UI thread.
	 */
	public void initialize(Activity activity, String[] permissions, final LoginCallback listener) {
		accessToken = "token-" + setting("bd.id") + "-" + System.currentTimeMillis();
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
	public String expireSession(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/**
	 * Answers "me" (GET) with the signed-in profile as JSON (email, name, id, gender, location{name})
	 * and accepts posts to "me/feed" (POST), answering the new post's id. Without a valid session, or
	 * for any other request, it answers an error object; so does "me" when the setting bd.error is set
	 * (its message).
	 */
	public String request(String path, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		try {
			if (!isSessionValid()) {
				return error("No session: sign in first.",
						"OAuthException");
			}
			if (path.equals("me") && httpMethod.equals("GET")) {
				if (!setting("bd.error").equals("")) {
					return error(setting("bd.error"), "OAuthException");
				}
				JSONObject profile = new JSONObject();
				profile.put("email", setting("bd.email"));
				profile.put("name", setting("bd.name"));
				profile.put("id", setting("bd.id"));
				profile.put("gender", setting("bd.gender"));
				if (!setting("bd.location").equals("")) {
					JSONObject location = new JSONObject();
					location.put("name", setting("bd.location"));
					profile.put("location", location);
				}
				return profile.toString();
			}
			if (path.equals("me/feed") && httpMethod.equals("POST")) {
				posts++;
				JSONObject post = new JSONObject();
				post.put("id", setting("bd.id") + "_" + posts);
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
