/*
 * Picks one of two fixed sets of stylesheet and image paths for the client UI, based on the STBP
 * flag of a FrameModelTransferObject. Each constructor fills every path field once. After that,
 * each setter can replace one path independently, and the getters return whatever is current. The
 * frame model object is kept alongside, but changing it later does not re-select the paths.
 * toString prints every path field for logging or inspection.
 */
package com.briberia.xadmin.client.model;

import java.io.Serializable;

public class LookAndFeelTransferObject implements Serializable {

	private static final long serialVersionUID = -2441964626792390576L;

	/**
	 * Default resource set, used whenever the frame model is not STBP and by the no-argument
	 * constructor. Paths are relative, and all but the stylesheet sit under images/.
	 */
	public static final String STYLESHEET_NAME                = "stylesheet.css";
	public static final String CALENDAR_IMAGE_NAME            = "images/calendar.png";
	public static final String APP_IMAGE_NAME                 = "images/Xadmin.gif";
	public static final String LED_BLACK_IMAGE_NAME           = "images/led_black.png";
	public static final String LED_BLUE_IMAGE_NAME            = "images/led_blue.png";
	public static final String LED_GRAY_IMAGE_NAME            = "images/led_gray.png";
	public static final String LED_GREEN_IMAGE_NAME           = "images/led_green.png";
	public static final String LED_RED_IMAGE_NAME             = "images/led_red.png";
	public static final String LED_WHITE_IMAGE_NAME           = "images/led_white.png";
	public static final String LED_YELLOW_IMAGE_NAME          = "images/led_yellow.png";
	public static final String LI_IMAGE_NAME                  = "images/li.gif";
	public static final String LI16PX_IMAGE_NAME              = "images/li_16px_purple.gif";
	public static final String LOGO_IMAGE_NAME                = "images/logo.gif";
	public static final String LOG_OUT_IMAGE_NAME             = "images/logout.gif";
	public static final String RESET_CARD_OVER_IMAGE_NAME			= "images/resetCard-over.gif";
	public static final String RESET_CARD_IMAGE_NAME				= "images/resetCard.gif";
	public static final String SPACER_IMAGE_NAME              = "images/spacer.gif";
	public static final String TOP_IMAGE_NAME                 = "images/top.gif";
	public static final String UNKNOWN_IMAGE_NAME             = "images/unknown.gif";

	// Look and feel used for STBP frame models
	public static final String EV_STYLESHEET_NAME                = "EVStylesheet.css";
	/**
	 * Only the stylesheet, calendar, app, li16px, logo, logout and top entries differ from the
	 * default set. The LED, li, reset-card, spacer and unknown entries name the same files, so
	 * editing one of those shared files changes both looks.
	 */
	public static final String EV_CALENDAR_IMAGE_NAME            = "images/EVCalendar.png";
	public static final String EV_APP_IMAGE_NAME                 = "images/EVadmin.gif";
	public static final String EV_LED_BLACK_IMAGE_NAME           = "images/led_black.png";
	public static final String EV_LED_BLUE_IMAGE_NAME            = "images/led_blue.png";
	public static final String EV_LED_GRAY_IMAGE_NAME            = "images/led_gray.png";
	public static final String EV_LED_GREEN_IMAGE_NAME           = "images/led_green.png";
	public static final String EV_LED_RED_IMAGE_NAME             = "images/led_red.png";
	public static final String EV_LED_WHITE_IMAGE_NAME           = "images/led_white.png";
	public static final String EV_LED_YELLOW_IMAGE_NAME          = "images/led_yellow.png";
	public static final String EV_LI_IMAGE_NAME                  = "images/li.gif";
	public static final String EV_LI16PX_IMAGE_NAME              = "images/li_16px_blue.gif";
	public static final String EV_LOGO_IMAGE_NAME                = "images/EVLogo.gif";
	public static final String EV_LOG_OUT_IMAGE_NAME             = "images/EVLogout.gif";
	public static final String EV_RESET_CARD_OVER_IMAGE_NAME			= "images/resetCard-over.gif";
	public static final String EV_RESET_CARD_IMAGE_NAME				= "images/resetCard.gif";
	public static final String EV_SPACER_IMAGE_NAME              = "images/spacer.gif";
	public static final String EV_TOP_IMAGE_NAME                 = "images/EVTop.gif";
	public static final String EV_UNKNOWN_IMAGE_NAME             = "images/unknown.gif";
	
	
	/**
	 * One field per resource, with the same order and meaning as the constant groups above. Each
	 * holds the path actually served to the UI, which may differ from both constant sets once a
	 * setter has been used.
	 */
	private String stylesheetName;
	private String calendarImageName;
	private String appImageName;
	private String ledBlackImageName;
	private String ledBlueImageName;
	private String ledGrayImageName;
	private String ledGreenImageName;
	private String ledRedImageName;
	private String ledWhiteImageName;
	private String ledYellowImageName;
	private String liImageName;
	private String li16pxImageName;
	private String logoImageName;
	private String logoutImageName;
	private String resetCardOverImageName;
	private String resetCardImageName;
	private String spacerImageName;
	private String topImageName;
	private String unknownImageName;
	
