/*
 * Stand-in for the maker's HeadProxyMBean, written from its callers: the proxy of one output head;
 * the head number follows MBEAN_NAME.
 */
package com.briberia.adapter.vroom.proxy.mbeans;

public interface HeadProxyMBean {

	String MBEAN_NAME = "com.briberia.vroom:type=HeadProxy,head=";

	String getSystemPropertiesReport();
}
