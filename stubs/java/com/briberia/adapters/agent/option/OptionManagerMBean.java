/*
 * Stand-in for the maker's OptionManagerMBean, written from its callers: the OptionManager as an
 * MBean.
 */
package com.briberia.adapters.agent.option;

public interface OptionManagerMBean extends OptionManager {

	String MBEAN_NAME = "com.briberia.adapters:type=OptionManager";
}
