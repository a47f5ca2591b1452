/*
 * Runs an uploaded upgrade package as a child process and streams its output to clients as
 * server-side events. startUpgrade reads the package path from the session, takes the update lock
 * and marks the file executable. It then starts a background thread that runs the package, feeds
 * its stdout and stderr line by line into a MessageBuffer, and sets SUCCESS or FAILURE from the
 * exit code. MessageBuffer batches lines, writes them to an upgrade log file and posts them as
 * UpgradeMessageEvents. setUpgradeStatus posts every status change, and on an ended status closes
 * the buffer and releases the lock.
 */
package com.briberia.xadmin.server.upgrade;

import com.briberia.monako.update.manager.UpdateLockManager;
import com.briberia.xadmin.client.XAdminException;
import com.briberia.xadmin.client.upgrade.UpgradeMessageEvent;
import com.briberia.xadmin.client.upgrade.UpgradeMessageService;
import com.briberia.xadmin.client.upgrade.UpgradeStatusEvent;
import com.briberia.xadmin.server.WebAdminVisit;

import de.novanic.eventservice.service.RemoteEventServiceServlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The server side implementation of the RPC service.
 */
public class UpgradeMessageServiceImpl extends RemoteEventServiceServlet implements UpgradeMessageService {
	
	
    private static final Log log = LogFactory.getLog(UpgradeMessageServiceImpl.class);
    
    /**
     * Shared between the request thread and the worker thread, and read and written only inside
     * synchronized methods.
     */
    private UpgradeStatus upgradeStatus = UpgradeStatus.NONE;
    
    /**
     * Replaced at each startUpgrade, and must exist before setUpgradeStatus is called with an
     * ended status, since that closes it.
     */
    private MessageBuffer messageBuffer;
    
    /**
     * True from lock acquisition until an ended status is set. It rejects a second concurrent
     * upgrade and tells setUpgradeStatus whether the lock still has to be released.
     */
    private boolean upgradeRunning = false;
    
    /**
     * Kept from the request so the worker thread, which has no current request of its own, can
     * release the update lock.
     */
    private WebAdminVisit adminVisit;
    
    @Override
    public synchronized void startUpgrade() throws XAdminException {
    	
    	// The session attribute "UpgradeFile" must already be set; if it is absent, the method
    	// returns without doing anything or reporting an error.
    	String absoluteFilePath = (String) getThreadLocalRequest().getSession().getAttribute("UpgradeFile");
    	
    	if(absoluteFilePath != null)
        {
            if(upgradeRunning) {
                throw new XAdminException("An Update is already occuring.");
            }
        	// Each upgrade gets a new buffer whose lines are flushed 3000 ms after the last one
        	// arrives.
        	messageBuffer = new MessageBuffer(3000);
            
            adminVisit = getVisit();
            
            try {
                // Take the update lock.
                adminVisit.checkAndAcquireUpdateLock("XAdmin - Update");
            } catch (XAdminException ex) {
                // Continue with the upgrade.
            } catch (UpdateLockManager.LockNotAvailable ex) {
                throw new XAdminException("An Update is already occuring.");
            }
            
            // Set before any status change so that a failure below goes through the lock-release
            // branch in setUpgradeStatus.
            upgradeRunning = true;
            
            // Resets the status and tells listening clients that a new run is starting.
            setUpgradeStatus(UpgradeStatus.NONE);
            
            try {
                // The package must be executable because it is run directly as the command below;
                // waitFor blocks the request until chmod exits.
                String[] execCmd = new String [] { "chmod", "+x", absoluteFilePath};
                log.info( "startUpgrade - Will execute the command: " + ArrayUtils.toString( execCmd ) );
                Process execProc = Runtime.getRuntime().exec(execCmd);
                
                int status = execProc.waitFor();
                // A nonzero chmod exit, like the exception case below, ends the upgrade as
                // FAILURE, which closes the buffer and releases the lock, and the worker thread is
                // never started.
                if(status != 0)
                {
                	log.error("Could not make the package executable [" + status + "]. Aborting the upgrade.");
                    setUpgradeStatus(UpgradeStatus.FAILURE);
                	return;
                }
            	
            }
            catch(Exception e)
            {
            	log.error("startUpgrade - Failed to make the package executable!", e);
                setUpgradeStatus(UpgradeStatus.FAILURE);
            	return;
            }
            
            // The install runs off the request thread, so startUpgrade returns at once and
            // progress reaches clients only through events.
            new Thread(new Runnable() {
                
                public void run() {
                    
                    try {
                        
                        // The package itself is the executable, with "--" and "install" as its
                        // arguments.
                        String[] cmd = new String [] { absoluteFilePath, "--", "install" };
                        
                        log.info("Will execute the command: " + ArrayUtils.toString(cmd));
                        
                        setUpgradeStatus(UpgradeStatus.UPGRADING);
                        
                        Process upgradeProcess = Runtime.getRuntime().exec( cmd );

                        // Both pipes are drained on separate threads, and lines from the two are
                        // interleaved in the same buffer; the boolean only changes the thread
                        // name.
                        ProcessMessageThread stderr = new ProcessMessageThread(upgradeProcess.getErrorStream(), true);
                        ProcessMessageThread stdout = new ProcessMessageThread(upgradeProcess.getInputStream(), false);
                        
                        stderr.start();
                        stdout.start();
                        
                        int status = upgradeProcess.waitFor();
                        
                        // The readers are joined before the final status because setUpgradeStatus
                        // closes the buffer, so every output line is buffered ahead of the last
                        // flush.
                        stderr.join();
                        stdout.join();
                        
                        log.info("run - Command ends with status: " + status);
                        
                        if(status == 0) {
                            
                            setUpgradeStatus(UpgradeStatus.SUCCESS);
                            
                        } else {
                            
                            setUpgradeStatus(UpgradeStatus.FAILURE);
                            
                        }
                        
                    } catch (InterruptedException e) {
                        // Ignored
                    } catch (IOException e) {
                        
                        // An exec failure is reported as FAILURE after its stack trace has been
                        // streamed to clients the same way as process output.
                        log.error("startUpgrade - Failed to execute the command!", e);
                        
                        sendExceptionStackTrace(e);
                        
                        setUpgradeStatus(UpgradeStatus.FAILURE);
                        
                    }
                    
                }
            }, "Upgrade process wait thread").start();
        }
    }
    
