/*
 * Base for Facebook request listeners that fixes all four error callbacks to one behaviour: log
 * the exception message under the "Facebook" tag and print its stack trace. The methods are final,
 * so subclasses supply the remaining FacebookRequestListener callbacks but cannot change error
 * handling.
 */
package com.torletor.people;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FacebookErrorHandler implements FacebookRequestListener {
	
	@Override
	public final void onError(PeopleException e) {
		Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
    public final void onFileNotFoundException(FileNotFoundException e) {
    	Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	  }
	
	@Override
    public final void onIOException(IOException e) {
    	Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}
	
	@Override
    public final void onMalformedURLException(MalformedURLException e) {
    	Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

}
