/*
 * Background thread that posts a fixed promotional story to the signed-in user's Facebook feed. It
 * fills picture, link, name, description and message parameters from app resources, adds a
 * properties object holding a store link, and sends a POST to me/feed. Running on its own thread
 * keeps the request off the caller's thread.
 */
package com.torletor.people;

import android.os.Bundle;

import org.json.JSONObject;

final class FeedPostThread extends Thread {
	
	private Login owner;
	
	FeedPostThread(Login existing) {
		owner = existing;
	}
	
	@Override
	public final void run() {
		try {
			Bundle params = new Bundle();
			params.putString("picture", "http://appsite.example/logo_app.png");
			params.putString("link", "http://appsite.example");
			params.putString("name", owner.getString(R.string.app_name) + " - " + "In the palm of your hand");
			params.putString("description", owner.getString(R.string.description));
			params.putString("message", " " + owner.getString(R.string.using_people));
			
			JSONObject properties = new JSONObject();
			JSONObject marketLink = new JSONObject();
			marketLink.put("text", "Android Market");
			marketLink.put("href", "https://market.android.com/details?id=com.torletor.people");
			
			properties.put(owner.getString(R.string.available_on), marketLink);
			// Bundle holds only flat values, so the nested properties object is sent as one JSON
			// string.
			params.putString("properties", properties.toString());
			
			owner.facebook.request("me/feed", params, "POST");
		} catch (Exception e) {
			// failures are ignored
		}
	}
	
}