    /**
     * Also called from the worker thread; it waits while a startUpgrade call holds the servlet
     * lock, and re-enters that lock when startUpgrade calls it itself.
     */
    private synchronized void setUpgradeStatus(UpgradeStatus status) {
        
        this.upgradeStatus = status;
        
        // On an ended status the buffer is flushed and closed. upgradeRunning lets only the first
        // ended status release the lock.
        if(upgradeStatus.isEnded()) {
            
            // Ends the message buffer.
            try {
                
                messageBuffer.close();
                
            } catch (IOException ex) {
                
                log.error("setUpgradeStatus - Faile to close the message buffer.", ex);
                
            }
            
            if(upgradeRunning) {
                
                try {
                    
                    adminVisit.releaseUpdateLock("XAdmin - Update");
                    
                } catch (XAdminException e) {
                    
                    // Ignored
                    
                }
                
                upgradeRunning = false;
            }
            
        }
        
        // Every call posts an event, including NONE at the start of a run.
        UpgradeStatusEvent statusEvent = new UpgradeStatusEvent(upgradeStatus);
        
        // Send the event on the server.
        addEvent(UpgradeMessageEvent.UPGRADE_DOMAIN, statusEvent);
        
    }
    
    @Override
    public synchronized UpgradeStatus getUpgradeStatus() {
        
        return upgradeStatus;
        
    }
    
    /**
     * Reads a stream until end of stream or an I/O error and passes each line, without its
     * terminator, to the current messageBuffer.
     */
    private class ProcessMessageThread extends Thread {
        
        private final InputStream stream;
        
        public ProcessMessageThread(InputStream stream, boolean error) {
            
            super("Upgrade process " + (error ? "error" : "output") + "Stream" );
            
            this.stream = stream;
            
        }
        
        @Override
        public void run() {
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            
            try {
                
                String line;

                while((line = reader.readLine()) != null) {
                    
                    messageBuffer.sendMessage(line);
                    
                }
                
            } catch (IOException e) {
                
                // Ignored.
                
            }
            
        }
        
    }
    
    /**
     * Reuses the line-reading thread by printing the stack trace into a pipe. Closing the print
     * stream ends the pipe, so the reader sees end of stream and join returns. The reader needs
     * its own thread because the pipe's writer blocks while the pipe is full.
     */
    private void sendExceptionStackTrace(Exception exception) {
        
        try {
            
            PipedInputStream pin = new PipedInputStream();
            PipedOutputStream pout = new PipedOutputStream(pin);

            PrintStream exceptionStream = new PrintStream( pout );
            
            ProcessMessageThread stderr = new ProcessMessageThread(pin, true);
            
            stderr.start();
            
            exception.printStackTrace(exceptionStream);
            exceptionStream.close();
            
            stderr.join();
            
        } catch (IOException ex) {
            
            // Ignored.
            
        } catch (InterruptedException e) {
            
            // Ignored
            
        }
        
    }
    
