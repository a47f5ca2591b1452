/*
 * Drains an InputStream into a String on its own thread, which the constructor starts; getString
 * blocks through join until copying ends and returns the text, or null if reading failed or the
 * wait was interrupted, with getError then holding the exception.
 */
package com.briberia.xadmin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class StringStreamReader extends Thread {
	
	private final InputStream in;
	private String string;
	private Throwable error;
	
	public StringStreamReader(InputStream in) {
		this.in = in;
		start();
	}

	@Override
	public void run() {
		StringWriter sw = new StringWriter();
		try {
			IOUtils.copy(in, sw);
			string = sw.toString();
		} catch (IOException e) {
			string = null; // signal error...
			error = e;
		}
	}
	
	public String getString() {
		try {
			join();
		} catch (InterruptedException e) {
			string = null; // signal error...
			error = e;
		}
		return string;
	}
	
	public Throwable getError() {
		return error;
	}

}
