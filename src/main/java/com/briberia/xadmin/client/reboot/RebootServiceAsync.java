package com.briberia.xadmin.client.reboot;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * RPC Asynchronous interface.
 * @see RebootService
 */
public interface RebootServiceAsync {
    
    /** Async calls to RebootService, see RebootService. */
    void restartApplication(AsyncCallback<Void> callback);

    /** Async calls to RebootService, see RebootService. */
	void reboot(AsyncCallback<Void> callback);
	
	/** Async calls to RebootService, see RebootService. */
	void shutdown(AsyncCallback<Void> callback);

}
