/*
 * Stand-in for the maker's JmxConnectionManager, written from its callers: keeps one JMX
 * connection per address and hands out MBean proxies over it, connecting again when the kept
 * connection no longer answers.
 */
package com.briberia.commons.management;

import com.briberia.commons.lang.ServiceException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JmxConnectionManager {

	private static final JmxConnectionManager instance = new JmxConnectionManager();

	private final Map<JMXServiceURL, JMXConnector> connectors = new HashMap<JMXServiceURL, JMXConnector>();

	public static JmxConnectionManager getInstance() {
		return instance;
	}

	/** Connecting may take at most timeout milliseconds. */
	public synchronized <T> T getMBeanProxy(JMXServiceURL url, String name, Class<T> type, int timeout) throws ServiceException {
		try {
			JMXConnector connector = connectors.get(url);
			if (connector != null) {
				try {
					connector.getMBeanServerConnection().getMBeanCount();
				} catch (Exception e) {
					connector = null;
				}
			}
			if (connector == null) {
				connector = connect(url, timeout);
				connectors.put(url, connector);
			}
			return MBeanUtils.getMBeanProxy(connector.getMBeanServerConnection(), name, type);
		} catch (Exception e) {
			connectors.remove(url);
			throw new ServiceException("Cannot get MBean '" + name + "' at " + url, e);
		}
	}

	private static JMXConnector connect(final JMXServiceURL url, int timeout) throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<JMXConnector> future = executor.submit(() -> JMXConnectorFactory.connect(url));
			return future.get(timeout, TimeUnit.MILLISECONDS);
		} finally {
			executor.shutdownNow();
		}
	}
}
