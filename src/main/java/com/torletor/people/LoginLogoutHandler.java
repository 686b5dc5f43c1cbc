package com.torletor.people;

/**
 * Gives Login a LogoutHandler whose onLogout does nothing.
 */
public final class LoginLogoutHandler implements LogoutHandler {

	/**
	 * Kept but not read in this class.
	 */
	private Login login;

	public LoginLogoutHandler(Login login){

		this.login = login;

	}

	@Override
	public final void onLogout() {

	}

}
