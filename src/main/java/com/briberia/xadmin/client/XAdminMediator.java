/*
 * Single shared coordinator for the client: it owns the RPC proxies for the server services, the
 * border layout with header, help, menu and main regions, and the current look and feel.
 * setLookAndFeel and then loadUI must run before loadPage, because loadUI reads the stylesheet
 * name and creates the panels that loadPage, setLoading and the help methods use. loadPage masks
 * the main panel and passes the mediator to the page as its PageLoadingCallback; the page removes
 * the mask by calling pageLoadingCompleted.
 */
package com.briberia.xadmin.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.RegionPosition;
import com.gwtext.client.widgets.HTMLPanel;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.Viewport;
import com.gwtext.client.widgets.layout.BorderLayout;
import com.gwtext.client.widgets.layout.BorderLayoutData;
import com.briberia.xadmin.client.model.FrameModelTransferObject;
import com.briberia.xadmin.client.model.LookAndFeelTransferObject;
import com.briberia.xadmin.client.reboot.RebootService;
import com.briberia.xadmin.client.reboot.RebootServiceAsync;
import com.briberia.xadmin.client.statusoption.StatusService;
import com.briberia.xadmin.client.statusoption.StatusServiceAsync;
import com.briberia.xadmin.client.upgrade.UpgradeMessageService;
import com.briberia.xadmin.client.upgrade.UpgradeMessageServiceAsync;

/**
 * Holds a reference to all services and UI components (Singleton)
 */
public class XAdminMediator implements PageHandler.PageLoadingCallback {

   /**
    * Created when the class loads, so getInstance always returns this same object.
    */
   private static final XAdminMediator fINSTANCE = new XAdminMediator();

   private final PageContentServiceAsync pageContentService = GWT.create(PageContentService.class);
   private final StatusServiceAsync statusService = GWT.create(StatusService.class);
   private final LookAndFeelServiceAsync lookAndFeelService = GWT.create(LookAndFeelService.class);
   private final UpgradeMessageServiceAsync upgradeService = GWT.create(UpgradeMessageService.class);
   private final RebootServiceAsync rebootService = GWT.create(RebootService.class);
   private SideMenu sideMenu;
   private Panel mainPanel;
   private Panel helpPanel;
   private HTMLPanel helpPanelContent;
   private LookAndFeelTransferObject lookAndFeel;
   /**
    * Static so the static isFrameModel checks can read it; only setLookAndFeel sets it, so those
    * checks need that call first.
    */
   private static FrameModelTransferObject frameModel;

   public static XAdminMediator getInstance() {
      return fINSTANCE;
   }

   public XAdminMediator() {
      // Initiate services that connect to the server
      ((ServiceDefTarget) pageContentService).setServiceEntryPoint(GWT.getModuleBaseURL() + "PageContentService");
      ((ServiceDefTarget) statusService).setServiceEntryPoint(GWT.getModuleBaseURL() + "StatusService");
      ((ServiceDefTarget) lookAndFeelService).setServiceEntryPoint(GWT.getModuleBaseURL() + "LookAndFeelService");
      ((ServiceDefTarget) upgradeService).setServiceEntryPoint(GWT.getModuleBaseURL() + "UpgradeMessageService");
      ((ServiceDefTarget) rebootService).setServiceEntryPoint(GWT.getModuleBaseURL() + "RebootService");
   }

   /**
    * Load user interface elements
    */
   public void loadUI() {
      // Load default style
      StyleSheetLoader.loadStyleSheet(lookAndFeel.getStylesheetName());

      // build border panel
      Panel borderPanel = new Panel();
      borderPanel.setBorder(false);
      borderPanel.setPaddings(20);
      {
         BorderLayout layout = new BorderLayout();
         borderPanel.setLayout(layout);

         // Top part
         BorderLayoutData layoutData = new BorderLayoutData(RegionPosition.NORTH);
         TopBar topToolBar = new TopBar();
         borderPanel.add(topToolBar, layoutData);

         // Right part
         helpPanel = new Panel();
         {
            helpPanel.setAutoScroll(true);
            helpPanel.setTitle("Help");
            helpPanel.setCollapsible(true);
            helpPanelContent = new HTMLPanel();
            helpPanel.add(helpPanelContent);
            helpPanel.setWidth(470);

            // The help region can be dragged between 200 and 600 pixels wide, starting at 470.
            BorderLayoutData eastData = new BorderLayoutData(RegionPosition.EAST);
            eastData.setSplit(true);
            eastData.setMinSize(200);
            eastData.setMaxSize(600);
            borderPanel.add(helpPanel, eastData);
         }

         // Left part
         sideMenu = new SideMenu();
         {
            sideMenu.setWidth(175);
            sideMenu.setCollapsible(false);

            BorderLayoutData westData = new BorderLayoutData(RegionPosition.WEST);
            // The menu region stays at 175 pixels with no splitter.
            westData.setSplit(false);
            borderPanel.add(sideMenu, westData);
         }

         // Center part
         mainPanel = new Panel();
         {
            mainPanel.setAutoScroll(true);
            mainPanel.setBorder(false);
            mainPanel.setMaskDisabled(true);
            BorderLayoutData centerData = new BorderLayoutData(RegionPosition.CENTER);
            borderPanel.add(mainPanel, centerData);
         }
      }
      // Load Viewport
      Viewport viewPort = new Viewport(borderPanel);

      // Get version and set title
      getPageContentService().getVersion(new AsyncCallback<String>() {
         // The window title becomes the server's version string, or a fixed fallback if the call
         // fails.
         public void onSuccess(String version) {
            Window.setTitle(version);
         }

         public void onFailure(Throwable e) {
            Window.setTitle("XAdmin - Unknown version");
         }
      });
   }

