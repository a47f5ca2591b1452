/*
 * Stand-in for the maker's VroomException, written from its callers: an error of the appliance's
 * configuration layer with an error code (2 asks the caller to force the change).
 */
package com.briberia.adapter.vroom;

public class VroomException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public VroomException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
