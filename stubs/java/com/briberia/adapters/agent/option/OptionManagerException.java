/*
 * Stand-in for the maker's OptionManagerException, written from its callers.
 */
package com.briberia.adapters.agent.option;

public class OptionManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public OptionManagerException(String message) {
		super(message);
	}
}
