/*
 * Builds and runs a GWT settings page that edits the system name, Ethernet ports, per-card network
 * settings and date and time, then sends them to the server. The constructor lays out the fixed
 * widgets, choosing which ones appear from the frame model flags read from XAdminMediator.
 * initData starts two concurrent requests, and each one fills its part of the page through
 * initFromNetworkConfigTransferObject or initFromDateTimeTransferObject. The card section is built
 * only on a network load. Save validates the fields, builds both transfer objects and sends them
 * in one call, so it relies on the card arrays from a completed network load.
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
import com.briberia.xadmin.client.util.SystemHostnameValidator;
import com.briberia.xadmin.client.util.handlers.DefaultSystemNameKeyPressHandler;
import com.briberia.xadmin.client.util.handlers.SystemHostnameKeyPressHandler;
import com.briberia.xadmin.client.util.ui.DualPanel;
import com.briberia.xadmin.client.util.ui.InvalidValue;
import com.briberia.xadmin.client.util.ui.MTTextBox;
import com.briberia.xadmin.client.util.ui.UIDate;
import com.briberia.xadmin.client.util.ui.UIIPAddress;
import com.briberia.xadmin.client.util.ui.UITime;

import java.util.Date;

/**
 * The page is itself the panel that getMainPanel returns. Its layout is built once in the
 * constructor, and only the card section and the list contents are rebuilt on each load.
 */
public class SystemConfigPageHandler extends VerticalPanel implements PageHandler {

	/**
	 * Created for every frame model but added to the page only when the model is neither Rainbow
	 * nor STBP. Its value is still loaded and sent on save in all models.
	 */
	private CheckBox systemFrameRate50Hz;

	/**
	 * Width passed to every DualPanel label column and to the NTP address field, so all rows share
	 * one label column.
	 */
	private final String labelWidth = "200";

	private MTTextBox systemName;
	private UIIPAddress frameIP;
	private UIIPAddress networkMask;
	private UIIPAddress gateway;
	private Label systemDetectedLinkMode = new Label();
	/**
	 * The constructor replaces this instance for non-STBP frames. For STBP frames this instance
	 * stays off the page, but it is still filled on load and read on save.
	 */
	private ListBox systemLinkModeBox = new ListBox();

	private UIIPAddress stbpDataIP;
	private UIIPAddress stbpNetworkMask;
	private UIIPAddress stbpGateway;
	/**
	 * Never added to the page; it only carries the loaded half-duplex flag back into the save
	 * request.
	 */
	private CheckBox stbHalfDuplex;

	private CheckBox useNameResolution;

	/**
	 * Mirrors the last loaded isExpandable. When it is false, useExpansion may never have been
	 * created, so save sends expanded=false instead of reading the checkbox.
	 */
	private boolean expandable;
	private CheckBox useExpansion;

	/**
	 * Rebuilt on every network load with one entry per card row. For Rainbow frames the per-card
	 * arrays below share its indices; for other frames they have zero length.
	 */
	private UIIPAddress[] cardIPs;

	private CheckBox[] cardActiveCheckBoxes;
	/**
	 * Each deck holds the card's settings panel at index 0 and an empty panel at index 1.
	 */
	private DeckPanel[] cardIpSettingPanels;
	private UIIPAddress[] cardNetworkMasks;
	private UIIPAddress[] gatewayIPs;
	private ListBox[] cardLinkModes;

	private VerticalPanel cardsPanel;

	/**
	 * Read once in the constructor. Together with the Rainbow flag it decides which widgets are on
	 * the page, which validators run and which card layout is built.
	 */
	private boolean systemFrameModelSTBP = false;

	private boolean systemFrameModelRainbow = false;

	private static final DateTimeFormat dateTimeFormat = DateTimeFormat
	        .getFormat("EEEE MMMM d, yyyy hh:mm:ss aa zzzz");

	private static final String DUPLICATE_IP_MESSAGE = "Duplicate IP address. An IP address can only be used once.";

	private static final String SAME_SUBNET_IP_MESSAGE = "Data and Managment Ethernet ports must be in two different subnets.";

	private Label currentTimeValue = new Label();
	private ListBox timeZones = new ListBox();
	private ListBox locales = new ListBox();

	/**
	 * Index 0 is an empty pane and index 1 holds the time zone and NTP controls. A load shows
	 * index 1 only when the server reports that time is configurable.
	 */
	private DeckPanel dateAndTimePanel = new DeckPanel();

