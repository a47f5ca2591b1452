/*
 * Base for GWT RPC services. It keeps one WebAdminVisit per HTTP session under the attribute
 * "visit" and creates it on first use from MACHINE_IP, so cached settings persist across calls.
 */
package com.briberia.xadmin.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import javax.servlet.http.HttpSession;

public abstract class XAdminService extends RemoteServiceServlet {
	/**
	 * getVisit
	 * 
	 */
	public WebAdminVisit getVisit() {
		HttpSession session = this.getThreadLocalRequest().getSession();
		WebAdminVisit visit = (WebAdminVisit)session.getAttribute("visit");
		if(visit == null) {
			visit = new WebAdminVisit(this.getServletContext().getInitParameter("MACHINE_IP"));
			session.setAttribute("visit", visit);
		}
		return visit;
	}
}