    /**
     * Batches output lines: each new line restarts a timeout, and the batch is flushed once lines
     * stop arriving for that long or when more than 1000 are waiting.
     */
    private class MessageBuffer {

        /**
         * Used only in the log file; events always join lines with "\n".
         */
        private final String NEW_LINE = System.getProperty("line.separator");
        
        private final List<String> bufferedMessages = new ArrayList<String>();
        
        /**
         * Each buffer owns its own timer thread, which close stops.
         */
        private final Timer timer = new Timer();
        
        private TimerTask scheduledTask;
        
        private final int timeout;
        
        private BufferedWriter upgradeLog;
        
        public MessageBuffer(int timeout) {
        
            this.timeout = timeout;
            
            try {
                
                // FileWriter is opened without append, so each upgrade overwrites the previous
                // log. If opening fails, only file logging is skipped and events are still sent.
                upgradeLog = new BufferedWriter(new FileWriter(UPGRADE_LOG_PATH + UPGRADE_LOG));
                
            } catch (IOException ex) {
                
                log.warn("MessageBuffer - Could not open the upgrade log [upgrade.log]. We won't log the upgrade.", ex);
                
            }
            
        }
        
        public void sendMessage(String message) {
            
            synchronized (this) {
                
                bufferedMessages.add(message);
                
                // Cancelling the pending task and scheduling a new one debounces the flush. With a
                // 3000 ms timeout, lines arriving once a second are held until 3 s after the last
                // one.
                if(scheduledTask != null) {
                    
                    scheduledTask.cancel();
                    scheduledTask = null;
                    
                }
                
                // Example: the 1001st pending line triggers an immediate flush of all 1001 lines
                // on the reader thread, so a steady stream cannot grow the list without limit.
                if(bufferedMessages.size() > 1000) {
                    
                    run();
                    
                } else {
                    
                    scheduledTask = new TimerTask() {
                        
                        @Override
                        public void run() {
                            MessageBuffer.this.run();
                        }
                        
                    };
                    
                    timer.schedule(scheduledTask, timeout);
                    
                }
                
            }
            
        }
        
        /**
         * Cancels any pending flush, sends what is left, stops the timer thread and then closes
         * the file.
         */
        public synchronized void close() throws IOException {
            
            if(scheduledTask != null) {
                
                scheduledTask.cancel();
                scheduledTask = null;
                
            }
            
            run(); // Clear the messages.
            timer.cancel();
            
            if(upgradeLog != null) {
                
                upgradeLog.close();
                
            }
            
        }
        
        /**
         * Snapshots and clears the list under the lock, so lines added during formatting and
         * sending go to the next batch. Called from the timer thread, from sendMessage and from
         * close.
         */
        private void run() {
            
            String[] messageCopy;
            
            synchronized (this) {
                
                messageCopy = bufferedMessages.toArray(new String[bufferedMessages.size()]);
                
                bufferedMessages.clear();
                
            }
            
            if(messageCopy.length > 0) {
                
                String formattedMessageToSend = "";
                String formattedMessageToLog = "";
                
                // Example: lines "a" and "b" give "a\nb" for the event and a, separator, b,
                // separator in the log, so each batch ends with a line break in the file.
                for(int i = 0;i < messageCopy.length;i++) {
                    
                    if(i != 0) {
                        
                        formattedMessageToSend += "\n";
                        formattedMessageToLog += NEW_LINE;
                    }
                    
                    formattedMessageToSend += messageCopy[i];
                    formattedMessageToLog += messageCopy[i];
                    
                }
                
                if(upgradeLog != null) {
                    
                    try {
                        
                        upgradeLog.write(formattedMessageToLog + NEW_LINE);
                        
                    } catch (IOException e) {
                        
                        log.error("run - Could not write a message to the log", e);
                        
                    }
                    
                }
                
                UpgradeMessageEvent messageEvent = new UpgradeMessageEvent(formattedMessageToSend);
                
                // Posted to the same domain as the status events.
                addEvent(UpgradeMessageEvent.UPGRADE_DOMAIN, messageEvent);
                
            }
            
        }
        
    }
    
    /**
     * Lazily creates one WebAdminVisit per HTTP session, stored as "visit" and built from the
     * MACHINE_IP context init parameter. It must run on a request thread because it uses the
     * thread-local request.
     */
    public WebAdminVisit getVisit() {
        
        HttpSession session = getThreadLocalRequest().getSession();
        
        WebAdminVisit visit = (WebAdminVisit) session.getAttribute("visit");
        
        if(visit == null) {
        	visit = new WebAdminVisit(getServletContext().getInitParameter("MACHINE_IP"));
        	session.setAttribute("visit", visit);
        }

        return visit;
    }
    
}
