/*
 * Throwable subclass that keeps a message plus a numeric error code and detail string.
 */
package com.torletor.people;

public final class ServerErrorException extends Throwable {
	private int errorCode;
	private String detail;
    public ServerErrorException(String message, int errorCode, String detail) {
        super(message);
        this.errorCode = errorCode;
        this.detail = detail;
    }
}
