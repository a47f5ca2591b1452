/*
 * Builds the AXO2 system configuration form and converts it to and from a
 * NetworkConfigTransferObject. The constructor lays out the fixed system fields and an empty
 * cardsPanel. initFromNetworkConfigTransferObject fills that panel with one block of widgets per
 * card row from the server and keeps each widget in per-card arrays indexed by card.
 * getNetworkConfigTransferObject reads those widgets back into a new transfer object, so it needs
 * the init method to have run first.
 */
package com.briberia.xadmin.client;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.MessageBox;
import com.briberia.xadmin.client.model.NetworkConfigTransferObject;
import com.briberia.xadmin.client.util.handlers.DefaultSystemNameKeyPressHandler;
import com.briberia.xadmin.client.util.ui.DualPanel;
import com.briberia.xadmin.client.util.ui.InvalidValue;
import com.briberia.xadmin.client.util.ui.MTTextBox;
import com.briberia.xadmin.client.util.ui.UIIPAddress;

public class SystemAXO2ConfigPageHandler extends AbstractSystemConfigPageHandler {
   /**
    * One controller address widget per card, loaded from column 20 and written back to column 20;
    * save() validates these.
    */
   protected UIIPAddress []controllerIPs;
   /**
    * One slot number box per card, loaded from column 18 and written back to column 18 as its
    * text.
    */
   protected MTTextBox []densiteFrameSlotNumbers;
   
   @SuppressWarnings("deprecation")
   public SystemAXO2ConfigPageHandler() {
      addGeneral();
      addSystemName();
      systemName.addKeyPressHandler(new DefaultSystemNameKeyPressHandler());
      systemFrameRate50Hz = new CheckBox();
      add(new DualPanel(new Label("50 Hz system frame rate:"), systemFrameRate50Hz, "200"));
      
      Label ethernetTitle = new Label("Ethernet");
      ethernetTitle.setStylePrimaryName("subtitle");
      ethernetTitle.setHeight("30px");
      add(ethernetTitle);

      String frameIPLabel = "Frame IP address:";
      frameIP = new UIIPAddress(frameIPLabel, " . . . "); 
      add(frameIP);     
        
      networkMask = new UIIPAddress("Network mask:", " . . . "); 
      add(networkMask);     
         
      gateway = new UIIPAddress("Default gateway:", " . . . ", true);
      add(gateway);

      // Link Mode
      systemLinkModeBox = new ListBox();
      add(new DualPanel(new Label("Detected link mode:"), systemDetectedLinkMode, "200"));
      add(new DualPanel(new Label("Configured link mode:"), systemLinkModeBox, "200"));

      //name resolution enabled
      useNameResolution = new CheckBox();

      // cardsPanel starts empty; card blocks are added to it only by
      // initFromNetworkConfigTransferObject.
      cardsPanel = new VerticalPanel();
      add(cardsPanel);
      add(new Spacer());

      addDateAndTimeNTPandSubmit();
   }

   @Override
   public String getPageName() {
      return "SystemConfig";
   }

   @Override
   public Widget getMainPanel() {
      return this;
   }

   @Override
   protected void checkSystemName() throws InvalidValue {
      // An empty name is rejected first, then any name over 8 characters: "SYSTEM01" (8) passes,
      // "SYSTEM012" (9) throws.
      if(systemName.isEmpty())
         throw new InvalidValue("The system name must not be empty.");
      if(systemName.getText().length() > 8)
         throw new InvalidValue("The system name is limited to 8 characters.");
   }