	/**
	 * Index 0 shows the NTP server address and index 1 the manual date panel.
	 */
	private DeckPanel dateOrNTPConfig = new DeckPanel();
	private RadioButton ntpEnabled = new RadioButton("ntpEnabledGroup",
	        "Enabled");
	private RadioButton ntpDisabled = new RadioButton("ntpEnabledGroup",
	        "Disabled");
	private UIIPAddress ntpConfig = new UIIPAddress("NTP server IP address:",
	        labelWidth, "0.0.0.0");
	private DatePanel dateConfig = new DatePanel();

	/**
	 * Set by each date and time load. When it is false, save neither validates the NTP address nor
	 * sends time zone, NTP or date values.
	 */
	private boolean isTimeConfigurable = false;

	private Button submitButton = new Button("Save");

	public SystemConfigPageHandler() {
		systemFrameModelSTBP = XAdminMediator.isFrameModelSTBP();
		systemFrameModelRainbow = XAdminMediator.isFrameModelRainbow();

		Label generalTitle = new Label("General");
		generalTitle.setStylePrimaryName("subtitle");
		generalTitle.setHeight("30px");
		add(generalTitle);

		systemName = new MTTextBox("", 8, 9);

		add(new DualPanel(new Label("System name:"), systemName, labelWidth));
		// The key filter matches the rule checkSystemName applies later: hostname rules for
		// Rainbow and STBP, the eight-character default otherwise.
		if (systemFrameModelRainbow || systemFrameModelSTBP) {
			systemName.addKeyPressHandler(new SystemHostnameKeyPressHandler());
		} else {
			systemName.addKeyPressHandler(new DefaultSystemNameKeyPressHandler());
		}

		systemFrameRate50Hz = new CheckBox();
		if (!systemFrameModelRainbow && !systemFrameModelSTBP) {
			add(new DualPanel(new Label("50 Hz system frame rate:"),
			        systemFrameRate50Hz, labelWidth));
		}

		add(new Spacer());

		Label ethernetTitle = new Label("Ethernet");
		ethernetTitle.setStylePrimaryName("subtitle");
		ethernetTitle.setHeight("30px");
		add(ethernetTitle);

		String frameIPLabel = "Frame IP address:";
		if (systemFrameModelSTBP || systemFrameModelRainbow) {
			frameIPLabel = "Management IP address:";
		}

		frameIP = new UIIPAddress(frameIPLabel, " . . . ");
		add(frameIP);
		networkMask = new UIIPAddress("Network mask:", " . . . ");
		add(networkMask);
		gateway = new UIIPAddress("Default gateway:", " . . . ", true);
		add(gateway);

		if (!systemFrameModelSTBP) {
			systemLinkModeBox = new ListBox();

			add(new DualPanel(new Label("Detected link mode:"),
			        systemDetectedLinkMode, labelWidth));
			add(new DualPanel(new Label("Configured link mode:"),
			        systemLinkModeBox, labelWidth));
		}

		useNameResolution = new CheckBox();

		// The STBP data-port widgets are created for every model because
		// getNetworkConfigTransferObject reads them unconditionally. They are added to the page
		// only for STBP.
		stbpDataIP = new UIIPAddress("Data IP address:", " . . . ");
		stbpNetworkMask = new UIIPAddress("Network mask:", " . . . ");
		stbpGateway = new UIIPAddress("Gateway:", " . . . ", true);
		stbHalfDuplex = new CheckBox();

		if (systemFrameModelSTBP) {
			add(new Spacer());
			add(stbpDataIP);
			add(stbpNetworkMask);
			add(stbpGateway);
			add(new Spacer());
			add(new DualPanel(new Label("Use name resolution:"),
			        useNameResolution, labelWidth));
		}

		cardsPanel = new VerticalPanel();
		add(cardsPanel);
		add(new Spacer());

		Label dateAndTimeTitle = new Label("Date and Time");
		dateAndTimeTitle.setStylePrimaryName("subtitle");
		dateAndTimeTitle.setHeight("30px");
		add(dateAndTimeTitle);

		add(new DualPanel(new Label("Current date and time: "),
		        currentTimeValue, labelWidth));
		add(new DualPanel(new Label("Date and time format: "), locales,
		        labelWidth));

		VerticalPanel emptyPane = new VerticalPanel();
		VerticalPanel timeConfigPane = new VerticalPanel();
		timeConfigPane.add(new DualPanel(new Label("Time zone: "), timeZones,
		        labelWidth));
		Label ntpLabel = new Label("NTP synchronization: ");
		HorizontalPanel ntpEnabledPanel = new HorizontalPanel();
		ntpEnabledPanel.add(ntpEnabled);
		ntpEnabledPanel.add(ntpDisabled);
		timeConfigPane.add(new DualPanel(ntpLabel, ntpEnabledPanel, labelWidth));
		// One handler serves both radio buttons and reads only ntpEnabled, so clicking either
		// button sets the deck from the state of the enabled button.
		ClickHandler ntpenabledlistener = new ClickHandler() {
			public void onClick(ClickEvent event) {
				setNTPEnabled(ntpEnabled.getValue());
			}
		};
		ntpEnabled.addClickHandler(ntpenabledlistener);
		ntpDisabled.addClickHandler(ntpenabledlistener);

		dateOrNTPConfig.add(ntpConfig);
		dateOrNTPConfig.add(dateConfig);
		dateOrNTPConfig.setWidth("80%");
		timeConfigPane.add(dateOrNTPConfig);

		dateAndTimePanel.add(emptyPane);
		dateAndTimePanel.add(timeConfigPane);
		// Stays on the empty pane until the date and time load reports whether time is
		// configurable.
		dateAndTimePanel.showWidget(0);
		add(dateAndTimePanel);
		add(new Spacer());

		// submitButton is a GWT-Ext Button, so save is attached through a GWT-Ext listener rather
		// than a GWT ClickHandler.
		ButtonListener submitListener = new ButtonListenerAdapter() {
			public void onClick(com.gwtext.client.widgets.Button button,
			        EventObject e) {
				save();
			}
		};

		submitButton.addListener(submitListener);

		HTML text_save = new HTML(
		        "<span id=\"paragraph\">Click <b>Save</b> to save your settings and continue.</span>");
		add(new DualPanel(text_save, submitButton, "300px"));
	}

