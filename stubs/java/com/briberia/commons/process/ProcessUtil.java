/*
 * Stand-in for the maker's ProcessUtil, written from its callers: runs a command, logs what it
 * prints and returns its exit code.
 */
package com.briberia.commons.process;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessUtil {

	private static final Log log = LogFactory.getLog(ProcessUtil.class);

	/** The command is split at white space. */
	public static int loadProcess(String command, String description) throws IOException, InterruptedException {
		return loadProcess(command.trim().split("\\s+"), description);
	}

	public static int loadProcess(String[] command, String description) throws IOException, InterruptedException {
		log.info(description);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream());
		int ret = process.waitFor();
		if (output.length() > 0) {
			log.info(output);
		}
		return ret;
	}
}