   @Override
   protected NetworkConfigTransferObject getNetworkConfigTransferObject() {
      NetworkConfigTransferObject transferObject = new NetworkConfigTransferObject();

      // System config
      transferObject.setSystemName(systemName.getText());
      transferObject.setFrameIP(frameIP.toString());
      transferObject.setNetworkMask(networkMask.toString());
      transferObject.setGateway(gateway.toString());

      // Stays the empty string when the list box has no items; otherwise it is the selected item's
      // value, not its display name.
      String configuredLinkMode = "";
      if(systemLinkModeBox.getItemCount() > 0) {
         configuredLinkMode = systemLinkModeBox.getValue(systemLinkModeBox.getSelectedIndex());
      }
      transferObject.setSystemConfiguredLinkMode(configuredLinkMode);
      // Half duplex is true only for the exact value "100,half"; any other value, including the
      // empty string, gives false.
      transferObject.setHalfDuplex(configuredLinkMode.equals("100,half"));

      transferObject.setNameResolution(useNameResolution.getValue());

      transferObject.setExpandable(expandable);
      // The expansion checkbox is read only for expandable systems; otherwise expanded is sent as
      // false.
      if(expandable)
         transferObject.setExpanded(useExpansion.getValue());
      else
         transferObject.setExpanded(false);

      transferObject.setSystemFrameRate50Hz(systemFrameRate50Hz.getValue());

      // Cards Config
      String ipsForTransferObject[][] = new String[cardIPs.length][21];

      for(int i = 0; i < cardIPs.length; i ++) {
         ipsForTransferObject[i][0] = "";
         ipsForTransferObject[i][1] = cardActiveCheckBoxes[i].getValue().toString();
         ipsForTransferObject[i][2] = "";
         ipsForTransferObject[i][3] = cardIPs[i].toString();
         ipsForTransferObject[i][4] = "";
         ipsForTransferObject[i][5] = cardNetworkMasks[i].toString();
         ipsForTransferObject[i][6] = "";
         // Sends the selected mode's id, taken from column 13 at load time, not the name from
         // column 14.
         ipsForTransferObject[i][7] = cardLinkModes[i].getValue(cardLinkModes[i].getSelectedIndex());
         ipsForTransferObject[i][8] = "";
         ipsForTransferObject[i][9] = "";
         ipsForTransferObject[i][10] = "";
         ipsForTransferObject[i][11] = "";
         ipsForTransferObject[i][12] = "";
         ipsForTransferObject[i][13] = ""; 
         ipsForTransferObject[i][14] = "";
         ipsForTransferObject[i][16] = gatewayIPs[i].toString();
         ipsForTransferObject[i][18] = densiteFrameSlotNumbers[i].getText();
         ipsForTransferObject[i][20] = controllerIPs[i].toString();
      }

      transferObject.setCardsIPs(ipsForTransferObject);
      return transferObject;
   }

   @Override
   protected void save() {
      // Each controller address is validated in card order; an invalid one raises an alert and the
      // loop continues, so one call can show several alerts.
      for (UIIPAddress ip : controllerIPs) {
         try {
            ip.validate();
         } catch (InvalidValue e) {
            MessageBox.alert(e.getMessage());
         }
      }
   }

   @Override
   protected int getCardAmount(int length) {
      return length;
   }

