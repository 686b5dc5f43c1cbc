package com.torletor.people;

import android.view.View;

final class LoginButtonClickListener implements View.OnClickListener {

    private LoginButton button;

    LoginButtonClickListener(LoginButton loginButton) {
        button = loginButton;
    }

    @Override
    public final void onClick(View v) {
        // A valid session goes straight to its logout. Any other state first runs the login flow
        // with the button's permissions.
        if (button.facebook.isSessionValid()) {
        	MessageBroadcaster.iterateHandlers();
            new SessionRunner(button.facebook).logout(button.getContext(),
            		new LoginButtonLogoutListener(button));
        } else {
            button.facebook.authorize(button.activity, button.permissions,
            		new LoginButtonCallback(button));
        }
    }
}
