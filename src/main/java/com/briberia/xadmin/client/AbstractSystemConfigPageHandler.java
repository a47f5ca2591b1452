/*
 * Builds a settings page for the system name, frame and card IP settings, and date, time and NTP
 * settings, loads it from two server calls and saves it with one. initData resets two flags and
 * starts the network and date/time requests without waiting between them. Each success fills its
 * widgets, and checkLoadingDone tells the callback only once both have arrived. The Save button
 * runs genericSave, which validates, checks for duplicate IPs and sends the date/time object with
 * the subclass-built network object, then calls the subclass save. A subclass must create the IP
 * widgets, check boxes, cardsPanel and card arrays before data loads, because the generic load and
 * save dereference them.
 */
package com.briberia.xadmin.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.event.ButtonListener;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.briberia.xadmin.client.model.DateTimeTransferObject;
import com.briberia.xadmin.client.model.NetworkConfigTransferObject;
import com.briberia.xadmin.client.util.ui.DualPanel;
import com.briberia.xadmin.client.util.ui.InvalidValue;
import com.briberia.xadmin.client.util.ui.MTTextBox;
import com.briberia.xadmin.client.util.ui.UIDate;
import com.briberia.xadmin.client.util.ui.UIIPAddress;
import com.briberia.xadmin.client.util.ui.UITime;

import java.util.Date;

public abstract class AbstractSystemConfigPageHandler extends VerticalPanel implements PageHandler{

	
	
	
	/////////////////////////////////////////////////////////////////////
	// HARDWARE SECTION
	/////////////////////////////////////////////////////////////////////
	
	protected CheckBox systemFrameRate50Hz;

	/////////////////////////////////////////////////////////////////////
	// GENERAL SECTION
	/////////////////////////////////////////////////////////////////////
	
	//screen layout
	protected final String labelWidth = "200";
	/**
	 * Created only by addSystemName, so that method must run before network data arrives, or the
	 * setText call during load has no box to fill.
	 */
	protected MTTextBox systemName;

	/////////////////////////////////////////////////////////////////////
	// IP SETTINGS SECTION
	/////////////////////////////////////////////////////////////////////

	
	//frame settings
	
	protected UIIPAddress frameIP;
	/**
	 * Neither networkMask, gateway nor frameIP is created here; both loading and genericSave call
	 * them, so a subclass must assign them first.
	 */
	protected UIIPAddress networkMask;
	protected UIIPAddress gateway;
	
	
	protected Label systemDetectedLinkMode = new Label();
	/**
	 * Each item's text is a link mode name and its value the matching mode id, so selection is
	 * matched by id.
	 */
	protected ListBox  systemLinkModeBox = new ListBox();
	
	/**
	 * Assigned by a subclass; read and set only during network load.
	 */
	protected CheckBox useNameResolution;

	//card settings 
	protected boolean expandable;
	/**
	 * Replaced with a new box on every load that reports expandable, so a click handler is never
	 * attached twice to the same box.
	 */
	protected CheckBox useExpansion; // only visible if expandable
	
	/**
	 * The per-card arrays are parallel and indexed by card position; genericSave validates every
	 * entry of cardIPs, cardNetworkMasks and gatewayIPs, so a null entry would throw there.
	 */
	protected UIIPAddress[] cardIPs;
	protected CheckBox[] cardActiveCheckBoxes;
	/**
	 * Each deck shows child 0 when its card is active and child 1 otherwise, as switched by
	 * setIpPanelActive.
	 */
	protected DeckPanel[] cardIpSettingPanels;
	protected UIIPAddress[] cardNetworkMasks;
	protected UIIPAddress[] gatewayIPs;
	protected ListBox[] cardLinkModes;
	
	//layout : contains cards settings pane or space for card settings pane
	protected VerticalPanel cardsPanel;
	

	/////////////////////////////////////////////////////////////////////
	// DATE AND TIME SECTION
	/////////////////////////////////////////////////////////////////////

	//there is a version with and without time
	private DeckPanel dateAndTimePanel = new DeckPanel();
	//there is a version with NTP server, and without
	private DeckPanel dateOrNTPConfig = new DeckPanel();
		
