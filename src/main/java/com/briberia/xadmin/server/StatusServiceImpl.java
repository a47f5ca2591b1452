/*
 * Serves the status and option pages: equipment snapshots, slot updates and card resets go through
 * the visit, while the master slot and option keys are read over JMX. getMasterSlot opens and
 * closes its own connection on each call, whereas the option calls obtain an OptionManager proxy
 * from JmxConnectionManager. Failures turn into sentinel results (-1, a placeholder key, or null),
 * except in disableOption and resetCard, which pass an XAdminException on.
 */
package com.briberia.xadmin.server;

import com.briberia.adapters.agent.option.OptionManager;
import com.briberia.adapters.agent.option.OptionManagerException;
import com.briberia.adapters.agent.option.OptionManagerMBean;
import com.briberia.commons.lang.ServiceException;
import com.briberia.commons.management.JmxConnectionManager;
import com.briberia.commons.management.MBeanUtils;
import com.briberia.executive.ExecutiveManagementMBean;
import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapSlot;
import com.briberia.xadmin.client.XAdminException;
import com.briberia.xadmin.client.statusoption.StatusService;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each call reaches the machine given by the servlet init parameter MACHINE_IP over JMX, on a port
 * taken from another init parameter.
 */
public class StatusServiceImpl extends XAdminService implements StatusService {

	private static final long serialVersionUID = 8362663186853916348L;
	private static final Log log = LogFactory.getLog(StatusServiceImpl.class);

	@Override
	public SnapEquipment getSnapEquipment() {
		return getVisit().getMachineSnapshot(false);
	}

	@Override
	public SnapSlot updateSnapSlot(SnapSlot snapSlot) {
		// The slot is passed on with its card cleared, and the slot the visit returns is what the
		// client receives.
		snapSlot.setCard(null);
		return getVisit().updateSnapSlot(snapSlot);
	}
	
	@Override
	public Integer getMasterSlot() {
		String machineIP = this.getServletContext().getInitParameter("MACHINE_IP");
		JMXConnector jmxc = null;
		try {
			String vroomPort = this.getServletContext().getInitParameter("JMV_VROOM_PORT");
			JMXServiceURL VROOM_JMX_SERVER_URL = MBeanUtils.getURL(machineIP, vroomPort);
			// A fresh connection for each call, closed in finally; an error while closing is
			// ignored.
			jmxc = JMXConnectorFactory.connect(VROOM_JMX_SERVER_URL);
	        MBeanServerConnection server = jmxc.getMBeanServerConnection();
	        ExecutiveManagementMBean executiveManagement = MBeanUtils.getMBeanProxy(server, ExecutiveManagementMBean.MBEAN_NAME, ExecutiveManagementMBean.class);
	        return executiveManagement.getOurSlot();
		} catch (Exception e) {
			// Any exception is logged and reported as slot -1.
			log.error("Cannot get master slot ID", e);
		} finally {
			if (jmxc != null)
				try {
					jmxc.close();
				} catch (IOException e) {}
		}
		return -1;
	}
	
	@Override
	public String getOptionKey(String cardSerialNumberURI, String optionURI) {
		try {
			OptionManager optionManager = getOptionManager();
			return optionManager.getKey(cardSerialNumberURI, optionURI);
		} catch (OptionManagerException e) {
			log.error("Cannot retrive key", e);
		}
		// On failure, a fixed placeholder of eight question marks is returned instead of null.
		return "????????";
	}
	
	@Override
	public void disableOption(String cardURI, String optionURI) throws XAdminException {
		try {	        
			OptionManager optionManager = getOptionManager();
			optionManager.deactivate(cardURI, optionURI);
		} catch (OptionManagerException e) {
			log.error("Could not deactivate option '" + optionURI + "' on '" + cardURI + "'", e);
			// Wrapped so the client sees the failure instead of a silent return.
			throw new XAdminException(e);
		}
	}
	
	@Override
	public String enableOption(String cardURI, String serialNumberURI, String optionURI, String key) {
		try {
			OptionManager optionManager = getOptionManager();
			boolean validKey = optionManager.isKeyValid(serialNumberURI, optionURI, key);
			// Null means either an invalid key or a failure; the caller cannot tell the two apart.
			if (!validKey)
				return null;
			optionManager.activate(cardURI, optionURI);
			// The key is read back after activation; if that read fails, the caller gets the
			// placeholder while the option remains activated.
			return getOptionKey(serialNumberURI, optionURI);
		} catch (OptionManagerException e) {
			log.error("Could not activate option '" + optionURI + "' on '" + cardURI + "'", e);
			return null;
		}		
	}
	
	/**
	 * Gets an OptionManager proxy on the head port, over the connection that JmxConnectionManager
	 * keeps for it. Throws an OptionManagerException on failure.
	 */
	public OptionManager getOptionManager() throws OptionManagerException {
		try {
			String machineIP = this.getServletContext().getInitParameter("MACHINE_IP");
			JMXServiceURL JMX_SERVER_URL = MBeanUtils.getURL(machineIP, this.getServletContext().getInitParameter("JMV_HEAD1_PORT"));
			return JmxConnectionManager.getInstance().getMBeanProxy(JMX_SERVER_URL, OptionManagerMBean.MBEAN_NAME, OptionManager.class, 1000);
		} catch (ServiceException e) {
			log.error("Cannot get OptionManager...", e);
			// Only the message is carried over; the ServiceException is logged above but is not
			// attached as a cause.
			throw new OptionManagerException("Cannot get OptionManager: " + e.getMessage());
		}
	}

	@Override
	public void resetCard(int hardSlotID) throws XAdminException {
		getVisit().resetCard(hardSlotID);
	}

}
