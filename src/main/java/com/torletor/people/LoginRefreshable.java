package com.torletor.people;

/**
 * Gives Login a Refreshable whose refresh does nothing.
 */
public final class LoginRefreshable implements Refreshable {

	private Login login;

	public LoginRefreshable(Login login){

		this.login = login;

	}

	@Override
	public final void refresh() {

	}

}