	/**
	 * Gives full weekday, month name, day, four-digit year, 12-hour time with seconds, AM/PM
	 * marker and full zone name.
	 */
	private final static DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("EEEE MMMM d, yyyy hh:mm:ss aa zzzz");
	
	/**
	 * Shared by both checks in checkDuplicateIP, so the alert does not say which address clashed.
	 */
	private static final String DUPLICATE_IP_MESSAGE = "Duplicate IP address. An IP address can only be used once.";
	
	/**
	 * Set only when date/time data loads, so it shows the server time at that moment and does not
	 * tick.
	 */
	private Label currentTimeValue = new Label();
	private ListBox timeZones = new  ListBox();
	private ListBox locales = new  ListBox();
	/**
	 * Both buttons share one group name, which makes them mutually exclusive.
	 */
	private RadioButton ntpEnabled = new RadioButton("ntpEnabledGroup","Enabled");
	private RadioButton ntpDisabled = new RadioButton("ntpEnabledGroup","Disabled");
	/**
	 * Child 0 of dateOrNTPConfig, shown while NTP is enabled.
	 */
	private UIIPAddress  ntpConfig = new UIIPAddress("NTP server IP address:", "200", "0.0.0.0");
	/**
	 * Child 1 of dateOrNTPConfig, shown while NTP is disabled.
	 */
	private DatePanel dateConfig = new DatePanel();
	
	
	/**
	 * Copied from the last date/time load; decides whether time zone, NTP and date are validated
	 * and sent on save.
	 */
	private boolean isTimeConfigurable = false;
	
	
	//SAVE CONFIG
	
	private Button submitButton = new Button("Save");
	
	
	public abstract String getPageName();
	
	// Default implementation returns "this"; subclasses may override it
	// to perform additional processing.
	public Widget getMainPanel()
	{
		return this;
	}

	/////////////////////////////////////////////////////////////////////
	// GENERAL SECTION
	/////////////////////////////////////////////////////////////////////

	 void addGeneral()
	 {
		   Label generalTitle = new Label("General");
		   generalTitle.setStylePrimaryName("subtitle");
		   generalTitle.setHeight("30px");
		   add(generalTitle);
	 }
	 
	 
	//build screen elements
	
	 void addSystemName()
	 {
		   systemName = new MTTextBox("", 8, 9);
		   add(new DualPanel(new Label("System name:"), systemName, labelWidth));	   
	 }

	
	/////////////////////////////////////////////////////////////////////
	// DATE AND TIME SECTION
	/////////////////////////////////////////////////////////////////////
	
