package com.torletor.people;

import android.os.Bundle;

/**
 * Callbacks for the login flow: restore, result, server error and close.
 */
public interface LoginCallback {
	void onRestore(Bundle btBundle);

	void onResult(PeopleException exception);
	
	void onError(ServerErrorException serverError);

	void onClose();
}
