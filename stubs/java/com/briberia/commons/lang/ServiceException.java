/*
 * Stand-in for the maker's ServiceException, written from its callers: a service could not be
 * reached.
 */
package com.briberia.commons.lang;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
