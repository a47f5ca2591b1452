package com.briberia.xadmin.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.briberia.xadmin.client.model.DateTimeTransferObject;
import com.briberia.xadmin.client.model.NetworkConfigTransferObject;

/**
 * Server-side RPC interface. Every method here needs a match in PageContentServiceAsync with the
 * same name and parameters plus a trailing AsyncCallback of the return type. Parameter and return
 * types, including the transfer objects, must be serializable by GWT RPC. XAdminException thrown
 * by applyChanges must also be serializable to reach the client.
 */
public interface PageContentService extends RemoteService {
	
	/**
	 * Retrieves HTML content for page with given name.
	 * @param pageName name of page to retrieve HTML content to.
	 * @return HTML content for page with given name.
	 */
	String getHTML(String pageName);
	
	/**
	 * Retrieves help for page with given name.
	 * @param pageName name of page (screen) to retrieve help for.
	 * @return help for page.
	 */
	String getHelp(String pageName);
	
	/**
	 * Sets new password for admin user.
	 * 
	 * @param pass new password to set.
	 */
	void setAdminPassword(String pass);
	
    /**
     * Gets version of the software.
     * @return the version of the software.
     */
    String getVersion();
	
    /**
     * Returns model of network configuration to populate IP Settings dialog.
     * @return model of network configuration to populate IP Settings dialog.
     */
	NetworkConfigTransferObject getNetworkConfigTransferObject();

	/**
	 * Saves new values in system configuration.
	 * 
	 * @param networkConfig new system configuration. 
	 * @param dateTime new date/time configuration.
	 */
	void saveSystemConfig(NetworkConfigTransferObject networkConfig, DateTimeTransferObject dateTime) throws XAdminException;
	
	/**
	 * Enables or disables expansion.
	 * @param enableExpansion whether expansion should be enabled
	 * @return the resulting network configuration
	 */
	NetworkConfigTransferObject toggleExpansion(boolean enableExpansion);

    /**
     * Gets model of date/time configuration.
     * @return model of date/time configuration.
     */	
	DateTimeTransferObject getTimeDate();
	
	//////////////////
	//
	// PENDING CHANGES API
	//
	//////////////////////

	/**
	 *  called to check if there are pending changes that need to be saved on the disk
	 * @return true if there are pending changes
	 */
	boolean hasPendingChanges();
	
	/**
	 *  Indicates if the changes pending will need a reboot.
	 * @return true if the pending changes need a reboot
	 */
	boolean changesNeedReboot();
	
	/**
	 *  Applies the pending changes.
	 * @param forcedCloseWizard
	 * @throws XAdminException
	 */
	boolean applyChanges(boolean forcedCloseWizard) throws XAdminException;

}
