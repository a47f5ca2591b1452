/*
 * Describes one item of a machine snapshot and collects its output into a shared ZIP stream.
 * Depending on type, snap copies a remote file or directory with scp, runs a remote command over
 * ssh, or does both. Results go under the caller's folder name inside the ZIP. Every failure is
 * written to the commons log and appended to snapshotLog rather than thrown, so one bad item does
 * not stop the others.
 */
package com.briberia.xadmin.server;

import com.briberia.commons.copy.ZipUtil;
import com.briberia.commons.process.ProcessUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemToSnap {
	private static final Log log = LogFactory.getLog(ItemToSnap.class);

	private String type;
	private String path;
	private boolean directory;
	private String name;
	private String cmd;
	/**
	 * Here order is only carried and printed by toString.
	 */
	private int order;
	/**
	 * A negative timeout runs the command without a limit. Any other value, including the default
	 * 0, goes through RuntimeExecutor.
	 */
	private int timeout;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public boolean isDirectory() {
		return directory;
	}
	
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public int getTimeout() {
		return timeout;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * type must be set, because a null type throws NullPointerException here. The description and
	 * the " took: N ms" timing share one log line.
	 */
	public void snap(InetAddress address, ZipOutputStream out, StringWriter snapshotLog, String name) {
		log.info(toString());
		snapshotLog.append(toString());
		long startTime = System.currentTimeMillis();
		if(type.equals("file")) {
			snapFile(address, out, snapshotLog, name);
		} else if(type.equals("command")) {
			snapCommand(address, out, snapshotLog, name);
		} else if(type.equals("fileandcommand")) {
			snapCommand(address, out, snapshotLog, name);
			snapFile(address, out, snapshotLog, name);
		} else {
			String error = "Snapshot item type \"" + type + "\" is invalid";
			log.error(error);
			snapshotLog.append(error + "\n");
		}
		long endTime = System.currentTimeMillis();
		snapshotLog.append(" took: " + (endTime - startTime) + " ms\n");
	}
	
	public void snapCommand(InetAddress address, ZipOutputStream out, StringWriter snapshotLog, String name) {
		if(timeout < 0) {
			standardSnapCommand(address, out, snapshotLog, name);
		} else {
			timeoutSnapCommand(address, out, snapshotLog, name);
		}
	}
	
	/**
	 * The parameter name is the ZIP folder and the field name is the entry. For example, folder
	 * card1 and item uptime give card1/uptime, plus card1/uptime.err only when stderr has
	 * non-blank text.
	 */
	private void standardSnapCommand(InetAddress address, ZipOutputStream out, StringWriter snapshotLog, String name) {
		try {
			final String[] command = {"ssh", "-q", "root@" + address.getHostAddress(), cmd};
			final Process p = Runtime.getRuntime().exec(command);
			
			final StringStreamReader stdin = new StringStreamReader(p.getInputStream());
			final StringStreamReader stderr = new StringStreamReader(p.getErrorStream());
			final int ret = p.waitFor();
			if(ret == 0) {
				final String fileName = name + "/" + this.name;
				ZipUtil.addToZip(stdin.getString(), fileName, out);
				final String err = stderr.getString();
				if((err != null) && (err.trim().length() > 0)) {
					ZipUtil.addToZip(err, fileName + ".err", out);
				}
			} else {
				// On a nonzero exit, nothing is added to the ZIP. The captured stderr is logged
				// instead.
				final String error = "Error executing process " + this.name + " ('" + cmd + "') ssh returned " + ret;
				log.error(error);
				snapshotLog.append(error + "\n");
				log.error(stderr.getString());
				snapshotLog.append(stderr.getString() + "\n");
			}
		} catch(Exception e) {
			String error = "Error adding output of process '" + cmd + "' for card '" + address.getHostAddress() + "'";
			snapshotLog.append(error + "\n");
			e.printStackTrace(new PrintWriter(snapshotLog, true));
			log.error(error, e);
		}
	}
	
	private void timeoutSnapCommand(InetAddress address, ZipOutputStream out, StringWriter snapshotLog, String name) {
		try {
			final String[] command = {"ssh", "-q", "root@" + address.getHostAddress(), cmd};

			RuntimeExecutor r = new RuntimeExecutor(timeout);
			final int ret = r.execute(command);
			final String err = r.getStderr();
			if (ret == 0) {
				final String fileName = name + "/" + this.name;
				ZipUtil.addToZip(r.getStdin(), fileName, out);
				if((err != null) && (err.trim().length() > 0)) {
					ZipUtil.addToZip(err, fileName + ".err", out);
				}
			} else {
				final String error = "Error executing process " + this.name + " ('" + cmd + "') ssh returned " + ret;
				log.error(error);
				snapshotLog.append(error + "\n");
				log.error(err);
				snapshotLog.append(err + "\n");
			}
		} catch(TimeoutException e) {
			String error = "Error executing process " + this.name + " ('" + cmd + "') did not return after " + timeout + " milliseconds" 
					+ "' for card '" + address.getHostAddress() + "'";
			snapshotLog.append(error + "\n");
			log.error(error);
		} catch(Exception e) {
			String error = "Error adding output of process '" + cmd + "' for card '" + address.getHostAddress() + "'";
			snapshotLog.append(error + "\n");
			e.printStackTrace(new PrintWriter(snapshotLog, true));
			log.error(error, e);
		}
	}

	public void snapFile(InetAddress address, ZipOutputStream out, StringWriter snapshotLog, String name) {
		try {
			File tmpFile = createTempFile();
			//if it's a directory delete the temp file and create its directory
			if(directory) {
				tmpFile.delete();
				tmpFile.mkdirs();
			}
			try {
				//fetch with scp
				final String command = "scp -q -r root@" + address.getHostAddress() + ":" + path + " " + tmpFile.getAbsolutePath();
				final int ret = ProcessUtil.loadProcess(command, command);
				//and add it to the ZIP
				if (ret == 0) {
					// A relative path gets a slash, so card1 with /var/log/messages and card1 with
					// var/log/messages both give card1/var/log/messages.
					final String fileName = name + (path.startsWith("/") ? "" : "/") + path;
					if(directory) {
						// For a directory, the entry prefix is cut back to its parent. For
						// example, card1/var/log becomes card1/var.
						ZipUtil.addToZip(tmpFile, fileName.substring(0, fileName.lastIndexOf('/')), out);
					} else {
						ZipUtil.addToZip(tmpFile, fileName, out);
					}
				} else {
					final String error = "Cannot retreive file '" + path + "' scp returned " + ret; 
					log.error(error);
					snapshotLog.append(error + "\n");
				}
			} finally {
				// The copy is removed whether or not the ZIP step worked.
				deleteFile(tmpFile);
			}
		} catch(Exception e) {
			String error = "Error adding log '" + path + "' for card '" + address.getHostAddress() + "'";
			snapshotLog.append(error + "\n");
			e.printStackTrace(new PrintWriter(snapshotLog, true));
			log.error(error, e);
		}
	}

	@Override
	public String toString() {
		return "ItemToSnap [type=" + type + ", path=" + path + ", directory=" + directory + ", name=" + name
				+ ", cmd=" + cmd + ", order=" + order + "]";
	}
	
	private void deleteFile(File f) {
		// Children are deleted first so the directory is empty when its own delete runs.
		if(f.isDirectory()) {
			final File[] childs = f.listFiles();
			for (File child : childs) {
				deleteFile(child);
			}
		}
		f.delete();
	}
	
	private File createTempFile() throws IOException {
		File tmpFile;
		try {
			// On failure, this falls back to an explicit /tmp directory.
			tmpFile = File.createTempFile("snapLog", ".tmp");
		} catch (IOException e) {
			tmpFile = File.createTempFile("snapLog", ".tmp", new File("/tmp"));
		}
		return tmpFile;
	}
}
