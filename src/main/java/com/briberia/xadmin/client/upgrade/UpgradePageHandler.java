/*
 * Builds the upgrade page: a package uploader, a status deck, a section of upgrade output lines
 * and a log link. A finished, non-empty upload adds an apply button, which asks the upgrade
 * service to start. Progress then arrives as remote events on the upgrade domain: message events
 * append output, and status events switch the deck through setUpgradeStatus. The constructor also
 * fetches the current status once, so the page reflects an upgrade that was already running.
 */
package com.briberia.xadmin.client.upgrade;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.PreElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.util.Format;
import com.gwtext.client.widgets.MessageBox;
import com.briberia.xadmin.client.PageHandler;
import com.briberia.xadmin.client.XAdminMediator;
import com.briberia.xadmin.client.reboot.RebootPageHandler;
import com.briberia.xadmin.client.upgrade.UpgradeMessageService.UpgradeStatus;

import de.novanic.eventservice.client.event.Event;
import de.novanic.eventservice.client.event.RemoteEventService;
import de.novanic.eventservice.client.event.RemoteEventServiceFactory;
import de.novanic.eventservice.client.event.listener.RemoteEventListener;

import gwtupload.client.IFileInput;
import gwtupload.client.IUploadStatus;
import gwtupload.client.IUploader;
import gwtupload.client.SingleUploader;

public class UpgradePageHandler extends VerticalPanel implements PageHandler {

    private static final String UPGRADE_PAGE_TITLE = "Upgrade";
    private static final String PACKAGE_CHOOSER_BUTTON_TITLE = "Choose a package to upload...";
    private static final String APPLY_UPDATE_BUTTON_TITLE = "Apply update";
    private static final String UPGRADING_MESSAGE = "Upgrading";
    private static final String UPGRADE_SUCCESSFUL_MESSAGE = "Upgrade successful! Please reboot.";
    private static final String UPGRADE_FAILED_MESSAGE = "Upgrade Failed!";

    private HorizontalPanel uploadStatusPanel;
    private DeckPanel upgradeStatusPanel;
    private HTML upgradeScriptSection;
    private HTML upgradeLogLink;

    private class Spacer extends SimplePanel {
        public Spacer() {
            setHeight("25px");
        }
    }

    public UpgradePageHandler() {

        // Set the title of the Upgrade page
        Label generalTitle = new Label(UPGRADE_PAGE_TITLE);
        generalTitle.setStylePrimaryName("subtitle");
        generalTitle.setHeight("30px");
        add(generalTitle);

        // Upload a package

        SingleUploader uploader = new SingleUploader();

        // with() configures the shared CUSTOM enum constant, so it must run before getInstance()
        // creates the input that uses this button.
        IFileInput.FileInputType.CUSTOM.with(new Button(PACKAGE_CHOOSER_BUTTON_TITLE));
        IFileInput button = IFileInput.FileInputType.CUSTOM.getInstance();

        uploader.setFileInput(button);
        uploader.setServletPath("UploadServlet");
        // The upload starts as soon as a file is chosen, with no separate submit step.
        uploader.setAutoSubmit(true);
        // onFinishUploadHandler is declared further down, but instance field initializers run
        // before the constructor body, so it is already set here.
        uploader.addOnFinishUploadHandler(onFinishUploadHandler);
        add(uploader);

        uploadStatusPanel = new HorizontalPanel();
        uploadStatusPanel.setVerticalAlignment(ALIGN_MIDDLE);
        uploadStatusPanel.setWidth("600px");
        add(uploadStatusPanel);

        add(new Spacer());

        // Upgrade status; deck indexes follow UpgradeStatus ordinals
        upgradeStatusPanel = new DeckPanel();
        upgradeStatusPanel.setWidth("600px");

        // Card 0 is an empty spacer for NONE; cards are added in ordinal order: NONE, UPGRADING,
        // SUCCESS, FAILURE.
        upgradeStatusPanel.add(new Spacer());

        // "Upgrading"
        HorizontalPanel upgradingWidget = new HorizontalPanel();
        upgradingWidget.setHorizontalAlignment(ALIGN_LEFT);
        upgradingWidget.setVerticalAlignment(ALIGN_MIDDLE);
        upgradingWidget.setSpacing(5);

        Image loadIcon = new Image("images/Spinning.gif");
        upgradingWidget.add(loadIcon);
        upgradingWidget.add(new HTML(UPGRADING_MESSAGE));
        // Empty third cell, matching the three cells of the success row.
        upgradingWidget.add(new Label(""));
        upgradeStatusPanel.add(upgradingWidget);

        // "Upgrade successful! Please reboot."
        HorizontalPanel upgradeSuccessfulWidget = new HorizontalPanel();
        upgradeSuccessfulWidget.setHorizontalAlignment(ALIGN_LEFT);
        upgradeSuccessfulWidget.setVerticalAlignment(ALIGN_MIDDLE);
        upgradeSuccessfulWidget.setSpacing(5);

        Image okIcon = new Image("images/Ok.png");
        upgradeSuccessfulWidget.add(okIcon);
        upgradeSuccessfulWidget.add(new HTML(UPGRADE_SUCCESSFUL_MESSAGE));
        // HorizontalPanel alignment applies to cells added after this call, so only the reboot
        // button is right-aligned.
        upgradeSuccessfulWidget.setHorizontalAlignment(ALIGN_RIGHT);
        // Reuses the reboot page's handler, so rebooting from here behaves as it does on that
        // page.
        upgradeSuccessfulWidget.add(new Button(RebootPageHandler.REBOOT_BUTTON_NAME, new RebootPageHandler.RebootClickHandler()));
        upgradeStatusPanel.add(upgradeSuccessfulWidget);

        // "Upgrade Failed!"
        HorizontalPanel upgradeFailedWidget = new HorizontalPanel();
        upgradeFailedWidget.setHorizontalAlignment(ALIGN_LEFT);
        upgradeFailedWidget.setVerticalAlignment(ALIGN_MIDDLE);
        upgradeFailedWidget.setSpacing(5);

        Image errorIcon = new Image("images/Error.png");
        upgradeFailedWidget.add(errorIcon);
        upgradeFailedWidget.add(new HTML(UPGRADE_FAILED_MESSAGE));
        upgradeFailedWidget.add(new Label(""));
        upgradeStatusPanel.add(upgradeFailedWidget);

        add(upgradeStatusPanel);

        add(new Spacer());

        upgradeScriptSection = new HTML();
        add(upgradeScriptSection);

        upgradeLogLink = new HTML();
        add(upgradeLogLink);

        // get remote event service
        RemoteEventService remoteEventService = RemoteEventServiceFactory.getInstance().getRemoteEventService();
        // add event listener
        remoteEventService.addListener(UpgradeMessageEvent.UPGRADE_DOMAIN, new RemoteEventListener() {

            // Runs for every event on the upgrade domain; event types other than these two are
            // ignored.
            public void apply(Event event) {
                if (event instanceof UpgradeMessageEvent) {
                    UpgradeMessageEvent upgradeMessageEvent = (UpgradeMessageEvent) event;
                    String message = upgradeMessageEvent.getUpgradeMessage();

                    // Each message gets its own pre element. setInnerText puts it in as text, so
                    // markup in the output is shown literally rather than parsed.
                    PreElement element = Document.get().createPreElement();
                    element.setInnerText(message);
                    upgradeScriptSection.getElement().appendChild(element);
                    return;
                }

                if (event instanceof UpgradeStatusEvent) {
                    UpgradeStatusEvent upgradeStatusEvent = (UpgradeStatusEvent) event;
                    setUpgradeStatus(upgradeStatusEvent.getUpgradeStatus());
                }
            }
        });

        // One-time status fetch at construction. An RPC failure is shown as the FAILURE card.
        XAdminMediator.getInstance().getUpgradeService().getUpgradeStatus(
                new AsyncCallback<UpgradeMessageService.UpgradeStatus>() {

                    public void onFailure(Throwable caught) {
                        setUpgradeStatus(UpgradeStatus.FAILURE);
                    }

                    public void onSuccess(UpgradeStatus status) {
                        setUpgradeStatus(status);
                    }
                });
    }

