/*
 * Stand-in for the licence server behind the OptionManagerMBean, part of the appliance stand-in.
 * It holds the keys of the enabled keyed options listed in the equipment data file and switches
 * options on and off in the Equipment. It never accepts a key and never makes one: isKeyValid is
 * always false.
 */
package com.briberia.appliance;

import com.briberia.adapters.agent.option.OptionManagerException;
import com.briberia.adapters.agent.option.OptionManagerMBean;

public class LicenceServer implements OptionManagerMBean {

	private final Equipment equipment;

	public LicenceServer(Equipment equipment) {
		this.equipment = equipment;
	}

	@Override
	public String getKey(String serialNumberURI, String optionURI) throws OptionManagerException {
		for (Equipment.Card card : equipment.cards()) {
			if (card.serialNumberURI().equals(serialNumberURI)) {
				Equipment.Item option = option(card, optionURI);
				if (!option.keyRequired || !option.enabled || option.key == null) {
					throw new OptionManagerException("No key is held for option '" + optionURI + "' of card s/n " + card.serialNumber);
				}
				return option.key;
			}
		}
		throw new OptionManagerException("Unknown card serial number '" + serialNumberURI + "'");
	}

	@Override
	public boolean isKeyValid(String serialNumberURI, String optionURI, String key) throws OptionManagerException {
		Appliance.event("licence: key refused for option " + optionURI);
		return false;
	}

	@Override
	public void activate(String cardURI, String optionURI) throws OptionManagerException {
		switchOption(cardURI, optionURI, true);
	}

	@Override
	public void deactivate(String cardURI, String optionURI) throws OptionManagerException {
		switchOption(cardURI, optionURI, false);
	}

	private void switchOption(String cardURI, String optionURI, boolean on) throws OptionManagerException {
		for (Equipment.Card card : equipment.cards()) {
			if (card.uri.equals(cardURI)) {
				Equipment.Item option = option(card, optionURI);
				option.enabled = on;
				Appliance.event("licence: option " + option.description + " of " + card.name + " s/n " + card.serialNumber + (on ? " enabled" : " disabled"));
				return;
			}
		}
		throw new OptionManagerException("Unknown card '" + cardURI + "'");
	}

	private Equipment.Item option(Equipment.Card card, String optionURI) throws OptionManagerException {
		for (Equipment.Item option : equipment.items(card, 'o')) {
			if (option.uri.equals(optionURI)) {
				return option;
			}
		}
		throw new OptionManagerException("Unknown option '" + optionURI + "' on card s/n " + card.serialNumber);
	}
}
