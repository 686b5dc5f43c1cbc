package com.torletor.people;

/**
 * Told when a logout of the session has finished.
 */
public interface LogoutHandler {

	/**
	 * No arguments: an implementation learns only that a logout finished, not its result.
	 */
	public abstract void onLogout();

}
