/*
 * Servlet that, at startup, builds a WebAdminVisit for the MACHINE_IP context parameter and
 * requests a machine snapshot with cards loaded; a failure is only logged inside
 * getMachineSnapshot.
 */
package com.briberia.xadmin.server;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XAdminInit extends HttpServlet {

	private final static Log log = LogFactory.getLog(XAdminInit.class);
	
	@Override
	public void init() throws ServletException {
		log.info("Loading...");
		WebAdminVisit visit = new WebAdminVisit(getServletContext().getInitParameter("MACHINE_IP"));
		visit.getMachineSnapshot(true);
		log.info("Ready.");
	}
}