	public String getPageName() {
		return "SystemConfig";
	}

	public Widget getMainPanel() {
		return this;
	}

	private boolean networkLoaded = false;
	private boolean dateTimeLoaded = false;

	/**
	 * The two requests run concurrently and may return in either order. Both flags are reset first
	 * so that checkLoadingDone reports completion only after both requests of this load succeed. A
	 * failure reports completion at once, without waiting for the other request.
	 */
	public void initData(final PageLoadingCallback loadingCallback) {
		networkLoaded = false;
		dateTimeLoaded = false;
		XAdminMediator
		        .getInstance()
		        .getPageContentService()
		        .getNetworkConfigTransferObject(
		                new AsyncCallback<NetworkConfigTransferObject>() {

			                public void onSuccess(
			                        NetworkConfigTransferObject networkConfig) {
				                initFromNetworkConfigTransferObject(networkConfig);
				                // Set only after the widgets are filled, so completion is never
				                // reported while the card section is half built.
				                networkLoaded = true;
				                checkLoadingDone(loadingCallback);
			                }

			                public void onFailure(Throwable caught) {
				                loadingCallback.pageLoadingCompleted();
				                MessageBox
				                        .alert("failure to get the frame information - \n"
				                                + caught.getMessage());
			                }

		                });
		XAdminMediator.getInstance().getPageContentService()
		        .getTimeDate(new AsyncCallback<DateTimeTransferObject>() {
			        public void onSuccess(DateTimeTransferObject transferObject) {
				        initFromDateTimeTransferObject(transferObject);
				        dateTimeLoaded = true;
				        checkLoadingDone(loadingCallback);
			        }

			        public void onFailure(Throwable caught) {
				        loadingCallback.pageLoadingCompleted();
				        MessageBox
				                .alert("failure to get the frame information - \n"
				                        + caught.getMessage());
			        }

		        });
	}

