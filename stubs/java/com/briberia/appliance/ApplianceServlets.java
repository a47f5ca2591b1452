/*
 * Stand-in for the appliance's own web pieces that XAdmin links to, part of the appliance
 * stand-in: the log viewer (/logs?file=NAME[&raw=true], files of the log folder only) and the
 * card's screen capture (/log-servlet/screen?head=N, a small JPEG that reads "head N").
 */
package com.briberia.appliance;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApplianceServlets {

	public static final File LOG_FOLDER = new File("/usr/local/k3/logs");

	/** Serves a file of the log folder, as text or, with raw=true, as a download. */
	public static class LogsServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String name = request.getParameter("file");
			if (name == null || name.length() == 0 || name.contains("/") || name.contains("\\") || name.contains("..")) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad log file name");
				return;
			}
			File file = new File(LOG_FOLDER, name);
			if (!file.isFile()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "No log file " + name);
				return;
			}
			if ("true".equalsIgnoreCase(request.getParameter("raw"))) {
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
			} else {
				response.setContentType("text/plain; charset=UTF-8");
			}
			response.setContentLengthLong(file.length());
			Files.copy(file.toPath(), response.getOutputStream());
		}
	}

	/** A screen capture of one output head. */
	public static class ScreenServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			int head;
			try {
				head = Integer.parseInt(request.getParameter("head"));
			} catch (NumberFormatException e) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad head number");
				return;
			}
			BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(head % 2 == 0 ? new Color(20, 40, 90) : new Color(60, 20, 70));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
			g.drawString("head " + head, 90, 95);
			g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 10, 170);
			g.dispose();
			response.setContentType("image/jpeg");
			ImageIO.write(image, "jpg", response.getOutputStream());
			Appliance.event("screen capture of head " + head);
		}
	}
}
