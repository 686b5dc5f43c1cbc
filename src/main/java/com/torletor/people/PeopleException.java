/*
 * Throwable subclass carrying a message and, through the second constructor, a detail string and
 * an integer code that defaults to zero.
 */
package com.torletor.people;

public final class PeopleException extends Throwable {

	private String detail;
	private int code = 0;

	public PeopleException(String message) {
		super(message);
	}

	public PeopleException(String message, String detail, int code) {
		super(message);
		this.detail = detail;
		this.code = code;
	}

}
