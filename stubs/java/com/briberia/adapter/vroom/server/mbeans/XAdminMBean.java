/*
 * Stand-in for the maker's XAdminMBean, written from its callers: the appliance's administration
 * MBean (network, time and password settings, apply, the update lock, restart and snapshots).
 */
package com.briberia.adapter.vroom.server.mbeans;

import com.briberia.adapter.vroom.VroomException;
import com.briberia.adapter.vroom.data.BackupScheduleConfigBean;
import com.briberia.adapter.vroom.data.NTPConfigBean;
import com.briberia.adapter.vroom.data.NetworkConfigBean;
import com.briberia.adapter.vroom.util.snapshot.SystemSnapshotConfig;
import com.briberia.monako.update.manager.UpdateLockManager;

import java.net.URL;
import java.util.Calendar;

public interface XAdminMBean {

	String MBEAN_NAME = "com.briberia.vroom:type=XAdmin";

	void poke();

	String getSoftwareVersion();

	NetworkConfigBean[] getMachineConfig(boolean master);

	void setMachineConfig(NetworkConfigBean[] config) throws VroomException;

	NTPConfigBean getNTPConfig();

	void setNTPConfig(NTPConfigBean config) throws VroomException;

	BackupScheduleConfigBean getBackupScheduleConfig();

	void setBackupScheduleConfig(BackupScheduleConfigBean config) throws VroomException;

	String getAdminPassword();

	void setAdminPassword(String md5Password) throws VroomException;

	/** Applies the pending settings; without force, code 2 means some cluster peers did not answer. */
	void apply(boolean force) throws VroomException;

	Calendar getCurrentDate();

	void setCurrentDate(Calendar date) throws VroomException;

	boolean hasPendingDateChange();

	String getCurrentLocale();

	void setCurrentLocale(String locale) throws VroomException;

	String[] listAvailableLocales();

	String[] listAvailableTimeZoneIDs();

	boolean isTimeConfigurable();

	void checkAndAcquireUpdateLock(String processName) throws UpdateLockManager.LockNotAvailable;

	void releaseUpdateLock(String processName);

	void rebootFrame() throws VroomException;

	void shutdownFrame() throws VroomException;

	SystemSnapshotConfig getSystemSnapshotConfig();

	URL getDatabaseSnapshoot();
}