	/**
	 * Validation runs in field order and stops at the first InvalidValue, whose message is shown
	 * in an alert. Nothing is sent unless every check passes.
	 */
	private void save() {
		try {
			checkSystemName();
			frameIP.validate();
			networkMask.validate();
			gateway.validate();

			if (systemFrameModelSTBP) {
				stbpDataIP.validate();
				stbpNetworkMask.validate();
				stbpGateway.validate();
			}

			for (UIIPAddress ip : cardIPs) {
				ip.validate();
			}

			// For non-Rainbow frames this array is empty, so only the card IPs are validated.
			for (UIIPAddress ip : cardNetworkMasks) {
				ip.validate();
			}

			// STBP frames check the management and data ports against each other; other frames
			// check the card IPs for duplicates.
			if (systemFrameModelSTBP) {
				checkStbProbeIP();
			} else {
				checkDuplicateIP();
			}

			if (isTimeConfigurable) {
				ntpConfig.validate();
			}

			// Built before the network object and inside the try, because reading the manual date
			// can throw InvalidValue, which must stop the save.
			DateTimeTransferObject data = getDateTimeTransferObject();
			XAdminMediator
			        .getInstance()
			        .getPageContentService()
			        .saveSystemConfig(getNetworkConfigTransferObject(), data,
			                new AsyncCallback<Void>() {
				                public void onSuccess(Void result) {
					                // Refreshes the pending-changes state held by XAdminMediator.
					                // The saved settings still need a separate apply step, as the
					                // alert tells the user.
					                XAdminMediator.getInstance()
					                        .updatePendingChanges();
					                MessageBox
					                        .alert("The configuration has been saved. Do not forget to apply the changes at the end of the session.");
				                }

				                public void onFailure(Throwable caught) {
					                MessageBox
					                        .alert("failure to save the frame information - \n"
					                                + caught.getMessage());
				                }

			                });
		} catch (InvalidValue e) {
			MessageBox.alert(e.getMessage());
		}
	}

	/**
	 * On a frame that is neither Rainbow nor STBP, "ABCDEFGHI" (nine characters) fails the length
	 * check while "ABCDEFGH" passes. Rainbow and STBP names are checked by
	 * SystemHostnameValidator, which throws its own InvalidValue.
	 */
	private void checkSystemName() throws InvalidValue {
		if (systemFrameModelRainbow || systemFrameModelSTBP) {
			SystemHostnameValidator.validate(systemName.getText());
		} else {
			if (systemName.isEmpty()) {
				throw new InvalidValue("The system name must not be empty.");
			}

			if (systemName.getText().length() > 8) {
				throw new InvalidValue(
				        "The system name is limited to 8 characters.");
			}
		}
	}

	/**
	 * Makes two passes. The first compares each card with frameIP; the second compares every pair
	 * of cards once, with x < y, so three cards give the pairs (0,1), (0,2) and (1,2). Equality is
	 * whatever UIIPAddress.equals defines, and gateways are not compared.
	 */
	private void checkDuplicateIP() throws InvalidValue {
		// vérifier que toutes les IP sont différentes
		for (UIIPAddress ip : cardIPs) {
			if (ip.equals(frameIP)) {
				throw new InvalidValue(DUPLICATE_IP_MESSAGE);
			}
		}

		for (int x = 0; x < cardIPs.length; x++) {
			for (int y = x + 1; y < cardIPs.length; y++) {
				if (cardIPs[x].equals(cardIPs[y])) {
					throw new InvalidValue(DUPLICATE_IP_MESSAGE);
				}
			}
		}
	}

	private void checkStbProbeIP() throws InvalidValue {
		// vérifier que les 2 IP sont différentes
		if (frameIP.equals(stbpDataIP)) {
			throw new InvalidValue(DUPLICATE_IP_MESSAGE);
		}

		// vérifier que les 2 IPs sont dans un subnet différent
		String frameNetworkAddress = frameIP.getNetworkAddress(networkMask);
		String dataNetworkAddress = stbpDataIP
		        .getNetworkAddress(stbpNetworkMask);

		if (frameNetworkAddress.equals(dataNetworkAddress)) {
			throw new InvalidValue(SAME_SUBNET_IP_MESSAGE);
		}

		if (frameIP.startsWith("169.254.")) {
			throw new InvalidValue(frameIP
			        + " cannot be used. Must not use 169.254.x.x IP addresses.");
		}

		if (stbpDataIP.startsWith("169.254.")) {
			throw new InvalidValue(
			        stbpDataIP
			                + " cannot be used. Must not use 169.254.x.x IP addresses.");
		}

		// vérifier que les 2 IDs sont dans le subnet de leur gateway
		String frameGatewayNetworkAddress = gateway
		        .getNetworkAddress(networkMask);
		// The management gateway is masked with the management mask, so its result must equal the
		// frameNetworkAddress computed above.
		if (!frameNetworkAddress.equals(frameGatewayNetworkAddress)) {
			throw new InvalidValue("The Management Ethernet port gateway "
			        + '"' + gateway + '"'
			        + " and the configured IP address must belong to the "
			        + "same subnet.");
		}

		String dataGatewayNetworkAddress = stbpGateway
		        .getNetworkAddress(stbpNetworkMask);
		if (!dataNetworkAddress.equals(dataGatewayNetworkAddress)) {
			throw new InvalidValue("The Data Ethernet port gateway " + '"'
			        + stbpGateway + '"'
			        + " and the configured IP address must belong to the "
			        + "same subnet.");
		}
	}

