package com.torletor.people;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Callbacks for a Facebook request, with one method for each kind of failure plus the response and
 * message cases.
 */
public interface FacebookRequestListener {
	
    public void onMalformedUrl(MalformedURLException e);
    
    public void onFileNotFound(FileNotFoundException e);
    
    public void onIoError(IOException e);
    
    public void onResponse(PeopleException e);
    
    public void onMessage(String message);

}
