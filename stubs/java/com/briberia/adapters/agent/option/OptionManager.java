/*
 * Stand-in for the maker's OptionManager, written from its callers: the licence server that holds
 * the option keys of the cards and turns options on and off.
 */
package com.briberia.adapters.agent.option;

public interface OptionManager {

	String getKey(String serialNumberURI, String optionURI) throws OptionManagerException;

	boolean isKeyValid(String serialNumberURI, String optionURI, String key) throws OptionManagerException;

	void activate(String cardURI, String optionURI) throws OptionManagerException;

	void deactivate(String cardURI, String optionURI) throws OptionManagerException;
}
