/*
 * A collapsible panel for one slot on the Status & Options page, which acts as its own
 * AsyncCallback for updateSnapSlot. The constructor adds the header tools and starts a reload;
 * every reply goes through onSuccess, which either marks the slot empty or builds a
 * CardStatusTable for the card. CardStatusTable lays out option rows (each holding an
 * OptionPanel), property and status rows, and finally one row per video input. The video inputs
 * are gathered by description prefix while the table is built. The slot's HTML title reuses the
 * table's firmware numbers, overall status and video summaries. The slot and currentCardTable
 * fields are replaced on each load and also read by setMaster.
 */
package com.briberia.xadmin.client.statusoption;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.gwtext.client.core.Function;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.Tool;
import com.gwtext.client.widgets.layout.FitLayout;
import com.briberia.monako.sam.snapshot.Snap;
import com.briberia.monako.sam.snapshot.SnapCard;
import com.briberia.monako.sam.snapshot.SnapOption;
import com.briberia.monako.sam.snapshot.SnapProperty;
import com.briberia.monako.sam.snapshot.SnapSlot;
import com.briberia.monako.sam.snapshot.SnapStatus;
import com.briberia.xadmin.client.StatusAndOptionPageHandler;
import com.briberia.xadmin.client.XAdminMediator;
import com.briberia.xadmin.client.model.LookAndFeelTransferObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SlotPanel draw the status of the card in the Status & Options page.
 *
 */
public class SlotPanel extends Panel implements AsyncCallback<SnapSlot> {

    /**
     * Page handler asked to recompute the master slot each time this slot reloads.
     */
    private final StatusAndOptionPageHandler statusAndOption;
    private SnapSlot slot;
    private final FramePanel framePanel;
    /**
     * Table currently added to the panel, kept so the next load can remove it before adding a new
     * one.
     */
    private CardStatusTable currentCardTable = null;
    private boolean isMaster;
    private boolean systemFrameModelSTBP = false;

    public SlotPanel(final StatusAndOptionPageHandler statusAndOption, final FramePanel framePanel, final SnapSlot slot) {
        this.statusAndOption = statusAndOption;
        this.framePanel = framePanel;
        this.slot = slot;
        setWidth(588);
        setPaddings(0);
        setMargins(0);
        setLayout(new FitLayout());
        setAutoDestroy(true);
        setStyleName("slot-header");

        systemFrameModelSTBP = XAdminMediator.isFrameModelSTBP();
        // The reset tool is shown for every physical slot, but for a virtual slot only when the
        // frame model check is true and the friendly name contains "Input".
        final boolean showResetCardButton = !slot.isVirtual() || (systemFrameModelSTBP && slot.getFriendlyName().contains("Input"));
        if (showResetCardButton) {
            addTool(new Tool(new Tool.ToolType("resetCard"), new Function() {
                public void execute() {
                    resetCard();
                }
            }, "Reset card"));
        }

        addTool(new Tool(Tool.REFRESH, new Function() {
            public void execute() {
                reloadSlot();
            }
        }, "Refresh"));

        addTool(new Tool(Tool.TOGGLE, new Function() {
            public void execute() {
                setCollapsed(! isCollapsed());
            }
        }, "Toggle"));

        // The panel starts collapsed with a placeholder title; because reloadSlot is deferred,
        // "Loading..." stays until the reply reaches onSuccess.
        collapse();
        setTitle(slot.getFriendlyName() + ": Loading...");
        reloadSlot();
    }

    public int getLogicalSlotID() {
        return slot.getLogicalSlotID();
    }

    /**
     * Redraws only when the flag actually changes, reusing the cached slot through onSuccess so
     * the "(master)" marker updates without another service call.
     */
    public void setMaster(final boolean master) {
        if (isMaster != master) {
            isMaster = master;
            onSuccess(slot);
        }
    }
    
    /**
     * The work is deferred until current event handling finishes. The cached slot's card is
     * cleared before it is sent, and the master-slot update is requested in the same command
     * rather than after the reply.
     */
    private void reloadSlot() {
        DeferredCommand.addCommand(new Command() {
            public void execute() {
                slot.setCard(null);
                XAdminMediator.getInstance().getStatusService().updateSnapSlot(slot, SlotPanel.this);
                statusAndOption.updateMasterSlot();
            }
        });
    }

