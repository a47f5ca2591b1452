package com.briberia.xadmin.client.statusoption;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.gwtext.client.core.Function;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.Tool;
import com.briberia.monako.sam.snapshot.SnapFrame;
import com.briberia.monako.sam.snapshot.SnapSlot;
import com.briberia.xadmin.client.StatusAndOptionPageHandler;
import com.briberia.xadmin.client.XAdminMediator;

/** View of a frame (base info band)
 * */
public class FramePanel extends Panel {
	
	/**
	 * Hard slot ID passed to resetCard when the virtual frame is reset.
	 */
	private static final int CONTROL_SLOT_HARD_ID_FOR_VIRTUAL_FRAME = 10;
	/**
	 * Only the card table of this hard slot ID may update the frame title.
	 */
	private static final int INFO_SLOT_HARD_ID_FOR_VIRTUAL_FRAME = 1;
	private final SnapFrame frame;
	private final StatusAndOptionPageHandler statusAndOption;

	// adapts message to type of frame
	private boolean isFrameModelSTBP = false;
	/**
	 * These defaults may refer to the static constants declared below. The constructor swaps them
	 * for the STBP texts.
	 */
	private String toolTipText = TOOL_TIP_TEXT;
	private String confirmationText = CONFIRMATION_TEXT;
	private String successText = SUCCESS_TEXT;
	private String failureText = FAILURE_TEXT;
	
	private static final String TOOL_TIP_TEXT = "Reset multi-viewer";
	private static final String TOOL_TIP_STBP_TEXT = "Reset EdgeVision";
	private static final String CONFIRMATION_TEXT = "Are you sure you want to reset the multi-viewer?";
	private static final String CONFIRMATION_STBP_TEXT = "Are you sure you want to reset the EdgeVision?";
	private static final String SUCCESS_TEXT = 
		"Multi-viewer has been reset successfully.<br>Statuses will be reloaded in 20 seconds...";
	private static final String SUCCESS_STBP_TEXT = 
		"EdgeVision has been reset successfully.<br>Statuses will be reloaded in 20 seconds...";
	private static final String FAILURE_TEXT = "Could not reset multi-viewer: ";
	private static final String FAILURE_STBP_TEXT = "Could not reset EdgeVision: ";

	/** Construct a frame graphical object corresponding to the Java object.
	 * @param statusAndOption page handler owning this panel
	 * @param frame the frame to display
	 * */
	public FramePanel(final StatusAndOptionPageHandler statusAndOption, final SnapFrame frame) {
		this.statusAndOption = statusAndOption;
		this.frame = frame;
		
		// The frame model is read once here; the texts are not changed later.
		this.isFrameModelSTBP = XAdminMediator.isFrameModelSTBP();
		if (isFrameModelSTBP) {
			toolTipText = TOOL_TIP_STBP_TEXT;
			confirmationText = CONFIRMATION_STBP_TEXT;
	        successText = SUCCESS_STBP_TEXT;
	        failureText = FAILURE_STBP_TEXT;
		}

		setPaddings(0);
		setMargins(0);
		setStyleName("frame-header"); //$NON-NLS-1$
		setBorder(false);		
		setWidth(StatusAndOptionPageHandler.WIDTH);
		
		final StringBuffer frameLabel = new StringBuffer();
		frameLabel.append("<table class=\"frame-header\"><tr><td>"); //$NON-NLS-1$
		frameLabel.append(frame.getFriendlyName());
		frameLabel.append("</td></tr></table>"); //$NON-NLS-1$
		setTitle(frameLabel.toString());
		
		// if there is a virtual slot, display reset seamless panel button
		//

		if (hasVirtualSlot()) {
			// The reset tool is added only when the frame has a virtual slot.
			addTool(new Tool(new Tool.ToolType("resetCard"), new Function() { //$NON-NLS-1$
				public void execute() {resetFrame();}
			}, toolTipText)); 
		}

                // The toggle tool is always added, after the reset tool.
                addTool(new Tool(Tool.TOGGLE, new Function() {
		    public void execute() {
			setCollapsed(!isCollapsed());
		    }
		}, "Toggle"));
	}

