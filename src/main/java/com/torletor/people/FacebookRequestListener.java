package com.torletor.people;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Callbacks for a Facebook request, with one method for each kind of failure plus the response and
 * error cases.
 */
public interface FacebookRequestListener {
	
    public void onMalformedURLException(MalformedURLException e);
    
    public void onFileNotFoundException(FileNotFoundException e);
    
    public void onIOException(IOException e);
    
    public void onError(PeopleException e);
    
    public void onComplete(String response);

}
