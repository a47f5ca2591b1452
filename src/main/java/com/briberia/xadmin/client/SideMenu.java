/*
 * Builds the side navigation menu and drives the "apply settings" flow. The constructor adds one
 * link row per page handler, choosing some of them from the mediator's frame-model flags; clicking
 * a link loads that handler through the mediator. The Apply button starts disabled until
 * setApplyEnabled turns it on. Pressing it first asks the server whether the pending changes need
 * a reboot, confirms with the user if they do, then applies unforced. ApplyAsyncCallback reports
 * the outcome and, on a MUST_FORCE error, offers one forced retry; every final outcome refreshes
 * the mediator's pending changes.
 */
package com.briberia.xadmin.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.layout.VerticalLayout;
import com.briberia.xadmin.client.reboot.RebootPageHandler;
import com.briberia.xadmin.client.upgrade.UpgradePageHandler;

/**
 * Each page handler is created once here and reused every time its link is clicked.
 */
public class SideMenu extends Panel {
	
	private Button apply;

	public SideMenu() {
		super();
		setLayout(new VerticalLayout());
		setBorder(false);
		
		// The frame model decides which of the two system configuration pages the first link
		// opens.
		boolean systemFrameModelAxo2 = XAdminMediator.isFrameModelAXO2();
		if (systemFrameModelAxo2) {
			add(genLink("System configuration AXO2", true, new SystemAXO2ConfigPageHandler()));
		} else {
			add(genLink("System configuration", true, new SystemConfigPageHandler()));
		}

		add(genLink("Status and options", true, new StatusAndOptionPageHandler()));
		add(genLink("Password", true, new PasswordPageHandler()));
		
		// These frame-model checks are independent, so a model flagged for both would get both
		// sets of links.
		if (XAdminMediator.isFrameModelRainbow()) {
			add(genLink("Upgrade", true, new UpgradePageHandler()));
			add(genLink("Restart / Shut down", true, new RebootPageHandler(true, true)));
		}
		
		if (XAdminMediator.isFrameModelSTBP()) {
			add(genLink("Documentation", true, new HTMLPageHandler("EVDocs")));
		}

		add(genLink("Technical support", true, new HTMLPageHandler("Support")));
		
		apply = new Button("Apply settings...");
		// Only setApplyEnabled re-enables the button once it has been disabled here.
		apply.setDisabled(true);
		apply.addListener(new ButtonListenerAdapter() {
			public void onClick(Button button, EventObject e) {
				confirmAndApply();
			}
		});
		
		add(apply);
	}
	
	public void setApplyEnabled(boolean enabled) {
		apply.setDisabled(!enabled);
	}
	
	/**
	 * Uses JSNI to call a closeWin function defined on the host page's window.
	 */
	private native void closeWindow() /*-{
		$wnd.closeWin();
	}-*/;
	
	private void confirmAndApply() {
		// Asks the server first whether the pending changes need a reboot. If that check fails,
		// nothing is applied and the user is told.
		XAdminMediator.getInstance().getPageContentService().changesNeedReboot(new AsyncCallback<Boolean>() {
			
			@Override
			public void onSuccess(Boolean needReboot) {
				if (needReboot) {
					// Applying needs an explicit "yes"; any other button closes the dialog and
					// leaves the changes pending.
					MessageBox.ConfirmCallback callback = new MessageBox.ConfirmCallback() {
						public void execute(String btnID) {
							if (btnID.equalsIgnoreCase("yes")) {
								apply(true);
							}
						}
					};
					MessageBox.confirm("Apply changes?", "Applying changes will reboot the system. Are you sure you want to apply them now?",
							callback);
				} else {					
					// When no reboot is needed, the changes are applied without asking.
					apply(false);
				}
			}
			
			@Override
			public void onFailure(Throwable e) {
				GWT.log("Could not check if changes require reboot.", e);
				MessageBox.alert("Could not check if changes require reboot.");
			}
		});
	}
	
