package com.torletor.people;

/**
 * Implemented by screens that can reload their content when asked.
 */
public interface Refreshable {

	public abstract void refresh();

}