	/** @return true if panel has a virtual slot */
	public boolean hasVirtualSlot() {
	    // Returns on the first virtual slot; an empty slot list gives false.
	    for (SnapSlot slot : frame.getSlots()) {
		if (slot.isVirtual())
		    return true;
	    }
	    return false;
	}

        /** Update title with same information as card slots FrameGeneralInfo
	 *  (i.e. same packageNumber, serialNumber etc )
	 * @param cardTable currently being updated for the virtual card
	 */
        public synchronized void updateFramePanelTitle(SlotPanel.CardStatusTable cardTable) {
	    
	    // A null table leaves the title and icon unchanged.
	    if (cardTable != null) {		
		// we only update the FRAME panel title when prompted by 
		// the informational card table of the virtual frame.
		if (cardTable.getSlot().getHardSlotID() != INFO_SLOT_HARD_ID_FOR_VIRTUAL_FRAME)
		    return;

	        final StringBuffer frameLabel = new StringBuffer();
	   	frameLabel.append("<table class=\"frame-header\"><tr><td>"); //$NON-NLS-1$
	   	frameLabel.append(frame.getFriendlyName());

		// Serial and firmware details are shown only for frames with a virtual slot.
		if (hasVirtualSlot()) {
		    
		    final String packageNumber = cardTable.getPackageNumber();
		    final String safeModePackageNumber = cardTable.getSafeModepackageNumber();
	            final String serialNumber = cardTable.getSerialNumber();
		    frameLabel.append("</td><td>"); //$NON-NLS-1$
		    frameLabel.append("(s/n "); //$NON-NLS-1$
		    frameLabel.append(serialNumber);
		    frameLabel.append(")</td></tr>"); //$NON-NLS-1$

		    // display safe mode package number if valid	
	            if (!"?".equals(packageNumber) && !"?".equals(safeModePackageNumber)) { //$NON-NLS-1$ //$NON-NLS-2$
	       	        // "?" marks an unknown value, so this row is added only when both numbers are
	       	        // known. Its cell is closed by the append after this block.
	       	        frameLabel.append("<tr><td>&nbsp;</td><td>Firmware "); //$NON-NLS-1$
	                frameLabel.append(packageNumber);
	                frameLabel.append(" / Safemode "); //$NON-NLS-1$
	                frameLabel.append(safeModePackageNumber);
		    }
		}
	   	frameLabel.append("</td></tr></table>"); //$NON-NLS-1$
	   	setTitle(frameLabel.toString());
		
	    	// For example, an overall status "ok" gives the class "card-ok-icon".
	    	setIconCls("card-" + cardTable.getOverallStatus() + "-icon"); //$NON-NLS-1$ //$NON-NLS-2$
	    }
        }

	/** Perform panel seamless resetting via the status service.
	 */
	private void resetFrame() {
		MessageBox.confirm("Reset?", confirmationText, new MessageBox.ConfirmCallback() {
			public void execute(String btnID) {
				if ("yes".equalsIgnoreCase(btnID)) {
					DeferredCommand.addCommand(new Command() {
                    public void execute() {
						XAdminMediator.getInstance().getStatusService().resetCard(
								CONTROL_SLOT_HARD_ID_FOR_VIRTUAL_FRAME,
								new AsyncCallback<Void>() {
                            public void onSuccess(Void result) {
								// Statuses are cleared at once and reloaded after 20000 ms. The
								// "20 seconds" in the success text must match that delay.
								statusAndOption.clear();
								MessageBox.alert(successText);
								Timer t = new Timer() { public void run() { statusAndOption.initData(
										XAdminMediator.getInstance()); } };
								t.schedule(20000);
							}
                            // On failure nothing is cleared, so the current statuses stay shown.
                            public void onFailure(Throwable e) {
								final String msg = failureText + e.getMessage();
								GWT.log(msg, e);
								MessageBox.alert(msg);
							}});
					} });
				}
			} });
	}
}