	/**
	 * Builds one menu row: either an icon or a 30px spacer, followed by the hyperlink. The history
	 * token is the handler's page name (for example "Password"), and a click loads that handler
	 * through the mediator.
	 */
	private HorizontalPanel genLink(String linkText, boolean hasImage, final PageHandler pageHandler) {
		ClickHandler linkHandler = new ClickHandler() {
			public void onClick(ClickEvent clickEvent) {
				XAdminMediator.getInstance().loadPage(pageHandler);
			}
		};
		
		HorizontalPanel linkPanel = new HorizontalPanel();
		linkPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		
		Hyperlink link = new Hyperlink(linkText, pageHandler.getPageName());
		link.setTitle(linkText);
		link.setWidth("160");
		if (hasImage) {
			Image icon = new Image(XAdminMediator.getInstance().getLookAndFeel().getLi16pxImageName());
			linkPanel.add(icon);
			link.setStylePrimaryName("menu-link");
		} else {
			Image spacer = new Image(XAdminMediator.getInstance().getLookAndFeel().getSpacerImageName());
			spacer.setWidth("30px");
			linkPanel.add(spacer);
			link.setStylePrimaryName("paragraph");
		}
		link.addClickHandler(linkHandler);
		link.setHeight("30px");
		linkPanel.add(link);
		
		return linkPanel;
	}

	private void apply(boolean willReboot) {
		// The first attempt is always unforced, and the callback's force flag matches it so that a
		// MUST_FORCE failure can offer the forced retry.
		XAdminMediator.getInstance().getPageContentService().applyChanges(
				false, new ApplyAsyncCallback(willReboot, false));
	}

	/**
	 * willReboot only changes the success message; force records whether this attempt was already
	 * forced, so a forced attempt never offers a second force.
	 */
	class ApplyAsyncCallback implements AsyncCallback<java.lang.Boolean> {
		private final boolean willReboot;
		private final boolean force;
		
		public ApplyAsyncCallback(boolean willReboot, boolean force) {
			this.willReboot = willReboot;
			this.force = force;
		}
		
		@Override
		public void onSuccess(java.lang.Boolean result) {
			XAdminMediator.getInstance().updatePendingChanges();
			// A false result means the server returned without an exception but reported that
			// applying did not succeed.
			if (result) {
				MessageBox.alert("The changes have been applied." + (willReboot ? " The system will now reboot." : ""));
			} else {
				MessageBox.alert("A problem occurred while applying the changes. Please try again.");
			}
		}
		
		@Override
		public void onFailure(Throwable caught) {
			boolean couldTryToForce = false;
			if(!force && caught instanceof XAdminException){
				XAdminException xAdminException = (XAdminException) caught;
				int errorCode = xAdminException.getErrorCode();
				// Only MUST_FORCE on a non-forced attempt offers the forced retry; any other
				// code or exception type takes the plain error path.
				if(errorCode == XAdminException.MUST_FORCE){
					couldTryToForce = true;
				}
			}
			if(couldTryToForce){
				MessageBox.ConfirmCallback callback = new MessageBox.ConfirmCallback() {
					
					@Override
					public void execute(String btnID) {
						if(btnID.equalsIgnoreCase("yes")){
							//Force		
							XAdminMediator.getInstance().getPageContentService().applyChanges(true,
									new ApplyAsyncCallback(willReboot,true));
						}else{
							// Declining the force still refreshes pending changes, because nothing
							// was applied.
							XAdminMediator.getInstance().updatePendingChanges();
						}
					}
				};
				// The dialog body is HTML, so line breaks and the red warning are written as
				// markup.
				String alertMsg ="<table><tr><td>" +
						"Some multi-viewers in this cluster are not responding.<br>" +
						"Forcing this action will break the cluster configuration.<br>" +
						"If it is possible, make sure all multi-viewers are online before proceeding.<br>" +
						"Are you sure you want to force these changes?<br>" +
						"<font color='red'>(If you click Yes, then you will need to rebuild the cluster configuration.)</font>" +
						"</td></tr></table>";
				MessageBox.confirm("Force Changes", alertMsg, callback);
			}else {
				XAdminMediator.getInstance().updatePendingChanges();
				
				// Drops every space-separated word containing "com.briberia", e.g.
				// "com.briberia.x.Foo: disk full" becomes "disk full " (with a trailing space). A
				// null message would throw on split.
				String [] errorMessageArray = caught.getMessage().split(" ");
				String errorMessage = "";
				for(String e : errorMessageArray){
					if(!e.contains("com.briberia")){
						errorMessage += e + " ";
					}
				}
				MessageBox.alert("Your changes could not be applied. " + errorMessage);
			}
		}
		
	}
}
