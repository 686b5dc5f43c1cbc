/*
 * Keeps two process-wide lists, status callbacks and logout handlers, and fans each event out to
 * every entry in the order it was added.
 */
package com.torletor.people;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Static registry of status listeners and logout handlers, shared by the whole process.
 */
public final class MessageBroadcaster {

	/**
	 * Entries are appended by addListener and addHandler, so adding the same callback twice makes
	 * it receive each event twice.
	 */
	private static LinkedList<StatusCallback> listeners = new LinkedList<StatusCallback>();
	private static LinkedList<LogoutHandler> handlers = new LinkedList<LogoutHandler>();

	/**
	 * A callback that registers another listener during this loop would make the LinkedList
	 * iterator throw ConcurrentModificationException.
	 */
	public static void notifyListeners() {
		Iterator<StatusCallback> it = listeners.iterator();
		while (it.hasNext()) {
			StatusCallback cb = it.next();
			cb.onDone();
		}
	}

	public static void addListener(StatusCallback cb) {
		listeners.add(cb);
	}

	public static void addHandler(LogoutHandler handler) {
		handlers.add(handler);
	}
	
	/**
	 * The same text goes to each registered callback's onMessage, in registration order.
	 */
	public static void notifyListenersWithMessage(String msg) {
		Iterator<StatusCallback> it = listeners.iterator();
		while (it.hasNext()) {
			StatusCallback cb = it.next();
			cb.onMessage(msg);
		}
	}
	
	public static void iterateHandlers() {
		Iterator<LogoutHandler> it = handlers.iterator();
		while (it.hasNext()) {
			it.next();
		}
	}

	/**
	 * Calls onLogout on each registered handler in the order they were added.
	 */
	public static void notifyHandlers() {
		Iterator<LogoutHandler> it = handlers.iterator();
		while (it.hasNext()) {
			LogoutHandler cb = it.next();
			cb.onLogout();
		}
	}
}
