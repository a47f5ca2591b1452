/*
 * Sets up servlets on Spring mocks. The constructor sets frame.model, starts the appliance JMX and
 * copies each context-param of web.xml into one shared context; init, request and rpc then bind
 * servlets and requests to that context and to a single session.
 */
package com.briberia.xadmin.server;

import com.briberia.appliance.Appliance;
import com.google.gwt.user.server.rpc.AbstractRemoteServiceServlet;

import java.io.File;
import java.lang.reflect.Field;

import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the servlets as web.xml joins them: initialised with its context parameters, against the
 * appliance's JMX, in one browser session.
 */
public class ServletHarness {

	public final MockHttpSession session = new MockHttpSession();
	public final MockServletContext context = new MockServletContext();

	public ServletHarness(String frameModel) throws Exception {
		System.setProperty("frame.model", frameModel);
		Appliance.startJmx();
		// The path is relative, so the tests have to run from the project root.
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("context-param");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			context.addInitParameter(text(param, "param-name"), text(param, "param-value"));
		}
	}

	/**
	 * Reads the first element with this tag and trims its text; if a param lacks the tag, item(0)
	 * is null and the call throws NullPointerException.
	 */
	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	public <T extends HttpServlet> T init(T servlet) throws Exception {
		servlet.init(new MockServletConfig(context));
		return servlet;
	}

	public MockHttpServletRequest request() {
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		request.setSession(session);
		return request;
	}

	/** An RPC service as it runs during a call of this session. */
	public <T extends AbstractRemoteServiceServlet> T rpc(T servlet) throws Exception {
		init(servlet);
		// perThreadRequest is private in the GWT base class. Filling it by reflection lets service
		// methods find a current request when they are called directly, outside any HTTP call. The
		// inheritable thread local also gives that request to threads the service starts.
		Field field = AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		field.setAccessible(true);
		ThreadLocal<Object> request = new InheritableThreadLocal<Object>();
		request.set(request());
		field.set(servlet, request);
		return servlet;
	}
}
