/*
 * Builds the page of power controls for the unit, with one row per action: a button beside a
 * description, stacked vertically with spacers between rows. Each button opens a confirmation box.
 * On "yes", a deferred command calls the matching RebootService method through XAdminMediator. For
 * software restart and reboot, a progress box the user cannot close is shown first. On success the
 * code waits a fixed delay, swaps that box for a success alert and reloads the page when the alert
 * is dismissed; on failure it closes the box, logs the error and shows it. Shutdown shows only an
 * alert with the outcome, and its row and the software restart row appear only when the
 * constructor flags ask for them.
 */
package com.briberia.xadmin.client.reboot;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.MessageBoxConfig;
import com.briberia.xadmin.client.PageHandler;
import com.briberia.xadmin.client.XAdminMediator;

/**
 * Panel that display reboot/restart/shutdown controls.
 */
public class RebootPageHandler extends VerticalPanel implements PageHandler {

	/** Restart the software */
	private static final int RESTART_APP_RELOAD_DELAY = 30000;
	/**
	 * Icon class given to the progress box while the software restarts.
	 */
	private static final String RESTART_APP_CSS_CLASS = "ApplicationRestart";
	private static final String RESTART_APP_BUTTON_NAME = "Restart software";
	private static final String RESTART_APP_DESCRIPTION = "Restarts the monitor wall software.";
	
	private static final String RESTART_APP_DIALOG_TITLE = "Restart Software";
	private static final String RESTART_APP_CONFIRM_MESSAGE = 
		"Are you sure you want to restart the monitor wall software?";
	/**
	 * Text of the progress box while the restart RPC is pending; once the RPC succeeds,
	 * RESTART_APP_STARTING_MESSAGE replaces it in the same box for the rest of the 30-second wait.
	 */
	private static final String RESTART_APP_SHUTDOWN_MESSAGE = 
		"The monitor wall software is stopping.<br>" +
		"Please wait...";
	private static final String RESTART_APP_STARTING_MESSAGE = 
		"The monitor wall software is starting.<br>" +
		"Please wait...";
	private static final String RESTART_APP_SUCCESS_MESSAGE =
		"The monitor wall software has restarted.";
	/**
	 * Prefix of the failure alert; the exception message is appended after two HTML line breaks.
	 */
	private static final String RESTART_APP_ERROR_MESSAGE = 
		"Could not restart the monitor wall software.";
	
	/** Shut down entire frame. */
	private static final String SHUTDOWN_DESCRIPTION = "Shuts down the entire frame.";
	private static final String SHUTDOWN_BUTTON_NAME = "Shut down";
	
	private static final String SHUTDOWN_DIALOG_TITLE = "Shut Down";
	private static final String SHUTDOWN_CONFIRM_MESSAGE = 
		"Are you sure you want to power off the system?";
	/**
	 * Shown as a plain alert; unlike restart and reboot, a successful shutdown neither waits nor
	 * reloads the page.
	 */
	private static final String SHUTDOWN_SUCCESS_MESSAGE =
		"The unit is shutting down.";
	private static final String SHUTDOWN_ERROR_MESSAGE =
		"Could not shut down the unit.";
	

	/** Restart the appliance */
	private static final int REBOOT_RELOAD_DELAY = 210000; // 210 seconds
	/**
	 * Icon class given to the reboot progress box.
	 */
	private static final String REBOOT_CSS_CLASS = "SystemRestart";
	private static final String REBOOT_DESCRIPTION = "Restarts the unit."; 
	/**
	 * The only public constant in this class, so code outside it can read the reboot button label.
	 */
	public static final String REBOOT_BUTTON_NAME = "Restart unit";
	private static final String REBOOT_DIALOG_TITLE = "Restart Unit";
	private static final String REBOOT_CONFIRM_MESSAGE = 
		"Are you sure you want to restart the unit?";
	/**
	 * Stays in the reboot progress box for the whole delay, because the reboot path has no second
	 * message.
	 */
	private static final String REBOOT_RESTARTING_MESSAGE = 
		"The unit is restarting.<br>" +
		"This may take a few minutes.  Please wait...";
	private static final String REBOOT_SUCCESS_MESSAGE =
		"The unit has restarted."; 
	private static final String REBOOT_ERROR_MESSAGE = 
		"Could not restart the unit.";
	
