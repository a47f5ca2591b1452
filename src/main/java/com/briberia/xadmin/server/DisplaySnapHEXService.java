/*
 * Serves an HTML page with a hex dump of a machine memory snapshot. doGet reads the optional range
 * parameter and asks getSnap for a snapshot file. getSnap fills that file either through the DAQ
 * management MBean or by running kxoutil. doGet then streams the file in 16-byte lines, each led
 * by an eight-digit hex offset. The snapshot file is deleted once the dump loop ends or fails.
 */
package com.briberia.xadmin.server;

import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.lang.ServiceException;
import com.briberia.commons.management.JmxConnectionManager;
import com.briberia.commons.management.MBeanUtils;
import com.briberia.commons.process.ProcessUtil;
import com.briberia.monako.daq.spi.DAQManagementMBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DisplaySnapHEXService extends HttpServlet {
	private static final long serialVersionUID = -6704890923680348267L;
	
	private static final Log log = LogFactory.getLog(DisplaySnapHEXService.class);
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		final int BYTE_PER_LINE = 16;
		
		String displayRange = request.getParameter("range");
		int min = 0;
		int max = Integer.MAX_VALUE;
		// With no range, 0 to Integer.MAX_VALUE lets every byte through. A single value shows one
		// byte, and a dash splits start from end: 32200-0x0e160 gives min 32200 and max 57696.
		if((displayRange != null) && (displayRange.trim().length() != 0)) {
			int dash = displayRange.indexOf('-');
			if(dash == -1) {
				min = max = parseInt(displayRange);
			} else {
				min = parseInt(displayRange.substring(0, dash));
				max = parseInt(displayRange.substring(dash + 1));
			}
		}
		
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			out.println("<HTML>");
			out.println("<head><title>Shared Memory Snapshot</title><link href=\"com.briberia.xadmin.XAdmin/stylesheet.css\" rel=\"stylesheet\" type=\"text/css\"/></head>");
			out.println("<BODY>Use the <b>range</b> parameter to show only a specific address range.<BR>" +
					"Ex: http://.../XAdmin/shm?service=DisplaySnapHEXService&range=0x0e156-0x0e160<BR>" +
					"http://.../XAdmin/shm?service=DisplaySnapHEXService&range=32200-0x0e160<BR>" +
					"http://.../XAdmin/shm?service=DisplaySnapHEXService&range=132200<BR><BR>" +
					"<div id=\"HEX\">");
			// An IOException from getSnap skips the catch below, but the finally still closes the
			// page before it propagates.
			File snap = getSnap();
			if(!snap.exists()) {
				out.print("Cannot get memory snapshot since the snap file could not be created");
				return;
			}
			FileInputStream fin = new FileInputStream(snap);
			BufferedInputStream in = new BufferedInputStream(fin);
			try {
				// skip the first 32 bytes unless the frame is an STB probe or a Rainbow
				DAQManagementMBean daqManagement = getDAQManagementMBean();
				if(!NativeInfo.isSTBProbe(daqManagement.getFrameType())
						&& !NativeInfo.isRainbow(daqManagement.getFrameType())) {
					// The discarded bytes are not counted, so the offsets shown start after them.
					for (int x = 0; x < 32; x++) {
						in.read();
					}
				}

				int read;
				byte[] data = new byte[BYTE_PER_LINE];
				int totalRead = 0;
				while((read = in.read(data)) != -1) {
					// Lines are aligned down to a multiple of 16. For range 132200, min becomes
					// 132192, so earlier chunks are skipped whole and later ones fail once past
					// 132200.
					if(!inRange(totalRead, min - (min % BYTE_PER_LINE), max)) {
						totalRead += BYTE_PER_LINE;
						continue;
					}
					// This prints a break and the padded offset, for example 00020460 for 132192.
					if((totalRead % BYTE_PER_LINE) == 0) {
						out.print("<BR>\n");
						out.print(StringUtils.leftPad(Integer.toHexString(totalRead), 8, '0'));
						out.print(" ");
					}
					for (int x = 0; x < read; x++) {
						// Bytes that share an aligned line with the range but fall outside
						// min..max print as XX.
						if((min <= totalRead) && (totalRead <= max)) {
							out.print(StringUtils.leftPad(Integer.toHexString(0xff & data[x]), 2, '0'));
						} else {
							out.print("XX");
						}
						totalRead++;
						// totalRead already counts the byte just printed, so a space follows every
						// pair.
						if((totalRead % 2) == 0) {
							out.print(" ");
						}
					}
				}
			} finally {
				in.close();
				fin.close();
				// Deleting here keeps a failed dump from leaving the snapshot file behind.
				snap.delete();
			}
		} catch (ServiceException e) {
			throw new IOException("Could not get DAQManagementMBean: " + e.getMessage());
		} finally {
			// The closing tags are written even after the early return or an error. Failures while
			// closing are only logged.
			if (out != null) {
				try {
					out.println("</div></BODY>");
				} catch (IOException e) {
					// ignore
				}
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					log.error("Error creating machine snapshot", e);
				}
			}
		}
	}

	/**
	 * STB probe and Rainbow frames are snapped by the MBean, and other frames by the external
	 * kxoutil command writing to the temp path. A nonzero exit or an interrupt becomes an
	 * IOException.
	 */
	public File getSnap() throws IOException {
		try {
			DAQManagementMBean daqManagement = getDAQManagementMBean();
			File tmpFile = createTempFile("membuffer", ".tmp");
			String snapFile = tmpFile.getAbsolutePath();

			if(NativeInfo.isSTBProbe(daqManagement.getFrameType())
					|| NativeInfo.isRainbow(daqManagement.getFrameType())) {
				daqManagement.snapByteBuffer(snapFile);
				tmpFile.delete();
				// The MBean is handed the temp path, but the file returned is that path with ".0"
				// appended. The temp file itself is removed.
				return new File(snapFile + ".0");
			} else {
				final String command = "kxoutil -g " + snapFile;
				try {
					final int ret = ProcessUtil.loadProcess(command, command);
					if (ret != 0) {
						throw new IOException("Error: '" + command + "' returned " + ret);
					}

					return tmpFile;
				} catch (final InterruptedException e) {
					throw new IOException("Could not get shared memory snapshot: " + e.getMessage());
				}
			}
		} catch (ServiceException e) {
			throw new IOException("Could not get shared memory from DAQManagementMBean: " + e.getMessage());
		}
	}
	
	/**
	 * Only a lowercase 0x prefix selects hex. Parts are not trimmed, and bad input throws
	 * NumberFormatException out of doGet.
	 */
	private static int parseInt(String val) {
		if(val.startsWith("0x")) {
			return Integer.parseInt(val.substring(2), 16);
		} else {
			return Integer.parseInt(val, 10);
		}
	}
	
	private static boolean inRange(int val, int min, int max) {
		return (val >= min) && (val <= max);
	}
	
	private DAQManagementMBean getDAQManagementMBean() throws ServiceException {
		//use the host configured via the Web App context parameter "MACHINE_IP"
		//to get the address of the target host and the Proxy for calling the DAQMBean
		return JmxConnectionManager.getInstance().getMBeanProxy(
				MBeanUtils.getURL(getServletContext().getInitParameter("MACHINE_IP"), "8084"), 
				DAQManagementMBean.MBEAN_NAME, 
				DAQManagementMBean.class, 
				1000);
	}
	
	private File createTempFile(String pattern, String suffix) throws IOException {
		File tmpFile;
		try {
			// On failure, this falls back to /tmp with the fixed prefix snapLog.
			tmpFile = File.createTempFile(pattern, suffix);
		} catch (IOException e) {
			tmpFile = File.createTempFile("snapLog", ".tmp", new File("/tmp"));
		}
		return tmpFile;
	}
}