    /**
     * After a "yes" confirmation the card is reset by its hard slot id. On success the slot is
     * shown empty at once and reloadSlot is scheduled after 20000 ms, the 20 seconds promised in
     * the alert.
     */
    private void resetCard() {
        MessageBox.confirm("Reset?", "Are you sure you want to reset the card?", new MessageBox.ConfirmCallback() {
            public void execute(String btnID) {
                if ("yes".equalsIgnoreCase(btnID)) {
                    DeferredCommand.addCommand(new Command() {
                        public void execute() {
                            XAdminMediator.getInstance().getStatusService().resetCard(slot.getHardSlotID(), new AsyncCallback<Void>() {
                                public void onSuccess(Void result) {
                                    loadEmptySlot();
                                    MessageBox.alert("Card " + slot.getFriendlyName() + " has been reset successfully.<br>Card status will be reloaded in 20 seconds...");
                                    final Timer t = new Timer() {
                                        public void run() {
                                            reloadSlot();
                                        }
                                    };
                                    t.schedule(20000);
                                }
                                public void onFailure(Throwable e) {
                                    final String msg = "Could not reset card " + slot.getFriendlyName() + ": " + e.getMessage();
                                    GWT.log(msg, e);
                                    MessageBox.alert(msg);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives updateSnapSlot replies and is also called directly by setMaster. A virtual slot
     * that has a card also hands its new table to the frame panel so the frame title can use it.
     */
    public void onSuccess(final SnapSlot slot) {
        this.slot = slot;
        if (slot.getCard() == null) {
            loadEmptySlot();
        } else {
            loadCard(slot.getCard());
            if(slot.isVirtual()){
            	framePanel.updateFramePanelTitle(currentCardTable);
            }
        }
    }

    public void onFailure(final Throwable e) {
        final String msg = "Could not reload slot status: " + e.getMessage();
        GWT.log(msg, e);
        MessageBox.alert(msg);
    }

    /**
     * Only physical slots get the empty icon; a virtual slot keeps whatever icon class it had.
     */
    private void loadEmptySlot() {
        if (currentCardTable != null) {
            remove(currentCardTable);
        }
        setTitle(slot.getFriendlyName() + ": Empty");
        if (!slot.isVirtual()) {
            setIconCls("card-empty-icon");
        }
        doLayout();
    }

    /**
     * Builds the title as an HTML table. For a physical slot the first row holds the slot name,
     * the master marker, the card name and the serial number, and the second row holds the
     * firmware and safe-mode numbers read from the new table. A virtual slot gets only its name
     * cell. The video LEDs follow either layout.
     */
    private void loadCard(final SnapCard card) {
        if (currentCardTable != null) {
            remove(currentCardTable);
            currentCardTable = null;
        }

        currentCardTable = new CardStatusTable(slot, card);
        StringBuffer slotLabel = new StringBuffer();
        slotLabel.append("<table class=\"slot-header\"><tr><td>");
        slotLabel.append(slot.getFriendlyName());
        if (!slot.isVirtual()) {
            slotLabel.append(isMaster ? " (master)" : "");
            slotLabel.append(":</td><td>");
            slotLabel.append(card.getFriendlyName());
            slotLabel.append(" (s/n ");
            slotLabel.append(card.getSerialNumber().getValue());
            slotLabel.append(")</td></tr>");
            slotLabel.append("<tr><td>&nbsp;</td><td>Firmware ");
            slotLabel.append(currentCardTable.getPackageNumber());
            slotLabel.append(" / Safemode ");
            slotLabel.append(currentCardTable.getSafeModepackageNumber());
        }
        // find all video inputs
        List<VideoInfo> videoInputs = new ArrayList<VideoInfo>();
        videoInputs.addAll(currentCardTable.getVideoInputs().values());
        // With exactly one input the row is left open, so its LED cell joins the same row, for
        // example "...</td><td><img ...></td></tr>". With two or more inputs the row is closed and
        // a separate "Inputs:" row holds all LEDs. With none the row is closed and nothing more is
        // added.
        slotLabel.append((videoInputs.size() == 1) ? "</td>" : "</td></tr>");
        if (videoInputs.size() > 0) {
            Collections.sort(videoInputs);
            String videoStatusString = "";
            for (VideoInfo videoInput : videoInputs) {
                // An input counts as present only when its state name is "normal". Only then does
                // its tooltip gain either an EAV/SAV note with a yellow LED or the video format.
                // For example "Video 1" in the normal state with no EAV/SAV error gets the tooltip
                // "Video 1: " followed by the format value.
                boolean inputPresent = videoInput.status.getStateName().equals("normal");
                String statusImageURL = getStatusImageURL(videoInput.status.getStateName());
                String tooltip = videoInput.id;
                if (inputPresent) {
                    boolean eavSavError = false;
                    if (videoInput.eavSavError != null) {
                        eavSavError = videoInput.eavSavError.getStateName().equals("error");
                    }
                    if (eavSavError) {
                        statusImageURL = getStatusImageURL("warning");
                        tooltip = tooltip + ", EAV/SAV error";
                    } else {
                        String videoFormat = ((videoInput.format != null) ? ((videoInput.format.getValue()) ) : "");
                        tooltip = tooltip + ": " + videoFormat;
                    }
                }
                videoStatusString = videoStatusString + "<img src=\"" + statusImageURL + "\" title=\"" + tooltip + "\">";
            }
            if (videoInputs.size() == 1) {
                slotLabel.append("<td>" + videoStatusString + "</td></tr>");
            } else {
                slotLabel.append("<tr><td align=\"right\">Inputs:</td><td>" + videoStatusString + "</td></tr>");
            }
        }
        slotLabel.append("</table>");

        setTitle(slotLabel.toString());
        if (!slot.isVirtual()) {
            // The icon class comes from the table's overall status, for example "normal" gives
            // "card-normal-icon"; it is "card-unknown-icon" when no #normalSafeMode status was
            // seen.
            setIconCls("card-" + currentCardTable.getOverallStatus() + "-icon");
        }
        add(currentCardTable);
        doLayout();
    }

    /**
     * Collects the video-loss status, the EAV/SAV error status and the format property that share
     * one input id.
     */
    private static class VideoInfo implements Comparable<VideoInfo> {

        public String id;
        public SnapStatus status;
        public SnapStatus eavSavError;
        public SnapProperty format;

        /**
         * Plain String ordering, so "Video 10" sorts before "Video 2".
         */
        public int compareTo(VideoInfo o) {
            return id.compareTo(o.id);
        }
    }

    // inner FlexTable
    public static class CardStatusTable extends FlexTable {

        private final SnapCard card;
        private final SnapSlot slot;
        /**
         * These defaults stay when the card reports no matching status or property.
         */
        private String overallStatus = "unknown";
        private String packageNumber = "?";
        private String safeModepackageNumber = "?";
        // all video inputs statuses
        private Map<String, VideoInfo> videoInputs = new HashMap<String, VideoInfo>(16);

        /**
         * Rows are filled in three passes that share the row counter. First come the options, then
         * properties and statuses merged and sorted by description. Last come one row per video
         * input, built from what the second pass collected.
         */
        public CardStatusTable(final SnapSlot slot, final SnapCard card) {
            this.slot = slot;
            this.card = card;
            setStyleName("card-info-table");
            setBorderWidth(0);
            FlexCellFormatter format = getFlexCellFormatter();

            int row = 0;
            final List<SnapOption> options = card.getOptions();
            // Sorts the list returned by getOptions in place before rows are numbered.
            Collections.sort(options, new SnapPropertyComparator());
            for (SnapOption option: options) {
                String description = cleanDescription(slot, option.getDescription());
                format.addStyleName(row, 0, "card-info-desc");
                setText(row, 0, description);
                format.addStyleName(row, 1, "option-value");
                updateOptionStatus(row, option, option.isEnabled());
                row++;
            }

            final List<SnapProperty> properties = card.getProperties();
            final List<SnapStatus> statuses = card.getStatuses();
            // Properties and statuses go into one list so that sorting interleaves them by
            // description instead of grouping them by kind.
            final List<Snap> cardInfos = new ArrayList<Snap>(properties.size() + statuses.size());
            cardInfos.addAll(properties);
            cardInfos.addAll(statuses);
            Collections.sort(cardInfos, new SnapPropertyComparator());
            for (Snap cardInfo: cardInfos) {

                VideoInfo videoInput = null;
                if (cardInfo.getDescription().startsWith("Video")) {
                    // get video input id, possibly creating it
                    final String videoID = cardInfo.getDescription().substring(0, cardInfo.getDescription().indexOf('-') - 1);
                    videoInput = videoInputs.get(videoID);
                    if (videoInput == null) {
                        videoInput = new VideoInfo();
                        videoInput.id = videoID;
                        videoInputs.put(videoID, videoInput);
                    }
                }

                String description = cardInfo.getDescription();
                String value = null;
                if (cardInfo instanceof SnapProperty) {
                    final SnapProperty property = (SnapProperty) cardInfo;
                    // The firmware and safe-mode numbers are picked by URI suffix, and those
                    // properties still get their own row below.
                    if (property.getURI() != null && property.getURI().endsWith("#packageNumber")) {
                        packageNumber = property.getValue();
                    } else if (property.getURI() != null && property.getURI().endsWith("#safeModepackageNumber")) {
                        safeModepackageNumber = property.getValue();
                    }

                    // No video property gets its own row; only the one whose description ends with
                    // "Video format" is kept, for the video rows at the end.
                    if (videoInput != null) {
                        if (property.getDescription().endsWith("Video format")) {
                            videoInput.format = property;
                        }
                        // wait until the end of the video properties to add information to the main table
                        continue;
                    }

                    value = property.getValue();
                } else {
                    final SnapStatus status = (SnapStatus) cardInfo;

                    // The #normalSafeMode status sets the card's overall status and still gets a
                    // normal row, since this branch does not continue.
                    if (status.getURI() != null && status.getURI().endsWith("#normalSafeMode")) {
                        overallStatus = status.getStateName();
                    } else if (status.getDescription().endsWith("Video loss")) {
                        videoInput.status = status;
                        // wait until the end of the video properties to add information to the main table
                        continue;
                    } else if (status.getDescription().endsWith("EAV/SAV detection error")) {
                        videoInput.eavSavError = status;
                        // wait until the end of the video properties to add information to the main table
                        continue;
                    }

                    format.setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
                    final String imageStateURL = getStatusImageURL(status.getStateName());
                    // State names with no LED image are shown as italic text instead.
                    if (imageStateURL == null) {
                        value = "<I>" + status.getStateName() + "</I>";
                    } else {
                        value = "<img src=\"" + imageStateURL + "\">";
                    }
                }

                // Properties and statuses are both cleaned here, after the video check has already
                // used the raw description.
                description = cleanDescription(slot, description);
                format.addStyleName(row, 0, "card-info-desc");
                setHTML(row, 0, description);
                format.addStyleName(row, 1, "property-value");
                setHTML(row, 1, value);
                row++;
            }

            // Video rows are appended last, sorted by id. For example, a normal loss status, an
            // EAV/SAV state "error" and format F give a yellow LED followed by "F (EAV/SAV
            // error)", with non-breaking spaces between them.
            final List<VideoInfo> videos = new ArrayList<VideoInfo>();
            videos.addAll(getVideoInputs().values());
            Collections.sort(videos);
            for(VideoInfo videoInfo: videos) {
                String statusImageURL = getStatusImageURL(videoInfo.status.getStateName());
                if((videoInfo.eavSavError != null) && videoInfo.eavSavError.getStateName().equals("error")) {
                    statusImageURL = getStatusImageURL("warning"); 
                }
                String value = "<img src=\"" + statusImageURL + "\">" + "&nbsp;";
                if(videoInfo.format != null) {
                    value += videoInfo.format.getValue() + "&nbsp;";
                }
                if(videoInfo.eavSavError != null) {
                    if(videoInfo.eavSavError.getStateName().equals("error")) {
                        value += "(EAV/SAV error)";
                    } else {
                        value += "(EAV/SAV OK)";
                    }
                }
                format.addStyleName(row, 0, "card-info-desc");
                setHTML(row, 0, videoInfo.id);
                format.addStyleName(row, 1, "property-value");
                setHTML(row, 1, value);
                row++;
            }
        }

        public String getOverallStatus() {
            return overallStatus;
        }

        public String getPackageNumber() {
            return packageNumber;
        }

        public String getSafeModepackageNumber() {
            return safeModepackageNumber;
        }

        public Map<String, VideoInfo> getVideoInputs() {
            return videoInputs;
        }

        public SnapCard getCard() {
            return card;
        }

        public SnapSlot getSlot() {
            return slot;
        }

        /**
         * Returns "?" when either the card or its serial number is null.
         */
        public String getSerialNumber() {
            return ((card != null) && (card.getSerialNumber() != null)) ? card.getSerialNumber().getValue() : "?";
        }

        /**
         * Reuses the OptionPanel already in column 1 of the row if there is one, creating and
         * placing one otherwise, then draws it in the requested state.
         */
        private void updateOptionStatus(int row, SnapOption option, boolean enabled) {
            OptionPanel optionPanel = (OptionPanel) getWidget(row, 1);
            if (optionPanel == null) {
                optionPanel = new OptionPanel(card, option);
                setWidget(row, 1, optionPanel);
            }
            if (enabled) {
                optionPanel.showEnabledOption();
            } else {
                optionPanel.showDisabledOption();
            }
        }
    }

    /**
     * Maps the four known state names to LED images; any other name gives null.
     */
    private static String getStatusImageURL(String status) {
        if (status.equals("normal")) {
            return LookAndFeelTransferObject.LED_GREEN_IMAGE_NAME;
        } else if (status.equals("error")) {
            return LookAndFeelTransferObject.LED_RED_IMAGE_NAME;
        } else if (status.equals("warning")) {
            return LookAndFeelTransferObject.LED_YELLOW_IMAGE_NAME;
        } else if (status.equals("disabled")) {
            return LookAndFeelTransferObject.LED_GRAY_IMAGE_NAME;
        }
        return null;
    }

    /**
     * Only for virtual slots whose description starts with "KX", keeps the text after the last
     * '-'. Every description is trimmed, for example "KX A - Video loss" becomes "Video loss".
     */
    private static String cleanDescription(SnapSlot slot, String description) {
        if (slot.isVirtual() && description.startsWith("KX")) {
            final int lastDash = description.lastIndexOf('-');
            if (lastDash != -1 && lastDash < description.length()) {
                description = description.substring(lastDash + 1);
            }
        }
        return description.trim();
    }

}