   public PageContentServiceAsync getPageContentService() {
      return pageContentService;
   }

   public void updatePendingChanges() {
      // Enables the side menu's apply action to match the server's pending state; a failed call is
      // only logged and leaves the menu unchanged.
      getPageContentService().hasPendingChanges(new AsyncCallback<Boolean>() {

         public void onSuccess(Boolean pendingChanges) {
            sideMenu.setApplyEnabled(pendingChanges);
         }

         public void onFailure(Throwable e) {
            GWT.log("Could not update pending changes.", e);
         }
      });
   }

   public StatusServiceAsync getStatusService() {
      return statusService;
   }

   public LookAndFeelServiceAsync getLookAndFeelService() {
      return lookAndFeelService;
   }

   public UpgradeMessageServiceAsync getUpgradeService() {
      return upgradeService;
   }

   public RebootServiceAsync getRebootService() {
      return rebootService;
   }

   public void loadPage(PageHandler pageHandler) {
      // Clearing first keeps one page at a time in the main panel.
      mainPanel.removeAll();
      // The mask stays until the page calls pageLoadingCompleted; pageLoadingStatusChanged can
      // replace its text meanwhile.
      setLoading(true);
      Widget w = pageHandler.getMainPanel();
      mainPanel.add(w);
      w.setVisible(true);
      mainPanel.doLayout();
      // initData runs after the widget is laid out and receives this mediator as its loading
      // callback.
      pageHandler.initData(this);

      // Load Help content
      pageContentService.getHelp(pageHandler.getPageName(), new AsyncCallback<String>() {
         public void onSuccess(String helpHTML) {
            // A null reply sets a placeholder and collapses the help region; otherwise the region
            // opens with the new HTML.
            if (helpHTML != null) {
               XAdminMediator.this.setHelp(helpHTML);
               XAdminMediator.this.setHelpVisible(true);
            } else {
               XAdminMediator.this.setHelp("<html><body>No help available.</body></html>");
               XAdminMediator.this.setHelpVisible(false);
            }
         }

         // A failed help fetch is logged and alerted, leaving the previous help content and region
         // state as they were.
         public void onFailure(Throwable e) {
            String msg = "Could not get help for page '" + pageHandler.getPageName() + "'";
            GWT.log(msg, e);
            MessageBox.alert(msg);
         }
      });
   }

   public void setLoading(boolean loading) {
      if (loading) {
         mainPanel.getEl().mask("Loading...");
      } else {
         mainPanel.getEl().unmask();
      }
   }

   public Panel getMainPanel() {
      return mainPanel;
   }

   public void setHelp(String html) {
      helpPanelContent.setHtml(html);
   }

   public void clearHelp() {
      helpPanelContent.setHtml("");
   }

   public void setHelpVisible(boolean visible) {
      // Visibility works by collapsing, so the region stays in the layout either way.
      helpPanel.setCollapsed(!visible);
   }

   // ///////////////////////////////////////////////////////////////////////////////////////////////////
   // Implementing PageLoadingCallback
   // ///////////////////////////////////////////////////////////////////////////////////////////////////

   public void pageLoadingCompleted() {
      setLoading(false);
   }

   public void pageLoadingStatusChanged(String status) {
      // Replaces the mask text with the page's status; the mask stays until pageLoadingCompleted.
      mainPanel.getEl().mask(status);
   }

   public LookAndFeelTransferObject getLookAndFeel() {
      return lookAndFeel;
   }

   public void setLookAndFeel(LookAndFeelTransferObject lookAndFeel) {
      this.lookAndFeel = lookAndFeel;
      // Copies the frame model into the static field that isFrameModelSTBP, isFrameModelRainbow
      // and isFrameModelAXO2 read.
      XAdminMediator.frameModel = lookAndFeel.getFrameModel();
   }

   public static boolean isFrameModelSTBP() {
      return frameModel.isFrameModelSTBP();
   }
   
   public static boolean isFrameModelRainbow() {
      return frameModel.isFrameModelRainbow();
   }

   public static boolean isFrameModelAXO2() {
	  return frameModel.isFrameModelAXO2();
   }
}