	 void addDateAndTimeNTPandSubmit()
	 {
		   Label dateAndTimeTitle = new Label("Date and Time");
		   dateAndTimeTitle.setStylePrimaryName("subtitle");
		   dateAndTimeTitle.setHeight("30px");
		   add(dateAndTimeTitle);
		   
		   add(new DualPanel(new Label("Current date and time: "), currentTimeValue, labelWidth));
		   add(new DualPanel(new Label("Date and time format: "), locales, labelWidth));
		   
		   //shown when the time is not configurable
		   VerticalPanel emptyPane = new VerticalPanel();
		   // Becomes child 1 of dateAndTimePanel, shown only when the server reports time as
		   // configurable.
		   VerticalPanel timeConfigPane = new VerticalPanel();
		   timeConfigPane.add(new DualPanel(new Label("Time zone: "), timeZones, labelWidth));
		   
		   Label ntpLabel = new Label("NTP synchronization: ");
		   HorizontalPanel ntpEnabledPanel = new HorizontalPanel();
		   ntpEnabledPanel.add(getNtpEnabled());
		   ntpEnabledPanel.add(getNtpDisabled());
		   timeConfigPane.add(new DualPanel(ntpLabel, ntpEnabledPanel, labelWidth));
		   
		   // One handler serves both radio buttons and reads only the Enabled button, so clicking
		   // Disabled passes false and brings up the date panel.
		   ClickHandler ntpenabledlistener = new ClickHandler() {
			   public void onClick(ClickEvent event) {
				   setNTPEnabled(getNtpEnabled().getValue());
			   }
		   };
		   getNtpEnabled().addClickHandler(ntpenabledlistener);
		   getNtpDisabled().addClickHandler(ntpenabledlistener);
		   
		   // The order of adding fixes the deck indices: ntpConfig is 0 and dateConfig is 1,
		   // matching setNTPEnabled.
		   dateOrNTPConfig.add(ntpConfig);
		   dateOrNTPConfig.add(dateConfig);
		   dateOrNTPConfig.setWidth("80%");
		   timeConfigPane.add(dateOrNTPConfig);
		   
		   dateAndTimePanel.add(emptyPane);
		   dateAndTimePanel.add(timeConfigPane);
		   // Starts on the empty pane until date/time data says the time can be configured.
		   dateAndTimePanel.showWidget(0);
		   add(dateAndTimePanel);
		   
		   add(new Spacer());
		   
		   // genericSave catches its own validation errors and returns before the server replies,
		   // so save() runs on every click, even when validation failed.
		   ButtonListener submitListener = new ButtonListenerAdapter() {
			   public void onClick(Button button, EventObject e) {
				   genericSave();
				   save();
			   }
		   };
		   submitButton.addListener(submitListener);
		   HTML text_save = new HTML("<span id=\"paragraph\">Click <b>Save</b> to save your settings and continue.</span>");
		   add(new DualPanel(text_save, submitButton, "300px"));
	 }
	
	/**
	 * Each flag is set by its own request's success; together they gate the single completion
	 * notice.
	 */
	private boolean networkLoaded = false;
	private boolean dateTimeLoaded = false;
	
	/**
	 * Initializes data from server on this page.
	 * 
	 * @param loadingCallback callback notified when both network and date/time data are loaded.
	 */	
	public void initData(final PageLoadingCallback loadingCallback)
	{
		// Reset so a repeated initData waits for two fresh responses, not ones left from an
		// earlier load.
		networkLoaded = false;;
		dateTimeLoaded = false;;

		//load ui content
        XAdminMediator.getInstance().getPageContentService().getNetworkConfigTransferObject(new AsyncCallback<NetworkConfigTransferObject>(){
			public void onSuccess(NetworkConfigTransferObject networkConfig) {
				genericInitFromNetworkConfigTransferObject(networkConfig);
				networkLoaded = true;
				checkLoadingDone(loadingCallback);
			}
			// Completion is reported here directly because this request's flag never becomes true,
			// so checkLoadingDone cannot report it.
			public void onFailure(Throwable caught) {
				loadingCallback.pageLoadingCompleted();
				MessageBox.alert("failure to get the frame information - \n"+caught.getMessage());
			}
        });
        
		//load ui content 
        XAdminMediator.getInstance().getPageContentService().getTimeDate(new AsyncCallback<DateTimeTransferObject>(){
 			public void onSuccess(DateTimeTransferObject transferObject) {
 				initFromDateTimeTransferObject(transferObject);
 				dateTimeLoaded = true;
 				checkLoadingDone(loadingCallback);
 			}
 			public void onFailure(Throwable caught) {
 				loadingCallback.pageLoadingCompleted();
 				MessageBox.alert("failure to get the frame information - \n"+caught.getMessage());
 			}
        }); 			
	}
	