	/**
	 * Set only by the frame-model constructor or by setFrameModel. The no-argument constructor
	 * leaves it null, so callers of getFrameModel must allow for that.
	 */
	private FrameModelTransferObject frameModel;

	/**
	 * The argument must not be null, because isFrameModelSTBP is called on it and a null would
	 * throw NullPointerException before any field is set. Example: a model built as (false, false,
	 * true, false) gets stylesheetName "EVStylesheet.css" and logoImageName "images/EVLogo.gif"; a
	 * model of all false gets "stylesheet.css" and "images/logo.gif".
	 */
	public LookAndFeelTransferObject(FrameModelTransferObject frameModelTO){
		
		frameModel = frameModelTO;
		
		// Only the STBP flag decides the set. Kaleido, Rainbow and AXO2 are never read, so a model
		// with STBP and Rainbow both true still gets the EV paths, and one with only AXO2 true
		// gets the defaults.
		if (frameModelTO.isFrameModelSTBP()) {
			stylesheetName = EV_STYLESHEET_NAME;
			calendarImageName = EV_CALENDAR_IMAGE_NAME;
			appImageName = EV_APP_IMAGE_NAME;
			ledBlackImageName = EV_LED_BLACK_IMAGE_NAME;
			ledBlueImageName = EV_LED_BLUE_IMAGE_NAME;
			ledGrayImageName = EV_LED_GRAY_IMAGE_NAME;
			ledGreenImageName = EV_LED_GREEN_IMAGE_NAME;
			ledRedImageName = EV_LED_RED_IMAGE_NAME;
			ledWhiteImageName = EV_LED_WHITE_IMAGE_NAME;
			ledYellowImageName = EV_LED_YELLOW_IMAGE_NAME;
			liImageName = EV_LI_IMAGE_NAME;
			li16pxImageName = EV_LI16PX_IMAGE_NAME;
			logoImageName = EV_LOGO_IMAGE_NAME;
			logoutImageName = EV_LOG_OUT_IMAGE_NAME;
			resetCardOverImageName = EV_RESET_CARD_OVER_IMAGE_NAME;
			resetCardImageName = EV_RESET_CARD_IMAGE_NAME;
			spacerImageName = EV_SPACER_IMAGE_NAME;
			topImageName = EV_TOP_IMAGE_NAME;
			unknownImageName = EV_UNKNOWN_IMAGE_NAME;
		} else {
			stylesheetName = STYLESHEET_NAME;
			calendarImageName = CALENDAR_IMAGE_NAME;
			appImageName = APP_IMAGE_NAME;
			ledBlackImageName = LED_BLACK_IMAGE_NAME;
			ledBlueImageName = LED_BLUE_IMAGE_NAME;
			ledGrayImageName = LED_GRAY_IMAGE_NAME;
			ledGreenImageName = LED_GREEN_IMAGE_NAME;
			ledRedImageName = LED_RED_IMAGE_NAME;
			ledWhiteImageName = LED_WHITE_IMAGE_NAME;
			ledYellowImageName = LED_YELLOW_IMAGE_NAME;
			liImageName = LI_IMAGE_NAME;
			li16pxImageName = LI16PX_IMAGE_NAME;
			logoImageName = LOGO_IMAGE_NAME;
			logoutImageName = LOG_OUT_IMAGE_NAME;
			resetCardOverImageName = RESET_CARD_OVER_IMAGE_NAME;
			resetCardImageName = RESET_CARD_IMAGE_NAME;
			spacerImageName = SPACER_IMAGE_NAME;
			topImageName = TOP_IMAGE_NAME;
			unknownImageName = UNKNOWN_IMAGE_NAME;
		}
	}
	
