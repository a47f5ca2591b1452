package com.briberia.xadmin.server;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a command with a time limit and keeps what it printed.
 */
public class RuntimeExecutor {

	private final int timeout;
	private String stdin;
	private String stderr;

	/**
	 * @param timeout the time limit in milliseconds
	 */
	public RuntimeExecutor(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Returns the exit code. A command still running at the time limit is killed and a
	 * TimeoutException thrown.
	 */
	public int execute(String[] command) throws IOException, InterruptedException, TimeoutException {
		final Process p = Runtime.getRuntime().exec(command);
		final StringStreamReader out = new StringStreamReader(p.getInputStream());
		final StringStreamReader err = new StringStreamReader(p.getErrorStream());
		if (!p.waitFor(timeout, TimeUnit.MILLISECONDS)) {
			p.destroyForcibly();
			throw new TimeoutException("'" + String.join(" ", command) + "' did not end within " + timeout + " ms");
		}
		stdin = out.getString();
		stderr = err.getString();
		return p.exitValue();
	}

	/**
	 * What the command wrote to its standard output.
	 */
	public String getStdin() {
		return stdin;
	}

	public String getStderr() {
		return stderr;
	}
}
