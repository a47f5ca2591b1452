/*
 * Serves snapshot requests over HTTP. A missing, blank or "all" part streams a zip archive
 * gathered from many remote sources, and "physicalLayout" writes only the layout text. The zip
 * path first adds the physical layout and the database snapshot. It then asks the executive MBean
 * on the vroom port for every card address, and for each card collects VM health, dmesg, system
 * properties, per-head reports and screen captures, the configured items, and shared memory
 * buffers. Each source sits in its own try block, so a failure is written to a snapshot.log entry
 * and the remaining sources still run. The snapshot configuration is fetched once from the XAdmin
 * MBean and cached in a field that every request shares.
 */
package com.briberia.xadmin.server;

import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapter.vroom.server.mbeans.XAdminMBean;
import com.briberia.adapter.vroom.util.snapshot.SnapshotConfigurationItem;
import com.briberia.adapter.vroom.util.snapshot.SnapshotHeadPortItem;
import com.briberia.adapter.vroom.util.snapshot.SnapshotItem;
import com.briberia.adapter.vroom.util.snapshot.SystemSnapshotConfig;
import com.briberia.commons.copy.ZipUtil;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.commons.lang.ServiceException;
import com.briberia.commons.management.JmxConnectionManager;
import com.briberia.commons.management.MBeanUtils;
import com.briberia.commons.process.ProcessUtil;
import com.briberia.executive.ExecutiveManagementMBean;
import com.briberia.monako.daq.spi.DAQManagementMBean;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles system snapshot requests, returning either a complete snapshot as a
 * zip archive or the physical layout as text.
 */
public class SystemSnapshotService extends HttpServlet {

    private static final long serialVersionUID = -4840362215303581397L;
    
    private static final Log log = LogFactory.getLog(SystemSnapshotService.class);
    
    /**
     * Filled by the first successful getSystemSnapshotConfig call and shared by all requests to
     * this servlet instance; a failed fetch leaves it null, so the next request tries again.
     */
    private SystemSnapshotConfig systemSnapshotConfig;


