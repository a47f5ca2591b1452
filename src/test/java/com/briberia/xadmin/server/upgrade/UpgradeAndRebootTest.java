/*
 * Uploads shell scripts as upgrade packages on frame model 4 and runs them through the upgrade
 * service. upload stores the package path in the harness session, startUpgrade runs the package,
 * and ended polls until the status is final. The tests also check that the update lock, whether an
 * upgrade holds it or a test takes it directly, blocks a second upgrade, a restart and a shutdown.
 */
package com.briberia.xadmin.server.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briberia.appliance.ApplianceServlets;
import com.briberia.xadmin.client.XAdminException;
import com.briberia.xadmin.client.upgrade.UpgradeMessageService.UpgradeStatus;
import com.briberia.xadmin.server.ServletHarness;
import com.briberia.xadmin.server.WebAdminVisit;
import com.briberia.xadmin.server.reboot.RebootServiceImpl;

import java.io.File;
import java.io.OutputStream;
import java.util.Collections;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * Upgrade and restart or shut down on a Rainbow frame.
 */
public class UpgradeAndRebootTest {

	private ServletHarness harness;

	@Before
	public void setUp() throws Exception {
		harness = new ServletHarness("4");
	}

	private UpgradeMessageServiceImpl upload(String script) throws Exception {
		// A non-form item named upgrade.run; the script is written through its output stream
		// before the servlet copies it.
		FileItem item = new DiskFileItemFactory().createItem("package", "application/octet-stream", false, "upgrade.run");
		try (OutputStream out = item.getOutputStream()) {
			out.write(script.getBytes());
		}
		harness.init(new UpgradeUploadServlet()).executeAction(harness.request(), Collections.singletonList(item));
		// The service is created after the upload so it shares the session and finds the stored
		// package path.
		return harness.rpc(new UpgradeMessageServiceImpl());
	}

	private static UpgradeStatus ended(UpgradeMessageServiceImpl service) throws InterruptedException {
		// Waits up to 100 polls of 100 ms, about 10 seconds, for the status to end.
		for (int i = 0; i < 100 && !service.getUpgradeStatus().isEnded(); i++) {
			Thread.sleep(100);
		}
		// The lock is released while setUpgradeStatus holds the service.
		synchronized (service) {
			// Reading inside the block makes this read wait until setUpgradeStatus returns, so the
			// caller sees the lock already free.
			return service.getUpgradeStatus();
		}
	}

	@Test
	public void uploadedPackageRunsAndReleasesTheLockForTheRestart() throws Exception {
		UpgradeMessageServiceImpl service = upload("#!/bin/sh\necho \"installing $2\"\n");
		service.startUpgrade();
		assertEquals(UpgradeStatus.SUCCESS, ended(service));
		// The reboot goes through only because the finished upgrade released the update lock.
		harness.rpc(new RebootServiceImpl()).reboot();
	}

	@Test
	public void failingPackageEndsInFailureAndASecondUpgradeIsRefusedMeanwhile() throws Exception {
		// The log folder must exist before the upgrade writes upgrade.log into it.
		ApplianceServlets.LOG_FOLDER.mkdirs();
		UpgradeMessageServiceImpl service = upload("#!/bin/sh\necho started\nsleep 1\nexit 4\n");
		service.startUpgrade();
		// 300 ms into the script's 1-second sleep, the first upgrade still holds the lock.
		Thread.sleep(300);
		try {
			service.startUpgrade();
			fail();
		} catch (XAdminException e) {
			assertEquals("An Update is already occuring.", e.getMessage());
		}
		assertEquals(UpgradeStatus.FAILURE, ended(service));
		assertTrue("the running upgrade keeps its log", FileUtils.readFileToString(new File(ApplianceServlets.LOG_FOLDER, "upgrade.log")).contains("started"));
	}

	@Test
	public void packageThatCannotStartEndsInFailure() throws Exception {
		// An interpreter path that does not exist stops the package from starting, and that must
		// still end in FAILURE.
		UpgradeMessageServiceImpl service = upload("#!/no/such/shell\n");
		service.startUpgrade();
		assertEquals(UpgradeStatus.FAILURE, ended(service));
	}

	@Test
	public void restartAndShutDownAreRefusedWhileTheLockIsHeld() throws Exception {
		RebootServiceImpl service = harness.rpc(new RebootServiceImpl());
		// With the lock free, this first shutdown goes through without error.
		service.shutdown();
		WebAdminVisit visit = service.getVisit();
		visit.checkAndAcquireUpdateLock("XAdmin - Update");
		try {
			service.reboot();
			fail();
		} catch (XAdminException e) {
			assertEquals("Unable to restart: a system upgrade is probably in progress.", e.getMessage());
		}
		try {
			service.shutdown();
			fail();
		} catch (XAdminException e) {
			assertEquals("Unable to shut down: a system upgrade is probably in progress.", e.getMessage());
		} finally {
			visit.releaseUpdateLock("XAdmin - Update");
		}
	}
}