   @Override
   @SuppressWarnings("deprecation")
   protected void initFromNetworkConfigTransferObject(NetworkConfigTransferObject networkConfig) {
      // Columns per card row: 0 adapter name, 1 enabled flag, 2/3 IP label and value, 4/5 mask,
      // 6/7 link mode label and configured id, 9/11 a read-only label and value, 13/14
      // '#'-separated mode ids and names, 15/16 gateway, 17/18 slot number, 19/20 controller IP.
      String networkConfigCards[][] = networkConfig.getCardsIPs();

      cardIPs = new UIIPAddress [networkConfigCards.length];

      int cardAmt = getCardAmount(networkConfigCards.length);

      cardActiveCheckBoxes = new CheckBox [cardAmt];
      cardIpSettingPanels = new DeckPanel [cardAmt];
      cardNetworkMasks = new UIIPAddress [cardAmt];
      cardLinkModes = new ListBox [cardAmt];
      controllerIPs = new UIIPAddress[cardAmt];
      gatewayIPs = new UIIPAddress[cardAmt];
      densiteFrameSlotNumbers = new MTTextBox[cardAmt];

      UIIPAddress previousIP = frameIP;

      for(int i = 0; i < networkConfigCards.length; i++) {
         cardsPanel.add(new Spacer());

         Label adapterLabel = new Label(networkConfigCards[i][0] + ":");
         cardActiveCheckBoxes[i] = new CheckBox("Enabled");
         // Boolean.valueOf gives true only for "true" in any letter case; other text or null
         // leaves the card disabled.
         cardActiveCheckBoxes[i].setValue(Boolean.valueOf(networkConfigCards[i][1]));

         ClickHandler handler = new IpActiveClickHandler(i);
         cardActiveCheckBoxes[i].addClickHandler(handler);

         cardsPanel.add(new DualPanel(adapterLabel, cardActiveCheckBoxes[i], "200"));

         VerticalPanel settingsPanel = new VerticalPanel();
         // The deck holds the settings panel as child 0 and an empty panel as child 1; both exist
         // before setIpPanelActive gets this card's enabled state.
         cardIpSettingPanels[i] = new DeckPanel();
         cardIpSettingPanels[i].setAnimationEnabled(true);

         cardIpSettingPanels[i].add(settingsPanel);
         cardIpSettingPanels[i].add(new VerticalPanel());

         setIpPanelActive(i, cardActiveCheckBoxes[i].getValue());
         cardsPanel.add(cardIpSettingPanels[i]);

         cardIPs[i] = new UIIPAddress(networkConfigCards[i][2], networkConfigCards[i][3], true);
         settingsPanel.add(cardIPs[i]);

         UIIPAddress netmask = new UIIPAddress(networkConfigCards[i][4] + ":", networkConfigCards[i][5], true);
         cardNetworkMasks[i] = netmask;

         settingsPanel.add(netmask);

         UIIPAddress gatewayIP = new UIIPAddress(networkConfigCards[i][15] + ":", networkConfigCards[i][16], true);
         gatewayIPs[i] = gatewayIP;

         settingsPanel.add(gatewayIP);

         UIIPAddress controllerIP = new UIIPAddress(networkConfigCards[i][19] + ":", networkConfigCards[i][20], true);
         controllerIPs[i] = controllerIP;
         settingsPanel.add(controllerIP);

         densiteFrameSlotNumbers[i] = new MTTextBox(networkConfigCards[i][18], 2, 2);
         settingsPanel.add(new DualPanel(new Label(networkConfigCards[i][17]), densiteFrameSlotNumbers[i], "200"));

         // Columns 9 and 11 are shown as plain labels, so they are not read back when saving.
         settingsPanel.add(new DualPanel(
               new Label(networkConfigCards[i][9] + ":"),
               new Label(networkConfigCards[i][11]),
         "200"));

         // Ids and names pair by position: "a#b" with "A#B" gives item A with value a and item B
         // with value b.
         String [] cardSupportedLinkModesIds = networkConfigCards[i][13].split("#");
         String [] cardSupportedLinkModesNames = networkConfigCards[i][14].split("#");
         cardLinkModes[i] = new ListBox();

         for(int j = 0; j < cardSupportedLinkModesIds.length; j++) {
            cardLinkModes[i].addItem(cardSupportedLinkModesNames[j], cardSupportedLinkModesIds[j]);
         }

         // Selects the first item whose value equals column 7; if none matches, the list box keeps
         // its own default selection.
         String configuredLinkMode = networkConfigCards[i][7];
         for(int j = 0; j < cardLinkModes[i].getItemCount(); j++) {
            if(cardLinkModes[i].getValue(j).equals(configuredLinkMode)) {
               cardLinkModes[i].setSelectedIndex(j);
               break;
            }
         }    
         settingsPanel.add(new DualPanel(new Label(networkConfigCards[i][6] + ":"), cardLinkModes[i], "200"));
      }
   }
}
