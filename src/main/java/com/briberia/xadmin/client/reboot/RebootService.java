package com.briberia.xadmin.client.reboot;

import com.google.gwt.user.client.rpc.RemoteService;
import com.briberia.xadmin.client.XAdminException;

/**
 * Each method needs a matching method in RebootServiceAsync taking AsyncCallback<Void>; change
 * both together.
 */
public interface RebootService extends RemoteService {

    /** Restarts the application, remaining on the same machine 
     That is, the monitorwall software restarts but not the appliance.
     @throws XAdminException if there is a problem restarting.
	 */
    void restartApplication() throws XAdminException;
    
    /** Restarts the appliance hardware and the software again. */
    void reboot() throws XAdminException;
    
    /** Shuts down the appliance hardware. */
    void shutdown() throws XAdminException;
}
