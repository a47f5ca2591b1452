/*
 * Holds one web-admin session's view of a machine that is administered over JMX. It reaches an
 * XAdminMBean proxy that is reconnected on demand, and a DAQManagementMBean proxy that is looked
 * up on every call; both are addressed through machineIP. The network, NTP and backup-schedule
 * beans are fetched lazily and cached, so the UI edits them in place, and the hashed admin
 * password is also held locally. hasPendingChanges and changesNeedReboot inspect these cached
 * edits, while applySettings sends them, commits them and drops the three config caches. Reset,
 * reboot and shutdown wrap the remote call in the update lock and release it only if it was
 * acquired.
 */
package com.briberia.xadmin.server;

import com.briberia.adapter.vroom.VroomException;
import com.briberia.adapter.vroom.data.BackupScheduleConfigBean;
import com.briberia.adapter.vroom.data.NTPConfigBean;
import com.briberia.adapter.vroom.data.NetworkConfigBean;
import com.briberia.adapter.vroom.server.mbeans.LocalXAdmin;
import com.briberia.adapter.vroom.server.mbeans.XAdminMBean;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.lang.ServiceException;
import com.briberia.commons.management.JmxConnectionManager;
import com.briberia.commons.management.MBeanUtils;
import com.briberia.monako.daq.spi.DAQManagementMBean;
import com.briberia.monako.resources.FrameModel;
import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapSlot;
import com.briberia.monako.update.manager.UpdateLockManager;
import com.briberia.xadmin.client.XAdminException;
import com.briberia.xadmin.client.model.FrameModelTransferObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebAdminVisit implements Serializable {
	
	private static final long serialVersionUID = 2447929667376643924L;
	
	private final static Log log = LogFactory.getLog(WebAdminVisit.class);
	  
	/**
	 * Null when the visit is built from an existing proxy; it is still passed as is to
	 * MBeanUtils.getURL on any reconnect or DAQ lookup.
	 */
	private final String machineIP; 

	/**
	 * Transient so the session can be serialized without the remote proxy; after deserialization
	 * it is null and getXAdminMBean fetches a new one on first use.
	 */
	private transient XAdminMBean xadminMBean;
	
	/**
	 * Index 0 holds the master configuration and index 1, when present, the slave one. Null means
	 * not yet fetched, or cleared after a successful apply.
	 */
	private NetworkConfigBean [] machineConfig;
	private NTPConfigBean ntpConfig;
	private BackupScheduleConfigBean backupSchedule;
	/**
	 * Hex MD5 digest built by setAdminPassword. hasPendingChanges compares it with the server
	 * value and applySettings sends it, but neither ever clears it.
	 */
	private String adminPassword;
	
	/**
	 * Cached by getVersion after the first successful lookup.
	 */
	private String softwareVersion = null;
	
	public WebAdminVisit(String machineIP) {
		this.machineIP = machineIP;
	}
	
	/**
	 * machineIP is null here, so a later reconnect or DAQ proxy lookup passes a null IP.
	 */
	public WebAdminVisit(XAdminMBean xadminMBean) {
		this.machineIP = null;
		this.xadminMBean = xadminMBean;
	}
	
	/**
	 * The cached proxy is returned after a poke; any exception from the poke marks it stale and a
	 * new one is fetched. A null proxy, as after deserialization or after a failed call cleared
	 * it, is fetched the same way.
	 */
	private XAdminMBean getXAdminMBean() throws XAdminException {
		if(xadminMBean != null) {
			try {
				xadminMBean.poke();
			} catch (Exception e) {
				//Stale proxy, reconnect
				xadminMBean = retrieveXAdminMBean();
			}	
		} else {
			xadminMBean = retrieveXAdminMBean();
		}
		return xadminMBean;
	}

	private XAdminMBean retrieveXAdminMBean() throws XAdminException {
		// The file check runs on every retrieval. When /tmp/nomaster exists, an in-process
		// LocalXAdmin is used instead of a JMX proxy.
		File nomaster = new File("/tmp/nomaster");
		if(nomaster.exists()) {
			return new LocalXAdmin();
		}
		try {
			// Any failure while building the proxy on port 8086 is wrapped in an XAdminException
			// with the cause kept.
			return JmxConnectionManager.getInstance()
					.getMBeanProxy(MBeanUtils.getURL(machineIP, "8086"), XAdminMBean.MBEAN_NAME,
							XAdminMBean.class, 1000);
		} catch (Exception e) {
			throw new XAdminException("Cannot get the XAdminMBean proxy.", e);
		}
	}
	
	/**
	 * The beans are fetched once and reused, so edits made on them build up until applySettings
	 * sends them and clears this cache.
	 */
	private NetworkConfigBean[] getMachineConfig() throws XAdminException {		
		if(machineConfig == null) {
			machineConfig = getXAdminMBean().getMachineConfig(true);
		}
		return machineConfig;
	}
	
	/**
	 * getMasterMachineConfig
	 * 
	 * @throws XAdminException
	 * 
	 */
	public NetworkConfigBean getMasterMachineConfig() throws XAdminException {
		// Relies on the server returning at least one entry; an empty array would throw
		// ArrayIndexOutOfBoundsException here.
		return getMachineConfig()[0];
	}
	
	/**
	 * hasSlaveEthernetConfig 
	 * 
	 * @return boolean
	 * @throws XAdminException 
	 */
	public boolean hasSlaveEthernetConfig() throws XAdminException {
		return (getMachineConfig().length > 1);
	}	
	
	/**
	 * getSlaveMachineConfig
	 * 
	 * @throws XAdminException
	 * 
	 */	
	public NetworkConfigBean getSlaveMachineConfig() throws XAdminException {
		if(!hasSlaveEthernetConfig()) { 
			throw new XAdminException("No slave Ethernet configuration."); 
		}
		// Index 1 is reached only after the length check above, so a single-entry config raises
		// XAdminException instead.
		return getMachineConfig()[1];
	}
	
	/**
	 * getNTPConfig
	 * @return
	 * @throws XAdminException
	 */
	public NTPConfigBean getNTPConfig() throws XAdminException {
		// Same lazy cache as the machine configuration; applySettings resets it to null.
		if(ntpConfig == null) {
			ntpConfig = getXAdminMBean().getNTPConfig();
		}
		return ntpConfig;
	}
	
	/**
	 * getBackupScheduleConfig
	 * @return
	 * @throws XAdminException
	 */
	public BackupScheduleConfigBean getBackupScheduleConfig() throws XAdminException {
		// Same lazy cache; applySettings resets it to null.
		if(backupSchedule == null) {
			backupSchedule = getXAdminMBean().getBackupScheduleConfig();
		}
		return backupSchedule;
	}

	/**
	 * Hex-encodes a 16-byte digest; returns null for any other length.
	 * @param binaryData
	 * @return
	 */
	private String encode(byte[] binaryData) {
		char[] hexadecimal = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	    int low;
	    int high;

	    // Any length other than 16 yields null, and setAdminPassword then stores that null.
	    if (binaryData.length != 16)
	        return null;

	    char[] buffer = new char[32];
	    // Each byte gives two characters, high nibble first. For byte 0xA5, high is 0xA and low is
	    // 0x5, giving "a5". The masks stop negative bytes from sign-extending into an out-of-range
	    // index.
	    for (int i=0; i<16; i++) {
	        low = binaryData[i] & 0x0f;
	        high = (binaryData[i] & 0xf0) >> 4;
	        buffer[i*2] = hexadecimal[high];
	        buffer[i*2 + 1] = hexadecimal[low];
	    }

	    return new String(buffer);

	}
	
	/**
	 * setAdminPassword
	 * @param password
	 */
	public void setAdminPassword(String password) {
		try 
		{
			// An MD5 digest is 16 bytes, so encode returns 32 characters. getBytes uses the
			// platform default charset, and a null password throws NullPointerException. If the
			// algorithm is missing, the stack trace is printed and the previous value is kept.
			MessageDigest enc = MessageDigest.getInstance("MD5");
			byte[] b = enc.digest(password.getBytes());
			String userMD5Password = encode(b);
			this.adminPassword = userMD5Password;
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * getMachineSnapshot
	 * 
	 * @param loadCards
	 * @return SnapEquipment
	 */
	public SnapEquipment getMachineSnapshot(boolean loadCards) {
		// Any failure, including a failed proxy lookup, is logged and turned into null, so callers
		// must check the result.
		try {
			return getDAQManagementMBean().snapEquipment(loadCards);
		} catch (Exception e) {
			log.error("Cannot get the DAQManagementMBean", e);
			return null;
		}
	}
	
	/**
	 * updateSnapSlot
	 * 
	 * @param snapSlot
	 * @return
	 */
	public SnapSlot updateSnapSlot(SnapSlot snapSlot) {
		try {
			// Same pattern as getMachineSnapshot: any failure is logged and null is returned.
			return getDAQManagementMBean().updateSnapSlot(snapSlot);
		} catch (Exception e) {
			log.error("Cannot get the DAQManagementMBean", e);
			return null;
		}
	}
	
	/**
	 * resetCard
	 * 
	 * @param hardSlotID
	 */
	public void resetCard(int hardSlotID) throws XAdminException {
		// Set only after the lock is really taken, so the finally block never releases a lock this
		// call did not hold.
		boolean lockAcquired = false;
		try {
			// Three paths are possible. On STB probe frames, slot id 10 reboots the whole unit and
			// any other id runs a per-slot script. On Rainbow frames, any id reboots the unit.
			// Otherwise, the DAQ reset runs under the update lock, and only this path takes the
			// lock.
			if (isSTBProbe()) {
				if (hardSlotID == 10) { //10 means complete frame reset.
					Process process = Runtime.getRuntime().exec("/sbin/reboot -f");
					// waitFor blocks until the command exits; a nonzero exit code is only logged
					// and not raised.
					process.waitFor();
					int err = process.exitValue();
					if(err != 0) log.fatal("/sbin/reboot -f returned an error: " + err + ". In simulation mode, this is normal");
				}
				else {
					// hardSlotID is appended to the command string as the script's argument.
					Process process = Runtime.getRuntime().exec("/usr/local/k3/bin/rebootMG.sh " + hardSlotID);
					process.waitFor();
					int err = process.exitValue();
					if(err != 0) log.fatal("/usr/local/k3/bin/rebootMG.sh " + hardSlotID + " returned an error: " + err + ". In simulation mode, this is normal");
				}
			}
			else if (isRainbow()) {
				Process process = Runtime.getRuntime().exec("/sbin/reboot -f");
				process.waitFor();
				int err = process.exitValue();
				if(err != 0) log.fatal("/sbin/reboot -f returned an error: " + err + ". In simulation mode, this is normal");
			}
			else {
				getXAdminMBean().checkAndAcquireUpdateLock("XAdmin - resetCard " + hardSlotID);
				lockAcquired = true;
				getDAQManagementMBean().resetCard(hardSlotID);
			}
		} 
		catch (UpdateLockManager.LockNotAvailable ex) {
			//This lock will not be activated if nothing is running such as a live upgrade
			throw new XAdminException("there is a Live Update running.");
		}
		catch(IOException e) {
			// An IOException here comes from exec; it is logged and wrapped.
			log.fatal("/sbin/reboot -f returned an error.", e);
			throw new XAdminException(e);
		}
		catch(java.lang.InterruptedException e) {
			log.fatal("/sbin/reboot -f returned an error.", e);
			// The interrupt flag is restored before wrapping, so callers up the stack can still
			// see the interruption.
			Thread.currentThread().interrupt();
			throw new XAdminException(e);
		}
		catch (Exception e) {
			log.error("Cannot get the DAQManagementMBean", e);
			throw new XAdminException(e);
		} finally 
		{
			//The lock must now be released only in that case
			//when the DAQManager was the one that acquired it
			if (lockAcquired)
			{
				// getXAdminMBean may reconnect here. Any exception thrown in this finally block
				// replaces the one from the try.
				getXAdminMBean().releaseUpdateLock("XAdmin - resetCard " + hardSlotID);
			}
		}
	}
	
	private DAQManagementMBean getDAQManagementMBean() throws ServiceException {
		// A new lookup on port 8084 for each call; unlike the XAdmin proxy, it is neither cached
		// nor poked here.
		return JmxConnectionManager.getInstance()
		.getMBeanProxy(MBeanUtils.getURL(machineIP, "8084"), DAQManagementMBean.MBEAN_NAME,
				DAQManagementMBean.class, 1000);
	}
	
	/**
	 * getCurrentTime
	 * 
	 * @return
	 * @throws XAdminException
	 */
	public Calendar getCurrentTime() throws XAdminException {
		return getXAdminMBean().getCurrentDate();
	}
	
	/**
	 * setCurrentTime
	 * @param date
	 * @throws XAdminException
	 */
	public void setCurrentTime(Calendar date) throws XAdminException {
		try {
			// The VroomException is logged and rethrown as XAdminException; the proxy is kept.
			getXAdminMBean().setCurrentDate(date);
		} catch (VroomException e) {
			log.error("Cannot set current time/date", e);
			throw new XAdminException(e);
		}
	}

	/**
	 * getCurrentLocale
	 * 
	 * @return
	 * @throws XAdminException
	 */
	public String getCurrentLocale() throws XAdminException {
		return getXAdminMBean().getCurrentLocale();
	}

	/**
	 * setCurrentLocale
	 * @param localeDisplayName
	 * @throws XAdminException
	 */
	public void setCurrentLocale(String localeDisplayName) throws XAdminException {
		try {
			getXAdminMBean().setCurrentLocale(localeDisplayName);
		} catch (VroomException e) {
			log.error("Cannot set current Locale to '" + localeDisplayName + "'", e);
			throw new XAdminException(e);
		}
	}
	
	/**
	 * getTimeZones
	 * @return
	 * @throws XAdminException
	 */
	public String[] getTimeZones() throws XAdminException {
		return getXAdminMBean().listAvailableTimeZoneIDs();
	}
	
	/**
	 * getLocales
	 * 
	 * @return
	 * @throws XAdminException
	 */
	public String[] getLocales() throws XAdminException {
		return getXAdminMBean().listAvailableLocales();
	}

	/**
	 * isTimeConfigurable
	 * @return
	 * @throws XAdminException
	 */
	public boolean isTimeConfigurable() throws XAdminException {
		return getXAdminMBean().isTimeConfigurable();
	}
	
	/**
	 * isMachineConfigChanged
	 * 
	 * @return
	 */
	private boolean isMachineConfigChanged() {
		// Only beans already fetched are inspected; a null cache counts as unchanged.
		for(int x = 0; machineConfig != null && x < machineConfig.length; x++) 
			if(machineConfig[x].isChanged()) return true;
		return false;
	}
	
	/**
	 * hasPendingChanges
	 * @return
	 */
	public boolean hasPendingChanges() {
		try {
			// The conditions short-circuit. The remote date check runs first, then the local
			// caches. The password is compared with the server's stored value only when one was
			// set here. An XAdminException drops the proxy to force a reconnect and yields false.
			if(getXAdminMBean().hasPendingDateChange() || isMachineConfigChanged() || (ntpConfig != null && ntpConfig.isChanged()) 
					|| (backupSchedule != null && backupSchedule.isChanged())
					|| (adminPassword != null && !getXAdminMBean().getAdminPassword().equals(adminPassword))) {
				return true;
			}
		} catch (XAdminException e) {
			log.error("Cannot check for pending changes", e);
			xadminMBean = null;
		}
		return false;
	}
	
	/**
	 * changesNeedReboot
	 * @return
	 */
	public boolean changesNeedReboot() {
		// Starts as true so that a failed remote check reports a reboot as needed. Backup-schedule
		// and password changes do not count toward a reboot.
		boolean dateChangePending = true;
		try {
			dateChangePending = getXAdminMBean().hasPendingDateChange();
		} catch (XAdminException e) {
			log.error("Cannot check if change need reboot", e);
			xadminMBean = null;
		}
		return (dateChangePending || isMachineConfigChanged() || (ntpConfig != null && ntpConfig.isChanged()));
	}
	
	/**
	 * applySettings
	 * @param force 
	 * @throws XAdminException
	 */
	public void applySettings(boolean force) throws XAdminException {
		// Each cached bean is sent first, then apply(force) commits them. The caches are cleared
		// only after apply succeeds, so a failure keeps the edits for a retry; the hashed password
		// stays set either way.
		try {
			if(machineConfig != null) {
				getXAdminMBean().setMachineConfig(machineConfig);
			}
			if(ntpConfig != null) {
				getXAdminMBean().setNTPConfig(ntpConfig);
			}
			if(backupSchedule != null) {
				getXAdminMBean().setBackupScheduleConfig(backupSchedule);
			}
			if(adminPassword != null) {
				getXAdminMBean().setAdminPassword(adminPassword);
			}
			getXAdminMBean().apply(force);
			machineConfig = null;
			ntpConfig = null;
			backupSchedule = null;
		} catch (VroomException e) {
			log.error("Cannot apply settings", e);
			// A VroomException keeps its error code and leaves the proxy in place. Any other
			// exception drops the proxy so that the next call reconnects.
			throw new XAdminException(e, e.getErrorCode());
		} catch (Exception e) {
			log.error("Cannot apply settings", e);
			xadminMBean = null; // Force reconnect
			throw new XAdminException(e);
		}
	}
	
	/**
	 * getVersion
	 * @return
	 */
	public String getVersion() {
		// The prefix is chosen by frame type and the result is cached after the first success. On
		// failure, an empty string is returned and nothing is cached, so the next call tries
		// again.
		if(softwareVersion == null) {
			try {
				softwareVersion = getXAdminMBean().getSoftwareVersion();
				if (isSTBProbe()) {
					softwareVersion = "EdgeVision Admin - " + softwareVersion;
				} else {
					softwareVersion  = "XAdmin - " + softwareVersion;
				}
			} catch (XAdminException e) {
				//Ignored.
				return "";
			}
		}
		return softwareVersion;
	}

	public boolean isSTBProbe() 
	{
		// Decided from the local NativeInfo frame model id, not through the remote proxy.
		return NativeInfo.isSTBProbe(NativeInfo.getFrameModelId());
	}
	
	public boolean isRainbow() 
	{
		return NativeInfo.isRainbow(NativeInfo.getFrameModelId());
	}
	
    public FrameModelTransferObject getFrameModel() 
    {
        String frameModelId = NativeInfo.getFrameModelId();
        // An unknown id falls back to a transfer object whose first flag is true and the other
        // three false.
        FrameModel frameModel = FrameModel.getModel(frameModelId);
        log.info("getFrameModel - Found a: " + frameModel);
        if(frameModel == null)
        {
        	//not found. default to kaleido
        	log.error("getFrameModel - couldn't retrieve the frame model for id: '" + frameModelId + "'.");
        	return new FrameModelTransferObject(true, false, false, false);
        }
        else
        {
            // The flags are passed in the order kaleido, rainbow, stbp, AXO2, matching the
            // fallback above.
            return new FrameModelTransferObject(frameModel.isKaleido(), 
            		frameModel.isRainbow(), frameModel.isStbp(), frameModel.isAXO2());
        }
    }	
	
	public void rebootFrame() throws XAdminException 
	{
		// Same lock pattern as resetCard. A lock or Vroom failure becomes an XAdminException with
		// a message; other runtime exceptions pass through after the finally block runs.
		boolean lockAcquired = false;
		try
		{
			getXAdminMBean().checkAndAcquireUpdateLock("XAdmin - rebootFrame");
			lockAcquired = true;
			getXAdminMBean().rebootFrame();			
		}
		catch (UpdateLockManager.LockNotAvailable e) 
		{
            throw new XAdminException(
	                "Unable to restart: a system upgrade is probably in progress.",
	                e);
        } 
		catch (VroomException e) 
        {
            throw new XAdminException(
                    "A problem occurred while restarting the unit.",
                    e);
        }
        finally
        {
            if (lockAcquired)
            {
                getXAdminMBean().releaseUpdateLock("XAdmin - rebootFrame");
            }
        }
	}

	public void shutdownFrame() throws XAdminException 
	{
		// Mirrors rebootFrame: it uses its own lock name and releases the lock only if it was
		// acquired.
		boolean lockAcquired = false;
		try
		{
			getXAdminMBean().checkAndAcquireUpdateLock("XAdmin - shutdownFrame");
			lockAcquired = true;
			getXAdminMBean().shutdownFrame();			
		}
		catch (UpdateLockManager.LockNotAvailable e) 
		{
            throw new XAdminException(
                    "Unable to shut down: a system upgrade is probably in progress.",
                    e);
        } 
		catch (VroomException e) 
        {
            throw new XAdminException("A problem occurred while shutting down the unit.", e);
        }
        finally
        {
            if (lockAcquired)
            {
                getXAdminMBean().releaseUpdateLock("XAdmin - shutdownFrame");
            }
        }
	}
	
	/**
	 * @param processName
	 * @throws UpdateLockManager.LockNotAvailable
	 * @throws XAdminException
	 */
	public void checkAndAcquireUpdateLock(String processName) throws UpdateLockManager.LockNotAvailable, XAdminException 
	{
		// Lets callers bracket their own work with the lock; the internal callers pair each
		// acquire with a release under the same processName.
		getXAdminMBean().checkAndAcquireUpdateLock(processName);
	}

	/**
	 * @param processName
	 * @throws XAdminException
	 */
	public void releaseUpdateLock(String processName) throws XAdminException
	{
		getXAdminMBean().releaseUpdateLock(processName);
	}
	
	public void toggleExpansion(boolean useExpansion) throws XAdminException {
		XAdminMBean xadmin = getXAdminMBean();
		// Reads a fresh config from the server, bypassing the cache, and changes only the first
		// entry. It sends back a one-element array, so any slave entry is left out of what is
		// sent.
		NetworkConfigBean config = xadmin.getMachineConfig(true)[0];
		if(useExpansion) {
			config.setFrameModelId("3");
		} else {
			config.setFrameModelId("2");
		}
		try {
			xadmin.setMachineConfig(new NetworkConfigBean[] { config });
			// The cache is dropped so that the next read reflects the new frame model id.
			machineConfig = null;
		} catch (VroomException e) {
			log.error("Cannot toggle expansion on the system.", e);
			throw new XAdminException(e);
		}
	}
}