	/**
	 * Notifies the callback that the page loading is completed, once both the
	 * network settings and the date/time settings are loaded.
	 */
	private void checkLoadingDone(PageLoadingCallback loadingCallback) {
		if (networkLoaded && dateTimeLoaded) {
			loadingCallback.pageLoadingCompleted();
		}
	}

	/**
	 * Also called after each expansion toggle with the config the server returns. Each call
	 * rebuilds every card widget from scratch and replaces the earlier array contents.
	 */
	private void initFromNetworkConfigTransferObject(
	        NetworkConfigTransferObject networkConfig) {
		systemName.setText(networkConfig.getSystemName());
		frameIP.setFromString(networkConfig.getFrameIP());
		networkMask.setFromString(networkConfig.getNetworkMask());
		gateway.setFromString(networkConfig.getGateway());

		systemDetectedLinkMode.setText(networkConfig
		        .getSystemDetectedLinkModeName());

		// Ids and names are parallel lists joined with '#'. For example, ids "10,full#100,half"
		// with names "10 Full#100 Half" give two items whose values are the ids. The names string
		// must split into at least as many parts as the ids string.
		String[] supportedModesIds = networkConfig
		        .getSystemSupportedLinkModesIds().split("#");
		String[] supportedModesNames = networkConfig
		        .getSystemSupportedLinkModesNames().split("#");
		systemLinkModeBox.clear();
		for (int i = 0; i < supportedModesIds.length; i++) {
			systemLinkModeBox.addItem(supportedModesNames[i],
			        supportedModesIds[i]);
		}

		// system link mode settings
		String systemConfiguredLinkMode = networkConfig
		        .getSystemConfiguredLinkMode();
		// Selects the first item whose id equals the configured mode. If none matches, the
		// selection is left as the list already had it.
		for (int i = 0; i < systemLinkModeBox.getItemCount(); i++) {
			if (systemLinkModeBox.getValue(i).equals(systemConfiguredLinkMode)) {
				systemLinkModeBox.setSelectedIndex(i);
				break;
			}
		}

		stbpDataIP.setFromString(networkConfig.getStbpDataIP());
		stbpNetworkMask.setFromString(networkConfig.getStbDataNetworkMask());
		stbpGateway.setFromString(networkConfig.getStbpDataGateway());
		stbHalfDuplex.setValue(networkConfig.isStbHalfDuplex());

		useNameResolution.setValue(networkConfig.isNameResolutionEnabled());

		// Clearing first removes the old expansion checkbox and card widgets before the new ones
		// are added.
		cardsPanel.clear();
		expandable = networkConfig.isExpandable();
		if (networkConfig.isExpandable()) {
			useExpansion = new CheckBox();
			cardsPanel.add(new DualPanel(new Label("Enable expansion:"),
			        useExpansion, labelWidth));
			useExpansion.setValue(networkConfig.isExpanded());
			// A click sends the new value to the server immediately rather than waiting for Save.
			// The returned config rebuilds this section, and the loading state is switched off on
			// both success and failure.
			ClickHandler expansionHandler = new ClickHandler() {
				public void onClick(ClickEvent event) {
					XAdminMediator.getInstance().setLoading(true);
					XAdminMediator
					        .getInstance()
					        .getPageContentService()
					        .toggleExpansion(useExpansion.getValue(),
					                new AsyncCallback<NetworkConfigTransferObject>() {
						                public void onSuccess(
						                        NetworkConfigTransferObject networkConfig) {
							                XAdminMediator.getInstance()
							                        .updatePendingChanges();
							                initFromNetworkConfigTransferObject(networkConfig);
							                XAdminMediator.getInstance()
							                        .setLoading(false);
						                }

						                public void onFailure(Throwable caught) {
							                XAdminMediator.getInstance()
							                        .setLoading(false);
							                MessageBox
							                        .alert("failure to toggle expansion - \n"
							                                + caught.getMessage());
						                }
					                });
				}
			};
			useExpansion.addClickHandler(expansionHandler);
		}

		systemFrameRate50Hz.setValue(networkConfig.isSystemFrameRate50Hz());

		// Each row is read by fixed index: 0 is the card label; 1 is the active flag, parsed with
		// Boolean.valueOf so only "true" in any case enables it; 2 and 3 are the IP label and
		// value; 4 and 5 the mask label and value; 6 and 7 the link mode label and configured id;
		// 9 and 11 a label and a read-only value; 13 and 14 the '#'-joined mode ids and names.
		// Non-Rainbow frames read only indices 0 and 3.
		String[][] networkConfigCards = networkConfig.getCardsIPs();

		cardIPs = new UIIPAddress[networkConfigCards.length];

		// Non-Rainbow frames get zero-length per-card arrays; only cardIPs is sized to the row
		// count.
		int cardAmt = 0;
		if (systemFrameModelRainbow) {
			cardAmt = networkConfigCards.length;
		}
		cardActiveCheckBoxes = new CheckBox[cardAmt];
		cardIpSettingPanels = new DeckPanel[cardAmt];
		cardNetworkMasks = new UIIPAddress[cardAmt];
		cardLinkModes = new ListBox[cardAmt];
		gatewayIPs = new UIIPAddress[cardAmt];

		// Each non-Rainbow card IP is built with the previous address widget, starting from
		// frameIP, so the cards form a chain in row order.
		UIIPAddress previousIP = frameIP;
		for (int i = 0; i < networkConfigCards.length; i++) {
			if (systemFrameModelRainbow) {
				cardsPanel.add(new Spacer());
				Label adapterLabel = new Label(networkConfigCards[i][0] + ":");
				cardActiveCheckBoxes[i] = new CheckBox("Enabled");
				cardActiveCheckBoxes[i].setValue(Boolean
				        .valueOf(networkConfigCards[i][1]));

				ClickHandler handler = new IpActiveClickHandler(i);
				cardActiveCheckBoxes[i].addClickHandler(handler);

				cardsPanel.add(new DualPanel(adapterLabel,
				        cardActiveCheckBoxes[i], labelWidth));

				VerticalPanel settingsPanel = new VerticalPanel();
				cardIpSettingPanels[i] = new DeckPanel();
				cardIpSettingPanels[i].setAnimationEnabled(true);
				cardIpSettingPanels[i].add(settingsPanel);
				cardIpSettingPanels[i].add(new VerticalPanel());

				// Runs before the deck is added to the page, so the card starts on its settings
				// panel or its empty panel according to the loaded flag.
				setIpPanelActive(i, cardActiveCheckBoxes[i].getValue());

				cardsPanel.add(cardIpSettingPanels[i]);

				cardIPs[i] = new UIIPAddress(networkConfigCards[i][2],
				        networkConfigCards[i][3], true);
				settingsPanel.add(cardIPs[i]);

				UIIPAddress netmask = new UIIPAddress(networkConfigCards[i][4]
				        + ":", networkConfigCards[i][5], true);

				cardNetworkMasks[i] = netmask;
				settingsPanel.add(netmask);

				settingsPanel.add(new DualPanel(new Label(
				        networkConfigCards[i][9] + ":"), new Label(
				        networkConfigCards[i][11]), labelWidth));

				String[] cardSupportedLinkModesIds = networkConfigCards[i][13]
				        .split("#");
				String[] cardSupportedLinkModesNames = networkConfigCards[i][14]
				        .split("#");

				cardLinkModes[i] = new ListBox();
				for (int j = 0; j < cardSupportedLinkModesIds.length; j++) {
					cardLinkModes[i].addItem(cardSupportedLinkModesNames[j],
					        cardSupportedLinkModesIds[j]);
				}

				// card link mode settings
				String configuredLinkMode = networkConfigCards[i][7];
				for (int j = 0; j < cardLinkModes[i].getItemCount(); j++) {
					if (cardLinkModes[i].getValue(j)
					        .equals(configuredLinkMode)) {
						cardLinkModes[i].setSelectedIndex(j);
						break;
					}
				}
				settingsPanel
				        .add(new DualPanel(new Label(
				                networkConfigCards[i][6] + ":"),
				                cardLinkModes[i], labelWidth));
			} else {
				cardIPs[i] = new UIIPAddress(networkConfigCards[i][0] + ":",
				        networkConfigCards[i][3], previousIP);
				previousIP = cardIPs[i];
				cardsPanel.add(cardIPs[i]);
			}
		}
	}

