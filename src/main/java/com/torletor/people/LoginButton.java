package com.torletor.people;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.facebook.android.Facebook;

/**
 * The sign-in button of the Login screen. It signs in, or out when the session is valid, and shows
 * the login or logout image to match.
 */
public class LoginButton extends ImageButton {

	Facebook facebook;
	Activity activity;
	String[] permissions;
	Handler handler;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the session and the permissions to ask for, and joins the button to the session events.
	 * Must be called on the UI thread, which the handler posts to.
	 */
	public final void init(Activity activity, Facebook facebook, String[] permissions) {
		this.activity = activity;
		this.facebook = facebook;
		this.permissions = permissions;
		// The handler takes the looper of the calling thread, hence the UI-thread rule.
		handler = new Handler();

		// The image matches the session only as it is at init; later changes come through the
		// session listener.
		if (facebook.isSessionValid()) {
			setImageResource(R.drawable.logout_button);
		} else {
			setImageResource(R.drawable.login_button);
		}

		// One object is registered both as listener and as logout handler, so it hears both kinds
		// of event.
		FacebookSessionListener sessionListener = new FacebookSessionListener(this);
		MessageBroadcaster.addListener(sessionListener);
		MessageBroadcaster.addHandler(sessionListener);
		// The click listener reads the fields set above, so init must run before the first click.
		setOnClickListener(new LoginButtonClickListener(this));
	}
}