	/**
	 * Title shared by the failure alerts of all three actions.
	 */
	private static final String ERROR_TITLE = "XAdmin";

	
    
    /** Default constructor: disallow shutdown and software restart buttons
     */
	public RebootPageHandler() {
		// With both flags false, only the reboot row is built.
		this(false, false);
	}
	
	/**
	 * Rows are added top to bottom. With both flags true the result is: software restart row, 25px
	 * spacer, reboot row, 25px spacer, shutdown row. The restart block adds its spacer after its
	 * row and the shutdown block adds its spacer before its row, so every gap sits between two
	 * rows and none trails at the end.
	 */
	public RebootPageHandler(boolean allowShutdown, boolean allowApplicationRestart) {
	    
	    if (allowApplicationRestart) {
	        
	        // Restart the monitor wall software.
    	    HorizontalPanel restartApplicationPanel = new HorizontalPanel();

    	    // Create the restart text button.
            //
            Button restartApplicationButton = new Button(RESTART_APP_BUTTON_NAME, new RestartApplicationClickHandler());
            restartApplicationPanel.add(restartApplicationButton);
            // Width only, no height, so this gives a horizontal gap between the button and its
            // label.
            restartApplicationPanel.add(new Spacer("5px", null)); // 5 px indentation

            // Create the restart button description
            //
            Label restartApplicationLabel = new Label(RESTART_APP_DESCRIPTION);
            restartApplicationPanel.add(restartApplicationLabel);
            
            // Add the panel to the page.
            add(restartApplicationPanel);
            
            // Add a vertical space.
            //
            add(new Spacer(null, "25px"));
	    }
        
        // Restart the appliance.
        HorizontalPanel rebootPanel = new HorizontalPanel();

        // create the reset text button
        //
        Button rebootButton = new Button(REBOOT_BUTTON_NAME, new RebootClickHandler());
       	rebootPanel.add(rebootButton);
        rebootPanel.add(new Spacer("5px", null)); // 5 px indentation
        
        // create the reset button description
        //
        Label rebootLabel = new Label(REBOOT_DESCRIPTION);
        rebootPanel.add(rebootLabel);
        
        // add the panel to the page
        add(rebootPanel);
        
        // The shutdown row is built only when allowShutdown is true; the reboot row above is
        // unconditional.
        if (allowShutdown) {
            
            HorizontalPanel shutdownPanel = new HorizontalPanel();

            // create the shutdown text button
            //
            Button shutdownButton = new Button(SHUTDOWN_BUTTON_NAME, new ShutdownClickHandler());
            shutdownPanel.add(shutdownButton);
            shutdownPanel.add(new Spacer("5px", null)); // 5 px indentation
            
            // create the shutdown button description
            //
            Label shutdownLabel = new Label(SHUTDOWN_DESCRIPTION);
            shutdownPanel.add(shutdownLabel);
            
            // Add a vertical space.
            //
            add(new Spacer(null, "25px"));
            
            // add the panel to the page
            add(shutdownPanel);
        }
        
	}

    /**
     * An inner class, not static, so it needs an enclosing RebootPageHandler; the reboot handlers
     * below are static nested classes and can be created on their own.
     */
    public class RestartApplicationClickHandler implements ClickHandler {
        
