/*
 * Stand-in for the maker's ExecutiveManagementMBean, written from its callers: the card's
 * executive (its slot, the cards' addresses, the system name and system reports).
 */
package com.briberia.executive;

import java.net.InetAddress;

public interface ExecutiveManagementMBean {

	String MBEAN_NAME = "com.briberia.executive:type=ExecutiveManagement";

	int getOurSlot();

	InetAddress[] getInetAddresses();

	String getSystemName();

	String getDMesgReport();

	String getSystemPropertiesReport();
}
