/*
 * Serializable bean for frame network settings: the main interface address, mask and gateway; a
 * separate STBP data interface; duplex and name-resolution flags; link-mode information; and
 * per-card addresses. Most members are plain accessors. setFrameModelID derives the expandable and
 * expanded flags from the numeric model code, so a later call to setExpandable or setExpanded
 * overrides what it set, and the reverse order loses the explicit values. The accessor names for a
 * few fields differ from the field names.
 */
package com.briberia.xadmin.client.model;

import java.io.Serializable;

public class NetworkConfigTransferObject implements Serializable {

	private static final long serialVersionUID = -5068441301508793703L;
    
    private String systemName;
    private String frameIP;
    private String networkMask;
    private String gateway;
    private String stbpDataIP;
    private String stbpDataNetworkMask;
    private String stbpDataGateway;

	/**
	 * Kept apart from halfDuplex; each flag has its own accessor pair, so setting one never
	 * changes the other.
	 */
	private boolean stbHalfDuplex;

	private boolean halfDuplex;
    private boolean useNameResolution;

	private boolean expandable;
	private boolean expanded;
	private boolean systemFrameRate50Hz;
    private boolean systemFrameModelSTBP;
    private String  systemConfiguredLinkMode;
    private String  systemDetectedLinkModeId;
    private String  systemDetectedLinkModeName;
    /**
     * Kept as single strings with no parsing here, so any list format inside them is left to the
     * code that builds and reads them.
     */
    private String  systemSupportedLinkModesIds;
    private String  systemSupportedLinkModesNames;
	/**
	 * Two-dimensional array stored by reference in both directions. Its shape is whatever the
	 * caller supplies, and it is null until set.
	 */
	private String[][] cardsIPs;
	private String frameModelID;
    
    /**
     * Makes the false defaults explicit; every other field starts as null or false.
     */
    public NetworkConfigTransferObject() {
       systemFrameRate50Hz = false;
       systemFrameModelSTBP = false;
   }

   public String getSystemName() {
      return systemName;
   }
   
   public void setSystemName(String systemName) {
      this.systemName = systemName;
   }

   public boolean isExpandable() {
      return expandable;
   }

   public void setExpandable(boolean expandable) {
      this.expandable = expandable;
   }
   
   /**
    * Integer.parseInt throws NumberFormatException for null or non-numeric input before any field
    * changes, so frameModelID keeps its old value. Example: "2" gives expandable true and expanded
    * false; "3" sets both true; "0", "1" or any other number sets expandable false and leaves
    * expanded as it was.
    */
   public void setFrameModelID(String frameModelID) {
	   int model = Integer.parseInt(frameModelID);
	   switch (model) {
		   case 0:
			   expandable = false;
			   break;
		   case 2:
			   expandable = true;
			   expanded = false;
			   break;
		   case 3:
			   expandable = true;
			   expanded = true;
			   break;
		   default:
			   expandable = false;
	   }
	   // Assigned only after the parse succeeds, so the stored ID always goes with the flags
	   // derived above.
	   this.frameModelID = frameModelID;
   }
   
   public boolean isExpanded() {
      return expanded;
   }

   public void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }
   
   public String getStbpDataIP() {
      return stbpDataIP;
   }

   public void setStbpDataIP(String stbpData1IP) {
      this.stbpDataIP = stbpData1IP;
   }

   public String getStbpDataGateway() {
      return stbpDataGateway;
   }

   public void setStbpDataGateway(String stbpData1Gateway) {
      this.stbpDataGateway = stbpData1Gateway;
   }
   
   public String getFrameIP() {
      return frameIP;
   }

   public String getFrameModelID() {
	   return frameModelID;
   }
   
   /**
    * The accessor pair uses "Stb" but reads and writes the stbpDataNetworkMask field.
    */
   public String getStbDataNetworkMask() {
      return stbpDataNetworkMask;
   }
   
   public void setStbDataNetworkMask(String stbNetworkMask) {
	   this.stbpDataNetworkMask = stbNetworkMask;
   }

   public void setFrameIP(String frameIP) {
      this.frameIP = frameIP;
   }
   
   public String getGateway() {
      return gateway;
   }
   
   public void setGateway(String gateway) {
      this.gateway = gateway;
   }
   
   public boolean isHalfDuplex() {
      return halfDuplex;
   }
   
   public void setHalfDuplex(boolean halfDuplex) {
      this.halfDuplex = halfDuplex;
   }     

   public boolean isStbHalfDuplex() {
	      return stbHalfDuplex;
	   }
	   
	   public void setStbHalfDuplex(boolean halfDuplex) {
	      this.stbHalfDuplex = halfDuplex;
	   } 
   
   public String getNetworkMask() {
      return networkMask;
   }
   
   public void setNetworkMask(String networkMask) {
      this.networkMask = networkMask;
   }

   public String[][] getCardsIPs() {
      return cardsIPs;
   }

   public void setCardsIPs(String[][] cardsIPs) {
      this.cardsIPs = cardsIPs;
   }

   public boolean isSystemFrameRate50Hz() {
      return systemFrameRate50Hz;
   }

   public void setSystemFrameRate50Hz(boolean rateIs50Hz) {
      this.systemFrameRate50Hz = rateIs50Hz;
   }
   
   public boolean isSystemFrameModelSTBP() {
       return systemFrameModelSTBP;
   }

   public void setSystemFrameModelSTBP(boolean systemFrameModelSTBP) {
       this.systemFrameModelSTBP = systemFrameModelSTBP;
   }
   
   public boolean isNameResolutionEnabled() {
      return useNameResolution;
   }
   
   public void setNameResolution(boolean useNameResolution) {
      this.useNameResolution = useNameResolution;
   }

   public String getSystemConfiguredLinkMode() {
      return systemConfiguredLinkMode;
   }
    
   public void setSystemConfiguredLinkMode(String configuredLinkMode) {
      this.systemConfiguredLinkMode = configuredLinkMode;
   }
   
   /**
    * Returns the detected mode ID; the name is stored separately and returned by
    * getSystemDetectedLinkModeName.
    */
   public String getSystemDetectedLinkMode() {
      return systemDetectedLinkModeId;
   }
    
   public void setSystemDetectedLinkModeId(String detectedLinkModeId) {
      this.systemDetectedLinkModeId = detectedLinkModeId;
   }
   
   public void setSystemDetectedLinkModeName(String linkMode) {
	   systemDetectedLinkModeName = linkMode;
   }
   
   public String getSystemDetectedLinkModeName(){
	   return systemDetectedLinkModeName;
   }
   
   public String getSystemSupportedLinkModesIds() {
      return systemSupportedLinkModesIds;
   }
   
   public void setSystemSupportedLinkModesIds(String supportedLinkModesIds) {
      this.systemSupportedLinkModesIds = supportedLinkModesIds;
   }
   
   public void setSystemSupportedLinkModesNames(String linkModes) {
	   systemSupportedLinkModesNames = linkModes;
   }
   
   public String getSystemSupportedLinkModesNames(){
	   return systemSupportedLinkModesNames;
   }
   	   
}