	/**
	 * True shows index 0, the card's IP settings; false shows index 1, the empty panel. Hiding
	 * does not remove the widgets, and their values are still validated and sent on save.
	 */
	private void setIpPanelActive(int panelIndex, boolean visible) {
		cardIpSettingPanels[panelIndex].showWidget(visible ? 0 : 1);
	}

	/**
	 * Fixed 25px gap used between page sections and before each Rainbow card.
	 */
	private class Spacer extends SimplePanel {

		public Spacer() {
			setHeight("25px");
		}
	}

	private class IpActiveClickHandler implements ClickHandler {

		/**
		 * The index is fixed at creation, so each handler toggles only its own card's deck; the
		 * checkbox state is read from the event source.
		 */
		private final int checkBoxIndex;

		IpActiveClickHandler(int checkBoxIndex) {
			this.checkBoxIndex = checkBoxIndex;
		}

		public void onClick(ClickEvent event) {
			CheckBox checkBox = (CheckBox) event.getSource();
			setIpPanelActive(checkBoxIndex, checkBox.getValue());
		}
	}

	/**
	 * Label columns are sent as empty strings, and only values the user can edit are filled. Each
	 * row has 21 slots. For Rainbow frames, indices 1, 3, 5 and 7 carry values and 0, 2, 4, 6 and
	 * 8 to 14 are "". For other frames only index 3 has a value, 0 to 2 are "" and the rest stay
	 * null. Indices 15 to 20 stay null in every row.
	 */
	private NetworkConfigTransferObject getNetworkConfigTransferObject() {
		NetworkConfigTransferObject transferObject = new NetworkConfigTransferObject();
		transferObject.setSystemName(systemName.getText());
		transferObject.setFrameIP(frameIP.toString());
		transferObject.setNetworkMask(networkMask.toString());
		transferObject.setGateway(gateway.toString());
		transferObject.setStbpDataIP(stbpDataIP.toString());
		transferObject.setStbDataNetworkMask(stbpNetworkMask.toString());
		transferObject.setStbpDataGateway(stbpGateway.toString());

		String configuredLinkMode = "";
		// An empty list yields "" and therefore halfDuplex false; a selected id of "100,half" sets
		// halfDuplex true.
		if (systemLinkModeBox.getItemCount() > 0) {
			configuredLinkMode = systemLinkModeBox.getValue(systemLinkModeBox
			        .getSelectedIndex());
		}
		transferObject.setSystemConfiguredLinkMode(configuredLinkMode);
		transferObject.setHalfDuplex(configuredLinkMode.equals("100,half"));

		transferObject.setNameResolution(useNameResolution.getValue());
		transferObject.setStbHalfDuplex(stbHalfDuplex.getValue());

		transferObject.setExpandable(expandable);
		if (expandable) {
			transferObject.setExpanded(useExpansion.getValue());
		} else {
			transferObject.setExpanded(false);
		}

		transferObject.setSystemFrameRate50Hz(systemFrameRate50Hz.getValue());

		String[][] ipsForTransferObject = new String[cardIPs.length][21];

		for (int i = 0; i < cardIPs.length; i++) {
			ipsForTransferObject[i][0] = "";
			ipsForTransferObject[i][1] = systemFrameModelRainbow ? cardActiveCheckBoxes[i]
			        .getValue().toString() : "";
			ipsForTransferObject[i][2] = "";
			ipsForTransferObject[i][3] = cardIPs[i].toString();

			if (systemFrameModelRainbow) {
				ipsForTransferObject[i][4] = "";
				ipsForTransferObject[i][5] = cardNetworkMasks[i].toString();
				ipsForTransferObject[i][6] = "";
				ipsForTransferObject[i][7] = cardLinkModes[i].getValue(cardLinkModes[i]
				        .getSelectedIndex());
				ipsForTransferObject[i][8] = "";
				ipsForTransferObject[i][9] = "";
				ipsForTransferObject[i][10] = "";
				ipsForTransferObject[i][11] = "";
				ipsForTransferObject[i][12] = "";
				ipsForTransferObject[i][13] = "";
				ipsForTransferObject[i][14] = "";
			}
		}

		transferObject.setCardsIPs(ipsForTransferObject);
		return transferObject;
	}