    /**
     * Deck index is the enum ordinal, e.g. SUCCESS has ordinal 2 and shows the success row;
     * reordering either the enum or the deck cards breaks this mapping.
     */
    private void setUpgradeStatus(UpgradeStatus upgradeStatus) {
        upgradeStatusPanel.showWidget(upgradeStatus.ordinal());
        if (upgradeStatus.isEnded()) {
            String logUrl = "http://" + Window.Location.getHost()
                    + "/logs?file=" + UpgradeMessageService.UPGRADE_LOG + "&raw=true";
            upgradeLogLink.setHTML("<a href=\"" + logUrl + "\">Download the "
                    + UPGRADE_PAGE_TITLE + " log</a>");
        }

        // Only NONE clears the output and the link. UPGRADING leaves earlier output lines in place
        // and adds new messages below them.
        if (upgradeStatus == UpgradeStatus.NONE) {
            upgradeScriptSection.setHTML("");
            upgradeLogLink.setHTML("");
        }
    }

    /**
     * Acts only on a successful upload that reports a non-zero size and a non-empty name; any
     * other outcome leaves the status panel as it was.
     */
    private IUploader.OnFinishUploaderHandler onFinishUploadHandler = new IUploader.OnFinishUploaderHandler() {
        public void onFinish(IUploader uploader) {
            if (uploader.getStatus() == IUploadStatus.Status.SUCCESS) {
                IUploader.UploadedInfo serverInfo = uploader.getServerInfo();
                int uploadedSize = serverInfo.size;
                String name = serverInfo.name;
                if (uploadedSize != 0 && name != null && name.length() > 0) {
                    // Clearing first replaces the message and button of any earlier upload instead
                    // of adding a second pair.
                    uploadStatusPanel.clear();
                    uploadStatusPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
                    // The file name comes from the upload result and is placed in HTML, so the
                    // whole text is HTML-encoded first.
                    HTML html = new HTML(Format.htmlEncode("Package " + name
                            + " has been uploaded successfully"));
                    uploadStatusPanel.add(html);

                    Button applyButton = new Button(APPLY_UPDATE_BUTTON_TITLE,
                            new ClickHandler() {

                                public void onClick(ClickEvent clickEvent) {
                                    // Only starts the upgrade. Its progress and outcome reach the
                                    // page through remote events, so onSuccess does nothing.
                                    XAdminMediator.getInstance().getUpgradeService().startUpgrade(
                                            new AsyncCallback<Void>() {

                                                public void onFailure(Throwable caught) {
                                                    // Any RPC failure, including a rejected start, gets
                                                    // this one alert.
                                                    MessageBox.alert("XAdmin", "Could not apply the upgrade - An upgrade is probably occurring.");
                                                }

                                                public void onSuccess(Void result) {
                                                }
                                            });
                                }
                            });

                    // Set after the text cell is added, so only the apply button's cell is
                    // right-aligned.
                    uploadStatusPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
                    uploadStatusPanel.add(applyButton);
                }
            }
        }
    };

    public String getPageName() {
        return "UpgradePage";
    }

    public Widget getMainPanel() {
        return this;
    }

    /**
     * There is nothing to load, so the page reports completion at once.
     */
    public void initData(PageLoadingCallback loadingCallback) {
        loadingCallback.pageLoadingCompleted();
    }

}