        /** The user clicked me... */
        public void onClick(ClickEvent event) {
            
            // The confirm box returns at once; whether anything happens is decided later in the
            // callback.
            MessageBox.confirm(RESTART_APP_DIALOG_TITLE, RESTART_APP_CONFIRM_MESSAGE,
                    new RestartApplicationConfirmCallback());
        }
    }

    
    public class RestartApplicationConfirmCallback implements MessageBox.ConfirmCallback {
        public void execute(String btnID) {
            
            // Only a button id of "yes", compared without case, goes on; any other id leaves the
            // system untouched.
            if (btnID.equalsIgnoreCase("yes")) {
                
                // Send the request to the XAdmin server.
                //
                DeferredCommand.addCommand(new Command() {
                    // DeferredCommand runs this after the current browser event, including this
                    // confirm callback, has finished.
                    public void execute() {
                        
                        // Add a blocking modal panel.
                        MessageBoxConfig config = new MessageBoxConfig();
                        config.setTitle(RESTART_APP_DIALOG_TITLE);
                        config.setMsg(RESTART_APP_SHUTDOWN_MESSAGE);
                        // The user cannot dismiss this box; only closeAndClearDialog removes it,
                        // from the timer or the failure path.
                        config.setClosable(false);
                        config.setIconCls(RESTART_APP_CSS_CLASS);
                        config.setWidth(300);
                        
                        MessageBox.show(config);
                        
                        // Make an RPC call to restart the application.
                        //
                        XAdminMediator.getInstance().getRebootService().restartApplication(
                                new AsyncCallback<Void>() {
                                    public void onSuccess(Void result) {

                                        // Changes the text of the progress box that is still open
                                        // from the show call above; the box stays up.
                                        MessageBox.updateText(RESTART_APP_STARTING_MESSAGE);
                                        
                                        // Display a modal dialog that it has done and reload the page.
                                        //
                                        Timer t = new Timer() {
                                            // Fires once, RESTART_APP_RELOAD_DELAY ms (30 s) after
                                            // the RPC returns, not after the click.
                                            public void run() {
                                                closeAndClearDialog();
                                                MessageBox.alert(RESTART_APP_DIALOG_TITLE,  
                                                        RESTART_APP_SUCCESS_MESSAGE,
                                                        new MessageBox.AlertCallback() {
                                                            public void execute() {
                                                                // The page reloads only after the user dismisses the
                                                                // success alert.
                                                                Window.Location.reload();
                                                            }
                                                        });
                                            }
                                        };
                                        
                                        // Reload application after a delay.
                                        //
                                        t.schedule(RESTART_APP_RELOAD_DELAY);
                                    }
    
                                    public void onFailure(Throwable e) {
                                        // Removes the non-closable progress box before the error
                                        // alert is shown.
                                        closeAndClearDialog();
                                        
                                        // Example result: "Could not restart the monitor wall
                                        // software.<br><br>" followed by the exception text, which
                                        // puts the cause two lines below the summary.
                                        String msg = RESTART_APP_ERROR_MESSAGE +
                                        "<br><br>" + 
                                        e.getMessage();
                                        GWT.log(msg, e);
                                        
                                        // Display a modal dialog with the error.
                                        //
                                        MessageBox.alert(ERROR_TITLE + "", msg);
                                    }});

                    } });
            }
        }
    }

    /**
     * Used by both the restart and reboot paths to remove the box opened by MessageBox.show. It is
     * static so the static reboot callbacks can call it too; the dialog is closed first and then
     * cleared.
     */
    private static void closeAndClearDialog() {
        MessageBox.getDialog().close();
        MessageBox.getDialog().clear();
    }
	