	/**
	 * Sets both buttons explicitly so the pair stays consistent when this is called from a load as
	 * well as from a click. Enabled shows the NTP address; disabled shows the manual date panel.
	 */
	private void setNTPEnabled(boolean enabled) {
		ntpEnabled.setValue(enabled);
		ntpDisabled.setValue(!enabled);
		dateOrNTPConfig.setAnimationEnabled(true);
		dateOrNTPConfig.showWidget(enabled ? 0 : 1);
	}

	/**
	 * The locale and time zone lists are refilled from the server's lists, and the entry equal to
	 * the current id is selected. With duplicate entries the last match wins, because the loops do
	 * not stop at the first. The time zone and NTP widgets are refreshed only when time is
	 * configurable.
	 */
	public void initFromDateTimeTransferObject(
	        DateTimeTransferObject transferObject) {
		// date
		Date currentDate = transferObject.getDate();
		// Shown with the fixed pattern above: full weekday and month names, then 12-hour time with
		// AM/PM and the full zone name.
		currentTimeValue.setText(dateTimeFormat.format(currentDate));
		dateConfig.setDate(currentDate);

		// date format
		String selectedLocale = transferObject.getLocaleID();
		String[] strLocales = transferObject.getLocales();
		locales.clear();
		for (int i = 0; i < strLocales.length; ++i) {
			locales.addItem(strLocales[i]);
			if (selectedLocale.compareTo(strLocales[i]) == 0) {
				locales.setSelectedIndex(i);
			}
		}
		locales.setVisibleItemCount(1);

		if (transferObject.isTimeConfigurable()) {
			// time zone
			String selectedTimeZone = transferObject.getTimeZoneID();
			String[] strTimeZones = transferObject.getTimeZones();
			timeZones.clear();
			for (int i = 0; i < strTimeZones.length; ++i) {
				timeZones.addItem(strTimeZones[i]);
				if (selectedTimeZone.compareTo(strTimeZones[i]) == 0) {
					timeZones.setSelectedIndex(i);
				}
			}
			timeZones.setVisibleItemCount(1);

			// NTP
			ntpConfig.setFromString(transferObject.getNtpIPAddress());
			setNTPEnabled(transferObject.isNtpEnabled());
		}
		// Stored after the widgets are filled; save reads it to decide what to validate and send.
		isTimeConfigurable = transferObject.isTimeConfigurable();
		dateAndTimePanel.showWidget(transferObject.isTimeConfigurable() ? 1
		        : 0);
	}

