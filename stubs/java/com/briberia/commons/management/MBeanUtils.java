/*
 * Stand-in for the maker's MBeanUtils, written from its callers: the JMX address of a machine's
 * port and MBean proxies.
 */
package com.briberia.commons.management;

import java.net.MalformedURLException;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;

public class MBeanUtils {

	/** The RMI connector whose registry listens on the given port. */
	public static JMXServiceURL getURL(String ip, String port) {
		try {
			return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + ip + ":" + port + "/jmxrmi");
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T getMBeanProxy(MBeanServerConnection server, String name, Class<T> type) throws MalformedObjectNameException {
		return JMX.newMBeanProxy(server, new ObjectName(name), type);
	}
}