	/**
	 * Processes a click on the reboot appliance button.
	 */
	public static class RebootClickHandler implements ClickHandler {
		/** The user clicked me... */
		public void onClick(ClickEvent event) {
			
			// Same confirm-then-callback pattern as the software restart button, with the reboot
			// texts.
			MessageBox.confirm(REBOOT_DIALOG_TITLE, REBOOT_CONFIRM_MESSAGE,
			        new RebootConfirmCallback());
		}
	}
	
	
	/**
	 * Same flow as the software restart callback, but with a 350px box, no text change on success
	 * and REBOOT_RELOAD_DELAY instead of the 30-second wait.
	 */
	public static class RebootConfirmCallback implements MessageBox.ConfirmCallback {
        public void execute(String btnID) {
            
            // Only "yes", in any case, sends the reboot request.
            if (btnID.equalsIgnoreCase("yes")) {
                
                // Send the request to the XAdmin server.
                //
                DeferredCommand.addCommand(new Command() {
                    public void execute() {
                        
                        // Add a blocking modal panel.
                        MessageBoxConfig config = new MessageBoxConfig();
                        config.setTitle(REBOOT_DIALOG_TITLE);
                        config.setMsg(REBOOT_RESTARTING_MESSAGE);
                        config.setClosable(false);
                        config.setIconCls(REBOOT_CSS_CLASS);
                        config.setWidth(350);
                        
                        // Stays open through the RPC and the whole 210-second wait unless the RPC
                        // fails.
                        MessageBox.show(config);
                        
                        // Make an RPC call to restart the unit.
                        //
                        XAdminMediator.getInstance().getRebootService()

                        .reboot(new AsyncCallback<Void>() {
							public void onSuccess(Void result) {

							    // Display a modal dialog that it has done and reload the page.
                                //
							    Timer t = new Timer() {
                                    // Runs 210000 ms (3.5 minutes) after the reboot RPC succeeds,
                                    // then replaces the progress box with the success alert.
                                    public void run() {
                                        closeAndClearDialog();
                                        MessageBox.alert(REBOOT_DIALOG_TITLE, REBOOT_SUCCESS_MESSAGE,
                                                new MessageBox.AlertCallback() {
                                            public void execute() {
                                                Window.Location.reload();
                                            }
                                        });
                                    }
                                };
                                
                                // Reload application after a delay.
                                //
                                t.schedule(REBOOT_RELOAD_DELAY);
							}

							public void onFailure(Throwable e) {
                                // Removes the reboot progress box before the error alert is shown.
                                closeAndClearDialog();
                                
								String msg = REBOOT_ERROR_MESSAGE + 
								"<br><br>" + 
								e.getMessage();
								
								// Log the error.
								GWT.log(msg, e);

								// Show the dialog with an error message.
								MessageBox.alert(ERROR_TITLE + "", msg);
							}});

                    } });
            }
        }
    }

	
	/**
	 * A private inner class, reachable only through the shutdown button built in the constructor.
	 */
	private class ShutdownClickHandler implements ClickHandler {
	    
	    /** The user clicked me... */
	    public void onClick(ClickEvent event) {
	        
	        MessageBox.confirm(SHUTDOWN_DIALOG_TITLE, SHUTDOWN_CONFIRM_MESSAGE,
	                new ShutdownConfirmCallback());
	    }
	}
	
	private class ShutdownConfirmCallback implements MessageBox.ConfirmCallback {
        public void execute(String btnID) {
            
            // Only "yes", in any case, sends the shutdown request.
            if (btnID.equalsIgnoreCase("yes")) {
                
                // Send the request to the XAdmin server.
                //
                DeferredCommand.addCommand(new Command() {
                    // No progress box is shown on this path, so neither outcome has a dialog to
                    // close.
                    public void execute() {
                        
                        // Make an RPC call to shut down the unit.
                        //
                        XAdminMediator.getInstance().getRebootService()

                        .shutdown(new AsyncCallback<Void>() {
                            public void onSuccess(Void result) {

                                // Display a modal dialog that it is shutting down.
                                //
                                MessageBox.alert(SHUTDOWN_DIALOG_TITLE, SHUTDOWN_SUCCESS_MESSAGE);
                            }

                            public void onFailure(Throwable e) {
                                // Built the same way as the other error texts: the summary, two
                                // HTML breaks, then the exception message.
                                String msg = SHUTDOWN_ERROR_MESSAGE + 
                                "<br><br>" + 
                                e.getMessage();
                                
                                // Log the error.
                                GWT.log(msg, e);

                                // Show the dialog with an error message.
                                MessageBox.alert(ERROR_TITLE + "", msg);
                            }});

                    } });
            }
        }
    }
	
	//
	// Implement the PageHandler interface.
	//
	
	/** Return the name of the page that I map to. */
	public String getPageName() { return "RebootPage"; }

	/** Return the main panel for this page. */
	public Widget getMainPanel() { return this; }

	/**
	 * Reports completion synchronously, before returning, because there is nothing to fetch.
	 */
	public void initData(PageLoadingCallback loadingCallback) { 
	    
	    // no data to load, but still need to inform the mediator that this page is loaded.
	    loadingCallback.pageLoadingCompleted();
	}

	/**
	 * An empty SimplePanel used only to take up space between rows or between a button and its
	 * label.
	 */
	private class Spacer extends SimplePanel {
		Spacer(String width, String height) {
			// Null arguments become empty strings, so setHeight and setWidth never receive null;
			// Spacer("5px", null) gives a 5px-wide gap and Spacer(null, "25px") a 25px-high one.
			if (width==null) width ="";
			if (height==null) height ="";
			this.setHeight(height);
			this.setWidth(width);
		}
	}
}