    /**
     * Returns page requested through the parameter 'part' embeded in the url.
     * 
     * Currently, only the parameter 'all' and 'physicalLayout' are valid
     * values.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

        //Getting the page part requested
        String part = request.getParameter("part");
        
        // The match is case-insensitive. Any value other than these or physicalLayout fits neither
        // branch, so the response gets no body and no error status.
        if (part == null || part.trim().length() == 0 || part.equalsIgnoreCase("all")) {  //If requesting all or none
            
            getSnapshot(request, response);
            
        } else {
            
            if (part.equalsIgnoreCase("physicalLayout")) {
                
                try {
                    
                    SystemSnapshotConfig snapConfig = getSystemSnapshotConfig();
                    // Only the first configured head port is used for the layout; with no head
                    // ports, nothing is written and the body stays empty.
                    List headPortList = snapConfig.getHeadPortItems();
                    
                    if (headPortList.size() != 0) {
    
                        String physicalLayout = getPhysicalLayout(getMachineIP(request), ((SnapshotHeadPortItem)headPortList.get(0)).getPort());
                        // The text is encoded with the request's character encoding; commons-io
                        // falls back to the platform default when that encoding is null.
                        IOUtils.write(physicalLayout, response.getOutputStream(), request.getCharacterEncoding());
                    }
                    
                } catch (Exception e) {
                    
                    log.error("Could not get physicalLayout", e);
                    // Any failure in the layout path, including a failure to load the
                    // configuration, becomes a 500 status carrying the exception message.
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                }
            }
        }
    }

    /*
     * The 'ip' parameter may name only an address of this machine; any other is not reached.
     */
    private String getMachineIP(HttpServletRequest request) throws IOException {
        String ip = request.getParameter("ip");
        
        if (ip == null || ip.trim().length() == 0 || NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) == null) {
            return request.getLocalAddr();
        } else { 
            return ip;
        }
    }


    /*
     * Creates a complete system snapshot and write it to the response
     * output stream
     */
    protected void getSnapshot(HttpServletRequest request, HttpServletResponse response) throws IOException {
        
        //Getting the 'ip' parameter if there is any
        String machineIP = getMachineIP(request);
        
        // A configuration failure throws here, before any response header is set.
        SystemSnapshotConfig snapConfig = getSystemSnapshotConfig(); 

        //Getting the heads number per output card
        SnapshotConfigurationItem configItem = snapConfig.getConfigurationItem("headsPerCard");
        int nbHeadPerOutputCard;
        if (configItem == null) {
            
            // With no headsPerCard item, each card is assumed to carry two heads.
            nbHeadPerOutputCard = 2; //The default		      
            
        } else {
            
            // A non-numeric value throws NumberFormatException, which ends the request before the
            // zip is started.
            nbHeadPerOutputCard = Integer.parseInt(configItem.getValue());
        }

        //Getting the head ports
        List headPortList = snapConfig.getHeadPortItems();
        
        // The array keeps the configured order; index x becomes head number x in addCardSnapshot
        // and selects that head's JMX port.
        String[] headPorts = new String[headPortList.size()];
        for (int x = 0; x < headPortList.size(); x++) {
            
            headPorts[x] = ((SnapshotHeadPortItem)headPortList.get(x)).getPort();
        }
        
        //Getting the vroom port
        configItem = snapConfig.getConfigurationItem("vroomPort");
        String vroomPort;
        if (configItem == null) {
            
            // With no vroomPort item, port 8086 is used both to name the system and to reach each
            // card's executive MBean.
            vroomPort = "8086"; //The default
            
        } else {
            
            vroomPort = configItem.getValue();
        }

        //Creating a list of the items to snap
        List itemsToSnap = new Vector();
        List snapshotItems = snapConfig.getSnapshotItems();
        Iterator it = snapshotItems.iterator();
        while (it.hasNext()) {
            SnapshotItem snapshotItem = (SnapshotItem) it.next();
            ItemToSnap item = new ItemToSnap();
            
            item.setType(snapshotItem.getType());
            item.setPath(snapshotItem.getPath());
            item.setDirectory(snapshotItem.isDirectory());
            item.setName(snapshotItem.getName());
            item.setCmd(snapshotItem.getCommand());
            item.setOrder(snapshotItem.getOrder());
            item.setTimeout(snapshotItem.getTimeout());
            
            itemsToSnap.add(item);
        }
        
        //Generating the date string
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMddyyyy_kkmmss");
        
        //Generating the snapshot zip file name with XADMs date
        String zipname = getSystemName(machineIP, vroomPort) + "_System_Snapshot_" + dateFormat.format(java.util.Calendar.getInstance().getTime()) + ".zip";
        
        //Forcing the browser to ask to download the file
        response.setContentType("application/x-zip");
        // These headers have to be set before the output stream is first written, because headers
        // are committed once the body starts.
        response.setHeader("Expires", "0");
        response.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
        response.setHeader("Pragma", "public");
        // The attachment name starts with the system name, or with nothing when getSystemName
        // fails. It goes on with "_System_Snapshot_", then a timestamp in the form month
        // abbreviation, day, four-digit year, underscore, hour 1–24, minutes and seconds, and ends
        // in ".zip".
        response.setHeader("Content-Disposition", "attachment; filename=\"" + zipname + "\"");

        //Creating the zip file inside the browser response
        ZipOutputStream out = null;
        
        try {
            
            // Once the first entry is written, the status and headers are committed, so later
            // failures can only be reported inside snapshot.log.
            out = new ZipOutputStream(response.getOutputStream());
            
            // This writer is to capture custom debug info according to the snapshot
            // generation process.  This final log will be stored in the ZIP archive.
            StringWriter snapshotLog = new StringWriter();
            
            // This buffer gathers every error trace from the steps below and becomes the archive's
            // final entry.
            snapshotLog.append("Snapshot started at " + java.util.Calendar.getInstance().getTime() + "\n");
            
            //Add physical layout for master only.
            try {
                // With no head ports configured, headPorts[0] throws
                // ArrayIndexOutOfBoundsException; it is caught below and logged like any other
                // layout failure.
                addPhysicalConfig(machineIP, headPorts[0], out);
            } catch (Exception e) {
                String error = "Error creating hardware shared memory snapshot";
                snapshotLog.append(error + "\n");
                e.printStackTrace(new PrintWriter(snapshotLog, true));
                log.error(error, e);
            }

            //Add database snapshot for master only.
            try {
                // A database snapshot failure is logged and does not stop the card collection.
                addDatabaseSnapshot(machineIP, out);
            } catch (Exception e) {
                String error = "Error creating database snapshot";
                snapshotLog.append(error + "\n");
                e.printStackTrace(new PrintWriter(snapshotLog, true));
                log.error(error, e);
            }

            //Using master local address to locate vroom on master
            JMXServiceURL JMX_SERVER_URL = MBeanUtils.getURL(machineIP, vroomPort);
            JMXConnector jmxc = null;
            
            try {
                
                // This connection is used only to read the card addresses and the master slot. It
                // stays open while every card is processed and is closed in the finally block.
                jmxc = JMXConnectorFactory.connect(JMX_SERVER_URL);
                
                MBeanServerConnection server = jmxc.getMBeanServerConnection();
                
                //Getting executive management MBean reference.
                ExecutiveManagementMBean executiveManagement = MBeanUtils.getMBeanProxy(server, ExecutiveManagementMBean.MBEAN_NAME, ExecutiveManagementMBean.class);
                
                //Getting the cards ip addresses
                InetAddress[] addresses = executiveManagement.getInetAddresses();
                
                //Getting master slot id.
                int masterSlot = executiveManagement.getOurSlot();
    
                // Each card is handled on its own, so an unreachable card adds only a log entry
                // and the loop goes on to the next address.
                for (InetAddress address : addresses) {
                    // in case of error with one of ip we still continue with the other one.
                    try{
                      addCardSnapshot(snapshotLog, masterSlot, address, itemsToSnap, vroomPort, nbHeadPerOutputCard, headPorts, out);
                    } catch(Exception e) {
                        String error = "Error creating card config snapshot";
                        snapshotLog.append(error + "\n");
                        e.printStackTrace(new PrintWriter(snapshotLog, true));
                        log.error(error, e);
                    }
                }
                
            } catch (Exception e) {
                // If the connection or either MBean call fails, no card folders are added, but
                // snapshot.log is still written below.
                String error = "Error getting cards ip addresses";
                snapshotLog.append(error + "\n");
                e.printStackTrace(new PrintWriter(snapshotLog, true));
                log.error(error, e);
            } finally {
                if (jmxc != null) {
                     // A failure to close is ignored so that it cannot hide the snapshot already
                     // written.
                     try { jmxc.close(); } catch (IOException e) {}
                }
            }

            try {
                
                snapshotLog.append("Snapshot ended at " + java.util.Calendar.getInstance().getTime() + "\n");
                // Written last so it records every earlier error and the end time. It is placed at
                // the archive root.
                ZipUtil.addToZip(snapshotLog.toString(), "snapshot.log", out);
                
            } catch (Exception e) {
                log.fatal("Error writting snapshot log", e);
            }
            
        } finally {
            
            // finish() writes the zip central directory; without it, the downloaded archive cannot
            // be read. close() also closes the response stream.
            if (out != null) {

                try {
                    out.flush();
                    out.finish();
                    out.close();
                } catch (Exception e) {
                    log.error("Error creating machine snapshot" , e);
                }
            }
        }
    }


    /**
     * @return The SystemSnapshotConfig object obtained from the XAdmin MBean
     * and cached after the first call.
     * 
     * @throws IOException if the configuration could not be obtained
     */
    private SystemSnapshotConfig getSystemSnapshotConfig() throws IOException {

        // The cached value is returned on every call after the first success.
        if (systemSnapshotConfig != null)
            return systemSnapshotConfig;

        try {
            // getXAdminMBean locates XAdmin through the MACHINE_IP servlet init parameter on port
            // 8086.
            systemSnapshotConfig = getXAdminMBean().getSystemSnapshotConfig();
            
            return systemSnapshotConfig;
            
        } catch (Exception e) {
            
            // Any failure is rethrown as IOException, and the field stays null, so the next call
            // fetches again.
            throw new IOException("Error while parsing the SystemSnapshotConfig.xml file.\n" + e.getCause());
        }
    }

    /*
     * Adds shared memory snapshot that is specific to hardware. This method
     * determines the hardware from the frame type reported by the DAQ
     * management MBean.
     */
    public void addHardwareSharedMemorySnapshot(String name, InetAddress address, String[] headPorts, ZipOutputStream out)
        throws Exception {

        SystemSnapshotConfig snapConfig = getSystemSnapshotConfig();
        // memorySnapshotAmount sets how many buffer snapshots to take; without it the count is
        // three.
        SnapshotConfigurationItem configItem = snapConfig.getConfigurationItem("memorySnapshotAmount");
        int NB_SNAP;
        if (configItem != null) {
            
            NB_SNAP = Integer.parseInt(configItem.getValue());
            
        } else {

            NB_SNAP = 3;
        }

        // Base path for the dumps. The command path writes this exact file, while the MBean path
        // writes numbered files such as /tmp/membuffer.0.
        String snapFile = "/tmp/membuffer";

        try {
            
            // The DAQ MBean is found through the MACHINE_IP init parameter on port 8084, whatever
            // card is being processed.
            DAQManagementMBean daqManagement = getDAQManagementMBean();

            // The frame type chooses the capture method: for frames that are neither STB probe nor
            // Rainbow, an external command writes one file; for the other two, the MBean writes
            // numbered files.
            if (!NativeInfo.isSTBProbe(daqManagement.getFrameType()) && !NativeInfo.isRainbow(daqManagement.getFrameType())) {

                String command = "kxoutil -n " + NB_SNAP + " -g " + snapFile;
    
                try {
                    
                    // A non-zero exit status or an interruption becomes an IOException, which the
                    // caller logs under the card's address.
                    int ret = ProcessUtil.loadProcess(command, command);
                    if (ret != 0) {
                        throw new IOException("Error: '" + command + "' returned " + ret);
                    }
                    
                } catch (InterruptedException e) {
                    
                    throw new IOException("Could not get shared memory snapshot: " + e.getMessage());
                }
    
                // The single dump file becomes one entry named SharedMemorySnapshot inside the
                // card's folder.
                ZipUtil.addToZip(new File(snapFile), name + "/SharedMemorySnapshot", out);

            } else {
                
                // add sharedBuffer dump for STB probe and Rainbow frames
                daqManagement.snapByteBuffer(snapFile, NB_SNAP);

                // add to zip
                for(int i = 0; i < NB_SNAP; i++) {
                    
                    // The numbered files map to 1-based entry names; for example, with NB_SNAP=3,
                    // membuffer.0, .1 and .2 become snap1, snap2 and snap3.
                    ZipUtil.addToZip(new File(snapFile + "." + i), name + "/SharedMemorySnapshot/snap" + (i + 1), out);
                }
            }
            
        } finally {
            
            // Both file forms are deleted whichever branch ran. File.delete returns false for a
            // missing file without throwing, so removing files that were never made is harmless.
            new File(snapFile).delete();
            for (int i = 0; i < NB_SNAP; i++) {
                new File(snapFile + "." + i).delete();
            }
        }
    }



    /**
     * Obtains the physical layout description from the DAQ management MBean
     * reachable at the given address and port.
     */
    private String getPhysicalLayout(String machineIP, String headPort) throws Exception {
        
        // Each call opens a new JMX connection to the given host and head port and closes it in
        // the finally block, even when the MBean call throws.
        JMXServiceURL JMX_SERVER_URL = MBeanUtils.getURL(machineIP, headPort);
        JMXConnector jmxc = null;
        
        try {
        
            jmxc = JMXConnectorFactory.connect(JMX_SERVER_URL);
            
            MBeanServerConnection server = jmxc.getMBeanServerConnection();
     
            //Getting DAQ management MBean reference.
           DAQManagementMBean daqManagement = MBeanUtils.getMBeanProxy(server, DAQManagementMBean.MBEAN_NAME, DAQManagementMBean.class);
           
           return daqManagement.snapEquipmentString();
           
        } finally {
            
            if (jmxc != null) {
                try { jmxc.close(); } catch (IOException e) {}
            }
        }
    }

    /**
     * Add physical layout to the zip stream
     */
    public void addPhysicalConfig(String machineIP, String headPort, ZipOutputStream out) throws Exception {

        // The layout text is stored as PhysicalLayout.txt at the archive root. Failures propagate
        // to getSnapshot, which logs them.
        ZipUtil.addToZip(getPhysicalLayout(machineIP, headPort), "PhysicalLayout.txt", out);
    }

    // get the URL from XAdmin and copy the file to the zip.
    public void addDatabaseSnapshot(String machineIP, ZipOutputStream out) throws Exception {

      // XAdmin is looked up at the loopback address on port 8086.
      XAdminMBean xadminMBean = JmxConnectionManager.getInstance()
          .getMBeanProxy(MBeanUtils.getURL("127.0.0.1", "8086"), XAdminMBean.MBEAN_NAME, XAdminMBean.class, 1000);

      // XAdmin supplies a URL to the database snapshot; its content is streamed unchanged into
      // DatabaseSnapshot.zip at the archive root.
      URL url = xadminMBean.getDatabaseSnapshoot();
      URLConnection con = url.openConnection();
      ZipUtil.addToZip(con.getInputStream(), "DatabaseSnapshot.zip", out);
    }


    /*
     * Try to get the system name from the executive management MBean
     */
    public String getSystemName(String machineIP, String  vroomPort) {
        
        // Opens its own connection to the executive MBean on the given vroom port.
        JMXServiceURL JMX_SERVER_URL = MBeanUtils.getURL(machineIP, vroomPort);
        JMXConnector jmxc = null;
        
        try {
            
            jmxc = JMXConnectorFactory.connect(JMX_SERVER_URL);

            MBeanServerConnection server = jmxc.getMBeanServerConnection();
     
            //Getting executive management MBean reference.
            ExecutiveManagementMBean executiveManagement = MBeanUtils.getMBeanProxy(server, ExecutiveManagementMBean.MBEAN_NAME, ExecutiveManagementMBean.class);
            
            //Getting current system name
            return executiveManagement.getSystemName();
            
        } catch (Exception e) {
            
            // Any failure gives an empty name, so the zip file name can still be built.
            return "";
            
        } finally {
            
            if (jmxc != null) {
                try { jmxc.close(); } catch (IOException e) {}
            }
        }
    }



    /**
     * Collects one card's data into a folder named after the card's host name. It adds the vroom
     * health report, dmesg, system properties and per-head data first, then the sorted configured
     * items, then shared memory. A failure to connect or to reach the executive MBean propagates
     * out of the first try, which skips the items and shared memory for this card; getSnapshot
     * logs it.
     */
    public void addCardSnapshot(StringWriter snapshotLog, int masterSlot, InetAddress address, List<ItemToSnap> snapshotItems, String vroomPort, int nbHeadPerOutputCard, String[] headPorts, ZipOutputStream out) throws Exception {
        
        // getHostName may do a reverse lookup; when that fails, the textual address becomes the
        // folder name.
        String name = address.getHostName();
        
        JMXConnector jmxc = null;
        try {

            //Using card local address to locate vroom on the card
            JMXServiceURL VROOM_JMX_SERVER_URL = MBeanUtils.getURL(address.getHostAddress(), vroomPort);
            jmxc = JMXConnectorFactory.connect(VROOM_JMX_SERVER_URL);
            
            MBeanServerConnection server = jmxc.getMBeanServerConnection();
    
            //Getting executive management MBean reference.
            ExecutiveManagementMBean executiveManagement = MBeanUtils.getMBeanProxy(server, ExecutiveManagementMBean.MBEAN_NAME, ExecutiveManagementMBean.class);
            // The card whose slot equals the master slot gets " (master)" added to its folder
            // name, and every entry for that card uses the new name.
            if(executiveManagement.getOurSlot() == masterSlot) {
                name += " (master)";
            }
    
            // get VM healthd report from system
            addVMHealthReport(snapshotLog, name + "/vroom/VMHealthReport.txt", address, vroomPort, out);
    
            //Getting system dmesg
            try {
                String dmesg = executiveManagement.getDMesgReport();
                
                // Write the dmesg report to the zip stream
                ZipUtil.addToZip(dmesg, name + "/dmesg", out);
                
            } catch (Exception e) {
                // A dmesg failure is logged with the card address, and the rest of the card's data
                // is still collected.
                String error = "Cannot get dmesg report (ip " + address.getHostAddress() + ")";
                snapshotLog.append(error + "\n");
                e.printStackTrace(new PrintWriter(snapshotLog, true));
                log.error(error, e);
            }
            
            //Getting system properties
            try {
                
                String sysProps = executiveManagement.getSystemPropertiesReport();
                
                //Writing the system properties report to the zip stream
                ZipUtil.addToZip(sysProps, name + "/vroom/system.properties", out);
                
            } catch (Exception e) {
                // As with dmesg, this failure is logged and does not stop the card.
                String error = "Cannot get system property report (ip " + address.getHostAddress() + ")";
                snapshotLog.append(error + "\n");
                e.printStackTrace(new PrintWriter(snapshotLog, true));
                log.error(error, e);
            }
            
            // The slot is read again here only to label head errors in addHeadSnapshot.
            int slot = executiveManagement.getOurSlot();
            
            //Processing each head
            for (int x = 0; x < nbHeadPerOutputCard && x < headPorts.length; x++) {
                
                // The loop is bounded by both the head count and the configured ports. For
                // example, two heads per card with three ports covers heads 0 and 1, while one
                // port covers only head 0.
                addHeadSnapshot(snapshotLog, name, address, slot, x, headPorts[x], out);
            }
        } finally {
            
            if (jmxc != null) {
                try { jmxc.close(); } catch (IOException e) {}
            }
        }

        //Sort items to snap
        Collections.sort(snapshotItems, new SnapshotItemComparator());

        //Processing items to snap
        Iterator it = snapshotItems.iterator();
        while (it.hasNext()) {
            
            ItemToSnap item = (ItemToSnap) it.next();
            // Each item receives the card's folder name and the shared log, so its output and
            // errors go into the same archive.
            item.snap(address, out, snapshotLog, name);
        }

        try {
            
            addHardwareSharedMemorySnapshot(name, address, headPorts, out);
        } catch (Exception e) {
            // The card address is included in the message because folder names can repeat across
            // cards.
            String error = "Error creating hardware shared memory snapshot for card '" + address.getHostAddress() + "'";
            snapshotLog.append(error + "\n");
            e.printStackTrace(new PrintWriter(snapshotLog, true));
            log.error(error, e);
        }
    }


    /*
     * Add snapshot of head to the zip stream out.  
     */
    public void addHeadSnapshot(StringWriter snapshotLog, String name, InetAddress address, int hardSlotID, int headNumber, String headPort, ZipOutputStream out) {
        
        //Using card local address to locate vroom on the card
        JMXServiceURL JMX_SERVER_URL = MBeanUtils.getURL(address.getHostAddress(), headPort);
        // The health report comes from the head's own JVM through the head port and opens and
        // closes its own connection.
        JMXConnector jmxc = null;
        
        // get VM healthd report from system
        addVMHealthReport(snapshotLog, name + "/" + headPort + "/VMHealthReport.txt", address, headPort, out);

        try {
        
            jmxc = JMXConnectorFactory.connect(JMX_SERVER_URL);
            MBeanServerConnection server = jmxc.getMBeanServerConnection();
            
            //Connecting to the head proxy
            HeadProxyMBean headProxy = MBeanUtils.getMBeanProxy(server, HeadProxyMBean.MBEAN_NAME+headNumber, HeadProxyMBean.class);
            
            //Getting system properties
            String sysProps = headProxy.getSystemPropertiesReport();
            ZipUtil.addToZip(sysProps, name + "/" + headPort + "/system.properties", out);

        } catch (Exception e) {
            // The message includes the URL, slot and head number, which identify the failing head
            // within the card.
            String error = "Error in head snapshot. JMX_SERVER '" + JMX_SERVER_URL + "' hardSlotID=" + hardSlotID + " headNumber=" + headNumber;
            snapshotLog.append(error + "\n");
            e.printStackTrace(new PrintWriter(snapshotLog, true));
            log.error(error, e);
        } finally {
            
            if (jmxc != null) {
                try { jmxc.close(); } catch (IOException e) {}
            }            
        }

        // The screen capture is attempted even when the head's properties could not be read.
        addScreenCapture(snapshotLog, name, address, headNumber, out);
    }

    /*
     * Add VM health info (heap memory usage and thread report, read over JMX)
     * to out, zip stream.
     */
    public void addVMHealthReport(StringWriter snapshotLog, String reportLocation, InetAddress address, String vmPort, ZipOutputStream out) {
        
        //Using card local address to locate vroom on the card
        JMXServiceURL JMX_SERVER_URL = MBeanUtils.getURL(address.getHostAddress(), vmPort);
        // Any failure is written to the shared log and not rethrown, so one bad VM does not stop
        // its card.
        JMXConnector jmxc = null;
        
        try {
    
            jmxc = JMXConnectorFactory.connect(JMX_SERVER_URL);
            MBeanServerConnection server = jmxc.getMBeanServerConnection();
    
            ThreadMXBean threadMBean = ManagementFactory.newPlatformMXBeanProxy(server, "java.lang:type=Threading", ThreadMXBean.class);
            MemoryMXBean memoryMBean = ManagementFactory.newPlatformMXBeanProxy(server, "java.lang:type=Memory", MemoryMXBean.class);

            MemoryUsage usage = memoryMBean.getHeapMemoryUsage();
            
            ZipEntry entry = new ZipEntry(reportLocation);
            // The entry is opened only after the memory read succeeds, so a connection failure
            // leaves no empty entry in the archive.
            out.putNextEntry(entry);
            
            // Flushed before the writer is wrapped so that earlier bytes are not interleaved with
            // the writer's buffer.
            out.flush(); 
            try {
                
                // The writer uses the platform default charset and is never closed, because
                // closing it would close the zip stream; it is flushed at the end instead.
                OutputStreamWriter writer = new OutputStreamWriter(out);
                
                
                writer.append("Memory report:\n");
                // Byte counts are divided by 1024 with integer division; for example, 1,572,864
                // bytes gives 1536 kbytes. An undefined max of -1 gives 0, because Java division
                // truncates toward zero.
                writer.append("Used      : ").append("" + usage.getUsed()/1024).append(" kbytes").append("\n");
                writer.append("Committed : ").append("" + usage.getCommitted()/1024).append(" kbytes").append("\n");
                writer.append("Max       : ").append("" + usage.getMax()/1024).append(" kbytes").append("\n");
                
                writer.append("\n");
                
                writer.append("Thread report:\n");
    
                // ThreadMXBean returns null when no thread is deadlocked, which is why null and
                // empty are both checked.
                long[] deadLockedThreads = threadMBean.findMonitorDeadlockedThreads();
                
                if (deadLockedThreads == null || deadLockedThreads.length == 0)
                    writer.append("No deadlocked threads");
                else 
                    writer.append("The following thread are in deadlock: ").append(ArrayUtils.toString(deadLockedThreads));
                writer.append("\n\n");
    
                long[] ids = threadMBean.getAllThreadIds();
                for (long id : ids) {
                    // A depth of Integer.MAX_VALUE asks for the full stack. The result is null for
                    // a thread that ended between listing the ids and this call, and such threads
                    // are skipped.
                    ThreadInfo ti = threadMBean.getThreadInfo(id, Integer.MAX_VALUE);
                    if (ti != null) {
                        //Write thread information
                        writer.append("Name: ").append(ti.getThreadName()).append("\n");
                        // With no lock, only the state is shown; otherwise the lock name is added,
                        // and the owner too when one exists.
                        if (ti.getLockName() == null)
                            writer.append("State: ").append(ti.getThreadState().toString()).append("\n");
                        else {
                            if (ti.getLockOwnerName() == null)
                                writer.append("State: ").append(ti.getThreadState().toString()).append(" on ").append(ti.getLockName()).append("\n");
                            else
                                writer.append("State: ").append(ti.getThreadState().toString()).append(" on ").append(ti.getLockName()).append(" owned by: ").append(ti.getLockOwnerName()).append("\n");
                        }
                        
                        writer.append("Total blocked: ").append("" + ti.getBlockedCount()).append("  Total waited: ").append("" + ti.getWaitedCount()).append("\n");
                        writer.append("Stack trace: \n");
                        
                        //Write stack trace
                        StackTraceElement[] elements = ti.getStackTrace();
                        for (StackTraceElement element : elements) {
                            writer.append("    ").append(element.toString()).append("\n");
                        }
                        // A separator line between threads keeps each thread's block apart in the
                        // report.
                        writer.append("------------------------------------------------------------------------------------------------\n");
                    }
                }
                
                writer.flush();
                out.flush();
                
            } finally {
                // The entry is closed even if writing fails partway, so later entries are written
                // to a valid archive.
                out.closeEntry();
                out.flush();
            }
        
        } catch (Exception e) {
            // The message includes the JMX URL, which tells the vroom report apart from the
            // per-head reports in the log.
            String error = "Error getting thread report. JMX_SERVER '" + JMX_SERVER_URL + "'";
            snapshotLog.append(error + "\n");
            e.printStackTrace(new PrintWriter(snapshotLog, true));
            log.error(error, e);
        } finally {
            if (jmxc != null) {
                 try { jmxc.close(); } catch (IOException e) {}
            }
        }
    }
    
    /*
     * Creates a screen capture of the head and writes it to zip output stream called out
     * 
     */
    public void addScreenCapture(StringWriter snapshotLog, String name, InetAddress address, int headNo, ZipOutputStream out) {

        try {
            
            // The capture is read over HTTP from port 8080 on the card, with the head number as a
            // query parameter.
            URL logServlet = new URL("http://" + address.getHostAddress() + ":8080/log-servlet/screen?head=" + headNo);
            URLConnection con = logServlet.openConnection();
            
            // A 10-second connect timeout and a 15-second read timeout stop an unresponsive card
            // from holding up the whole snapshot.
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(15 * 1000);
            con.connect();

            // Each head's image goes into the card folder as screencapture_head<number>.jpg.
            ZipUtil.addToZip(con.getInputStream(), name + "/screencapture_head" + headNo + ".jpg", out);
            
        } catch (Exception e) {
            String error = "Error in head screen capture. Card " +address + " head " + headNo;
            snapshotLog.append(error + "\n");
            e.printStackTrace(new PrintWriter(snapshotLog, true));
            log.error(error, e);
        }
    }

    //////////////////////////////////////
    //
    // MBeans 
    //
    //////////////////////////////////////
    private DAQManagementMBean getDAQManagementMBean() throws ServiceException {
        
        // The proxy is obtained through JmxConnectionManager with the MACHINE_IP init parameter
        // and port 8084.
        return JmxConnectionManager.getInstance()
            .getMBeanProxy(MBeanUtils.getURL(this.getServletContext().getInitParameter("MACHINE_IP"), "8084"), 
                DAQManagementMBean.MBEAN_NAME, 
                DAQManagementMBean.class, 1000);
    }

    private XAdminMBean getXAdminMBean() throws ServiceException {

        return JmxConnectionManager.getInstance()
            .getMBeanProxy(MBeanUtils.getURL(this.getServletContext().getInitParameter("MACHINE_IP"), "8086"), 
                XAdminMBean.MBEAN_NAME, 
                XAdminMBean.class, 1000);
    }

    
    
    //////////////////////////////////////
    //
    // INNER SNAPSHOT ITEM COMPARATOR 
    //
    //////////////////////////////////////
    private class SnapshotItemComparator implements Comparator {

        /**
         * Items are ordered by ascending order value and compared as ints.
         */
        public int compare(Object object1, Object object2) {
            
            int order1 = ((ItemToSnap) object1).getOrder();
            int order2 = ((ItemToSnap) object2).getOrder();

            if (order1 == order2)
                return 0;
            if (order1 < order2)
                return -1;
            if (order1 > order2)
                return 1;
            else
                return -1;
        }
    }
}
