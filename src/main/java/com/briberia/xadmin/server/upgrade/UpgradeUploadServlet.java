/*
 * Copies each non-form file of an upload request to a new temporary .pkg file and stores its
 * absolute path in the session, where the upgrade service of the same session reads it. When
 * several files arrive in one request, each write replaces the attribute, so the last file wins.
 */
package com.briberia.xadmin.server.upgrade;

import gwtupload.server.UploadAction;
import gwtupload.server.exceptions.UploadActionException;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Receives the upgrade package chosen on the Upgrade page and keeps its path in the session
 * attribute "UpgradeFile", where UpgradeMessageServiceImpl.startUpgrade finds it.
 */
public class UpgradeUploadServlet extends UploadAction {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(UpgradeUploadServlet.class);

	@Override
	public String executeAction(HttpServletRequest request, List<FileItem> sessionFiles) throws UploadActionException {
		for (FileItem item : sessionFiles) {
			if (!item.isFormField()) {
				try {
					// createTempFile picks a new unique name for each upload, so an earlier
					// package on disk is not overwritten.
					File file = File.createTempFile("upgrade", ".pkg");
					item.write(file);
					request.getSession().setAttribute("UpgradeFile", file.getAbsolutePath());
					log.info("Package " + item.getName() + " stored as " + file);
				} catch (Exception e) {
					throw new UploadActionException(e);
				}
			}
		}
		// The items are already on disk, so they are dropped from the session.
		removeSessionFileItems(request);
		return null;
	}
}