	public FrameModelTransferObject getFrameModel() {
		return frameModel;
	}

	/**
	 * Replaces the stored model only. The path fields keep the set chosen at construction, so
	 * switching to an STBP model here leaves the default paths in place.
	 */
	public void setFrameModel(FrameModelTransferObject frameModel) {
		this.frameModel = frameModel;
	}

	/**
	 * Always yields the default set with a null frame model. The assignments match the else branch
	 * of the other constructor, so any change to the default set must be made in both places.
	 */
	public LookAndFeelTransferObject() {
		this.stylesheetName = STYLESHEET_NAME;
		this.calendarImageName = CALENDAR_IMAGE_NAME;
		this.appImageName = APP_IMAGE_NAME;
		this.ledBlackImageName = LED_BLACK_IMAGE_NAME;
		this.ledBlueImageName = LED_BLUE_IMAGE_NAME;
		this.ledGrayImageName = LED_GRAY_IMAGE_NAME;
		this.ledGreenImageName = LED_GREEN_IMAGE_NAME;
		this.ledRedImageName = LED_RED_IMAGE_NAME;
		this.ledWhiteImageName = LED_WHITE_IMAGE_NAME;
		this.ledYellowImageName = LED_YELLOW_IMAGE_NAME;
		this.liImageName = LI_IMAGE_NAME;
		this.li16pxImageName = LI16PX_IMAGE_NAME;
		this.logoImageName = LOGO_IMAGE_NAME;
		this.logoutImageName = LOG_OUT_IMAGE_NAME;
		this.resetCardOverImageName = RESET_CARD_OVER_IMAGE_NAME;
		this.resetCardImageName = RESET_CARD_IMAGE_NAME;
		this.spacerImageName = SPACER_IMAGE_NAME;
		this.topImageName = TOP_IMAGE_NAME;
		this.unknownImageName = UNKNOWN_IMAGE_NAME;
	}
	
