/*
 * Gives the admin client restart, reboot and shutdown actions. Restart runs a fixed init script
 * through ProcessUtil, but only when the session visit reports isRainbow. Reboot and shutdown hand
 * the request to the current visit.
 */
package com.briberia.xadmin.server.reboot;

import com.briberia.commons.process.ProcessUtil;
import com.briberia.xadmin.client.XAdminException;
import com.briberia.xadmin.client.reboot.RebootService;
import com.briberia.xadmin.server.XAdminService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RebootServiceImpl extends XAdminService implements
        RebootService {
    


	private static final long serialVersionUID = -5692674358465851561L;

    private static final Log log = LogFactory.getLog(RebootServiceImpl.class);
    
    /**
     * Command and its single argument, passed as an array to ProcessUtil.loadProcess.
     */
    private static final String[] RAINBOW_APP_RESTART_COMMAND = new String[] { "/etc/init.d/kaleido-ip", "restart" };
    
    public RebootServiceImpl() {
        super();
    }
    
    public void restartApplication() throws XAdminException {
        
        // Unless the visit reports isRainbow, the method returns without running anything or
        // signalling anything to the caller.
        if(getVisit().isRainbow()) {
            try {
                log.warn("Restarting application.");
                int returnValue = ProcessUtil.loadProcess(RAINBOW_APP_RESTART_COMMAND, "Restart application.");
                // A nonzero exit code becomes an exception, and because it is thrown inside the
                // try, the catch below wraps it in a second XAdminException.
                if(returnValue != 0) {
                    throw new XAdminException("Restart application script didn't terminate normally.");
                }
            } catch (Exception e) {
                throw new XAdminException(e);
            }
        }
        
    }

    public void reboot() throws XAdminException {
        
        getVisit().rebootFrame();
        
    }
    
    public void shutdown() throws XAdminException {
        
        getVisit().shutdownFrame();
        
    }

}