	 public void  initFromDateTimeTransferObject(DateTimeTransferObject transferObject)
	 {
        Date currentDate = transferObject.getDate();
        currentTimeValue.setText(dateTimeFormat.format(currentDate));//return entire date and time text
        // The date panel is seeded with the same server date, so saving without edits sends back
        // roughly the loaded time.
        dateConfig.setDate(currentDate);
        

			
		// The item whose text equals the locale id is selected; for items ["en_US","fr_FR"] and id
		// "fr_FR", index 1 is selected. With no match the list keeps its default selection, and
		// with duplicates the last match wins.
		String  selectedLocale = transferObject.getLocaleID();	
		String [] strLocales = transferObject.getLocales();
		locales.clear();
		for (int i = 0; i < strLocales.length; i++)
		{
  			locales.addItem(strLocales[i]);
   			if (selectedLocale.compareTo(strLocales[i]) == 0)
  	 			locales.setSelectedIndex(i);   //default selection
		 }
		
		// A visible item count of 1 renders the list as a drop-down.
		locales.setVisibleItemCount(1);

		// When time is not configurable, the time zone list, NTP address and radio buttons keep
		// whatever values they held before.
		if (transferObject.isTimeConfigurable())
		{
 
            String  selectedTimeZone = transferObject.getTimeZoneID();
            String [] strTimeZones = transferObject.getTimeZones();
            timeZones.clear();
            for (int i = 0; i < strTimeZones.length; i++)
    		{
				timeZones.addItem(strTimeZones[i]);
        		if (selectedTimeZone.compareTo(strTimeZones[i]) == 0)
    	 			timeZones.setSelectedIndex(i);   //default selection
     		}
		    
			timeZones.setVisibleItemCount(1);
 
			
  		ntpConfig.setFromString(transferObject.getNtpIPAddress());
 		// Called after the address is filled, so the deck switches to a panel that already holds
 		// current data.
 		setNTPEnabled(transferObject.isNtpEnabled()); 	
		}
		
		isTimeConfigurable = transferObject.isTimeConfigurable();
		// Index 1 is timeConfigPane and index 0 the empty pane, as added in
		// addDateAndTimeNTPandSubmit.
		dateAndTimePanel.showWidget(transferObject.isTimeConfigurable() ? 1 : 0);

	 }
	//initialize panels with data from the network config	
	private void genericInitFromNetworkConfigTransferObject(NetworkConfigTransferObject networkConfig)
	{
		systemName.setText(networkConfig.getSystemName());	
		frameIP.setFromString(networkConfig.getFrameIP());
		networkMask.setFromString(networkConfig.getNetworkMask());
		gateway.setFromString(networkConfig.getGateway());
		
		systemDetectedLinkMode.setText(networkConfig.getSystemDetectedLinkModeName());	
		// Ids and names are paired by position after splitting on '#'; for example, "1#2" and
		// "Auto#100M" give the items (Auto,1) and (100M,2). The names list must have at least as
		// many parts as the ids list.
		final String[] supportedModesIds = networkConfig.getSystemSupportedLinkModesIds().split("#");
	    final String[] supportedModesNames = networkConfig.getSystemSupportedLinkModesNames().split("#");
	    systemLinkModeBox.clear();
	    for (int i =0; i < supportedModesIds.length; i++) {
	    	systemLinkModeBox.addItem(supportedModesNames[i], supportedModesIds[i]);
        }
	    
	    // Selection matches on item value (the id), not the name, and stops at the first match;
	    // with no match the default selection stays.
	    final String systemConfiguredLinkMode = networkConfig.getSystemConfiguredLinkMode();
	    for (int i = 0; i < systemLinkModeBox.getItemCount(); i++) {
	    	if (systemLinkModeBox.getValue(i).equals(systemConfiguredLinkMode)) {
	    		systemLinkModeBox.setSelectedIndex(i);
	    		break;
	    	}
	    }
        
		
		
		
		useNameResolution.setValue(networkConfig.isNameResolutionEnabled());
		
		// Cleared so that repeated loads do not stack expansion rows.
		cardsPanel.clear();
		
		expandable = networkConfig.isExpandable();
		if (networkConfig.isExpandable())
		{
			useExpansion= new CheckBox();
			cardsPanel.add(new DualPanel(new Label("Enable expansion:"),useExpansion, labelWidth));
			useExpansion.setValue(networkConfig.isExpanded());
			
	       	ClickHandler expansionHandler =
	    		new ClickHandler(){
			    	public void onClick(ClickEvent event) {
			    		// The server toggles expansion at once rather than on Save; the returned
			    		// config is then redrawn through the subclass init alone, without
			    		// reloading the generic fields.
			    		XAdminMediator.getInstance().setLoading(true);
			    		XAdminMediator.getInstance().getPageContentService().toggleExpansion(useExpansion.getValue(), new AsyncCallback<NetworkConfigTransferObject>(){
						public void onSuccess(NetworkConfigTransferObject networkConfig) {
							XAdminMediator.getInstance().updatePendingChanges();
							initFromNetworkConfigTransferObject(networkConfig);
							XAdminMediator.getInstance().setLoading(false);
						}
						public void onFailure(Throwable caught) {
							XAdminMediator.getInstance().setLoading(false);
							MessageBox.alert("failure to toggle expansion - \n"+caught.getMessage());
						}
			           });	
			    	}
 			
			    };
			 useExpansion.addClickHandler(expansionHandler);	
		}
	    	
		systemFrameRate50Hz.setValue(networkConfig.isSystemFrameRate50Hz());
		// Runs last, so subclass fields are filled after the generic ones and after cardsPanel has
		// been rebuilt.
		initFromNetworkConfigTransferObject(networkConfig);	
	}
	