	/**
	 * Each setter changes one path without touching the others, so mixing values from both sets is
	 * possible, and no check is made for null or empty names.
	 */
	public String getStylesheetName() {
		return stylesheetName;
	}
	public void setStylesheetName(String stylesheetName) {
		this.stylesheetName = stylesheetName;
	}
	public String getCalendarImageName() {
		return calendarImageName;
	}
	public void setCalendarImageName(String calendarImageName) {
		this.calendarImageName = calendarImageName;
	}
	public String getAppImageName() {
		return appImageName;
	}
	public void setAppImageName(String appImageName) {
		this.appImageName = appImageName;
	}
	public String getLedBlackImageName() {
		return ledBlackImageName;
	}
	public void setLedBlackImageName(String ledBlackImageName) {
		this.ledBlackImageName = ledBlackImageName;
	}
	public String getLedBlueImageName() {
		return ledBlueImageName;
	}
	public void setLedBlueImageName(String ledBlueImageName) {
		this.ledBlueImageName = ledBlueImageName;
	}
	public String getLedGrayImageName() {
		return ledGrayImageName;
	}
	public void setLedGrayImageName(String ledGrayImageName) {
		this.ledGrayImageName = ledGrayImageName;
	}
	public String getLedGreenImageName() {
		return ledGreenImageName;
	}
	public void setLedGreenImageName(String ledGreenImageName) {
		this.ledGreenImageName = ledGreenImageName;
	}
	public String getLedRedImageName() {
		return ledRedImageName;
	}
	public void setLedRedImageName(String ledRedImageName) {
		this.ledRedImageName = ledRedImageName;
	}
	public String getLedWhiteImageName() {
		return ledWhiteImageName;
	}
	public void setLedWhiteImageName(String ledWhiteImageName) {
		this.ledWhiteImageName = ledWhiteImageName;
	}
	public String getLedYellowImageName() {
		return ledYellowImageName;
	}
	public void setLedYellowImageName(String ledYellowImageName) {
		this.ledYellowImageName = ledYellowImageName;
	}
	public String getLiImageName() {
		return liImageName;
	}
	public void setLiImageName(String liImageName) {
		this.liImageName = liImageName;
	}
	public String getLi16pxImageName() {
		return li16pxImageName;
	}
	public void setLi16pxImageName(String li16pxImageName) {
		this.li16pxImageName = li16pxImageName;
	}
	public String getLogoImageName() {
		return logoImageName;
	}
	public void setLogoImageName(String logoImageName) {
		this.logoImageName = logoImageName;
	}
	public String getLogoutImageName() {
		return logoutImageName;
	}
	public void setLogoutImageName(String logoutImageName) {
		this.logoutImageName = logoutImageName;
	}
	public String getResetCardOverImageName() {
		return resetCardOverImageName;
	}

	public void setResetCardOverImageName(String resetCardOverImageName) {
		this.resetCardOverImageName = resetCardOverImageName;
	}

	public String getResetCardImageName() {
		return resetCardImageName;
	}

	public void setResetCardImageName(String resetCardImageName) {
		this.resetCardImageName = resetCardImageName;
	}

	public String getSpacerImageName() {
		return spacerImageName;
	}
	public void setSpacerImageName(String spacerImageName) {
		this.spacerImageName = spacerImageName;
	}
	public String getTopImageName() {
		return topImageName;
	}
	public void setTopImageName(String topImageName) {
		this.topImageName = topImageName;
	}
	public String getUnknownImageName() {
		return unknownImageName;
	}
	public void setUnknownImageName(String unknownImageName) {
		this.unknownImageName = unknownImageName;
	}

	/**
	 * Fields are listed in alphabetical order rather than declaration order. The frame model is
	 * left out, so two objects with equal output can still hold different frame models.
	 */
	@Override
	public String toString() {
		return "LookAndFeelTransferObject [appImageName=" + appImageName
				+ ", calendarImageName=" + calendarImageName
				+ ", ledBlackImageName=" + ledBlackImageName
				+ ", ledBlueImageName=" + ledBlueImageName
				+ ", ledGrayImageName=" + ledGrayImageName
				+ ", ledGreenImageName=" + ledGreenImageName
				+ ", ledRedImageName=" + ledRedImageName
				+ ", ledWhiteImageName=" + ledWhiteImageName
				+ ", ledYellowImageName=" + ledYellowImageName
				+ ", li16pxImageName=" + li16pxImageName + ", liImageName="
				+ liImageName + ", logoImageName=" + logoImageName
				+ ", logoutImageName=" + logoutImageName
				+ ", resetCardImageName=" + resetCardImageName
				+ ", resetCardOverImageName=" + resetCardOverImageName
				+ ", spacerImageName=" + spacerImageName + ", stylesheetName="
				+ stylesheetName + ", topImageName=" + topImageName
				+ ", unknownImageName=" + unknownImageName + "]";
	}

	
}
