/*
 * Callback interface: onMessage receives a string, and onDone takes no arguments.
 */
package com.torletor.people;

public interface StatusCallback {
	 public void onDone();
	 public void onMessage(String s);
}