	 protected void setNTPEnabled(boolean enabled)
	 {
		 getNtpEnabled().setValue(enabled);
		 getNtpDisabled().setValue(!enabled);
		 dateOrNTPConfig.setAnimationEnabled(true);
		 // Index 0 is the NTP address and index 1 the manual date/time panel.
		 dateOrNTPConfig.showWidget(enabled? 0 : 1);
	 }
	 
	  
	 protected void setIpPanelActive(int panelIndex, boolean visible)
	 {
		 // Child 0 holds the card's IP settings and child 1 is shown when the card is inactive.
		 cardIpSettingPanels[panelIndex].showWidget(visible? 0 : 1);
	 }
   
  
 	private void checkLoadingDone(PageLoadingCallback loadingCallback) {
		if (networkLoaded && dateTimeLoaded) {
			loadingCallback.pageLoadingCompleted();
		}	
	}

	/**
	 * The locale is always sent; time zone, NTP state, NTP address and date are set only when time
	 * is configurable, so otherwise they stay unset in the object.
	 */
	protected DateTimeTransferObject getDateTimeTransferObject() throws InvalidValue
	 {
		DateTimeTransferObject transferObject = new DateTimeTransferObject();
		//locale
		transferObject.setLocaleID(locales.getItemText(locales.getSelectedIndex()));
		//there is time to be saved
  		if (isTimeConfigurable)
  		{
  			//time zone, ntp, date, ntpenabled
  			transferObject.setTimeZoneID(timeZones.getItemText(timeZones.getSelectedIndex()));
  			transferObject.setNtpEnabled(getNtpEnabled().getValue());
  			transferObject.setNtpIPAddress(ntpConfig.toString());
  			// The date widgets can throw InvalidValue here; it propagates to genericSave, which
  			// shows it as an alert.
  			transferObject.setDate(dateConfig.getDate());
  		}
  		return transferObject;
	 }
   
   public void setNtpEnabled(RadioButton ntpEnabled) {
		this.ntpEnabled = ntpEnabled;
	}

	public RadioButton getNtpEnabled() {
		return ntpEnabled;
	}
	
	public void setNtpDisabled(RadioButton ntpDisabled) {
		this.ntpDisabled = ntpDisabled;
	}

	public RadioButton getNtpDisabled() {
		return ntpDisabled;
	}
	
	
 	/**
 	 * Called after genericSave on every Save click.
 	 */
 	protected abstract void save();
 	
	//registers time and date
	private class DatePanel extends VerticalPanel
	{
		private UITime currentTime = new UITime();
		private UIDate currentDate = new UIDate();
		
		public DatePanel()
		{
			add(currentDate);
			add(currentTime);
		}
		
		/**
		 * Both widgets get the same Date, one for its date part and one for its time part.
		 */
		public void setDate(Date date)
		{
			currentDate.setDate(date);
			currentTime.setDate(date);
		}
		
