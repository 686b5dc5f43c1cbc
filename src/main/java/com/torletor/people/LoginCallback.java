package com.torletor.people;

import android.os.Bundle;

/**
 * Callbacks for the login flow: success, service error, connection error and cancel.
 */
public interface LoginCallback {
	void onSuccess(Bundle values);

	void onServiceError(PeopleException exception);
	
	void onConnectionError(ServerErrorException serverError);

	void onCancel();
}