	/**
	 * The locale is always sent by its display text. The time zone, NTP settings and date are set
	 * only when time is configurable; otherwise they keep the transfer object's defaults.
	 */
	private DateTimeTransferObject getDateTimeTransferObject()
	        throws InvalidValue {
		DateTimeTransferObject transferObject = new DateTimeTransferObject();
		transferObject.setLocaleID(locales.getItemText(locales
		        .getSelectedIndex()));
		if (isTimeConfigurable) {
			transferObject.setTimeZoneID(timeZones.getItemText(timeZones
			        .getSelectedIndex()));
			transferObject.setNtpEnabled(ntpEnabled.getValue());
			transferObject.setNtpIPAddress(ntpConfig.toString());
			transferObject.setDate(dateConfig.getDate());
		}
		return transferObject;
	}

	/**
	 * Manual date entry, shown when NTP is disabled. It splits one Date across a date widget and a
	 * time widget.
	 */
	private class DatePanel extends VerticalPanel {
		private UITime currentTime = new UITime();
		private UIDate currentDate = new UIDate();

		public DatePanel() {
			add(currentDate);
			add(currentTime);
		}

		public void setDate(Date date) {
			currentDate.setDate(date);
			currentTime.setDate(date);
		}

		/**
		 * Starts from the current client time. The date widget and then the time widget write
		 * their values onto that same object, and either one may throw InvalidValue.
		 */
		public Date getDate() throws InvalidValue {
			Date date = new Date();
			currentDate.applyDate(date);
			currentTime.applyDate(date);
			return date;
		}
	}
}