		/**
		 * Starts from the current client Date and lets the date widget, then the time widget,
		 * apply their values to it; either may throw InvalidValue.
		 */
		public Date getDate () throws InvalidValue {
			Date date = new Date();
			
			currentDate.applyDate(date);
			currentTime.applyDate(date);
			
			return date;
		}
		
	}
	
	
 //////////////////////////////////////////////////////////////////////////////////////////////////////
 //
 //  UI UTILITIES
 //
 /////////////////////////////////////////////////////////////////////////////////////////////////////
 	protected class IpActiveClickHandler implements ClickHandler
 	{
		/**
		 * Binds each handler to one card position in cardIpSettingPanels.
		 */
		private final int checkBoxIndex;
		IpActiveClickHandler(int checkBoxIndex)
		{
			this.checkBoxIndex = checkBoxIndex;
		}
		
		public void onClick(ClickEvent event) {
			// Casts the event source, so the handler may only be attached to a CheckBox.
			CheckBox checkBox = (CheckBox) event.getSource();
 			setIpPanelActive(checkBoxIndex, checkBox.getValue());
 		}
 	}


 	protected class Spacer extends SimplePanel
 	{
		public Spacer()
		{
			// Gives a fixed 25px vertical gap between sections.
			setHeight("25px");
		}
 	}
 	
 	
 	/**
 	 * Checks run in order and stop at the first InvalidValue, whose message is shown; in that case
 	 * nothing is sent to the server.
 	 */
 	protected void genericSave()
 	{

 		try
 		{
 			//checks for errors Here!
 			checkSystemName();
  			frameIP.validate();
  			networkMask.validate();
  			gateway.validate();
  			

  			
  			for (UIIPAddress ip : cardIPs)
  			{
  				ip.validate();
  			}
  			
  			for (UIIPAddress ip : cardNetworkMasks)
  			{
  				ip.validate();
  			}
  			
  			for (UIIPAddress ip : gatewayIPs)
  			{
  				ip.validate();
  			}
 			
  			// Runs after every address has validated, so comparisons are made only between
  			// well-formed values.
  			checkDuplicateIP();

  	  		if (isTimeConfigurable)
  	  		{  			
	 			// The NTP address is validated only when time is configurable, matching what
	 			// getDateTimeTransferObject sends.
	 			ntpConfig.validate();
	 		}
  			

  			DateTimeTransferObject data = getDateTimeTransferObject();
	        
 	  		
 			// Network and date/time settings go to the server in a single call; on success the
 			// pending-changes state is refreshed.
 			XAdminMediator.getInstance().getPageContentService().saveSystemConfig(getNetworkConfigTransferObject(), data, new AsyncCallback<Void>()
 			{

				public void onSuccess(Void result)
				{
					//call update function
					XAdminMediator.getInstance().updatePendingChanges();
					MessageBox.alert("The configuration has been saved. Do not forget to apply the changes at the end of the session.");
				}

				public void onFailure(Throwable caught)
				{
				     MessageBox.alert("failure to save the frame information - \n"+caught.getMessage());
				}

 				 
		 	})	;
 		} catch (InvalidValue e)
 		{
 			MessageBox.alert(e.getMessage());
 		}
 	}
 	
 	private void checkDuplicateIP() throws InvalidValue 
 	{
 		// First rejects any card IP equal to the frame IP, then compares every pair x<y; with
 		// three cards that is (0,1), (0,2) and (1,2). Equality is decided by UIIPAddress.equals.
 		for (UIIPAddress ip : cardIPs)
 			if (ip.equals(frameIP))
 				throw new InvalidValue(DUPLICATE_IP_MESSAGE); 
 		
 		for (int x=0;x<cardIPs.length;x++)
 	 		for (int y=x+1;y<cardIPs.length;y++)
 	 			if (cardIPs[x].equals(cardIPs[y]))
 	 				throw new InvalidValue(DUPLICATE_IP_MESSAGE); 
	}

	protected  abstract void checkSystemName() throws InvalidValue;
	
	
	
 	protected abstract NetworkConfigTransferObject getNetworkConfigTransferObject();  	
 	
 	protected abstract int getCardAmount(int cardIndex);
	
	/**
	 * Called after the generic fields load and again after each expansion toggle.
	 */
	protected abstract void initFromNetworkConfigTransferObject(NetworkConfigTransferObject networkConfig);



}
