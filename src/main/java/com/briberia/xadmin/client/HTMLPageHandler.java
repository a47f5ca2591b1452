package com.briberia.xadmin.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.HTMLPanel;
import com.gwtext.client.widgets.MessageBox;

/**
 * this is a very simple implementation of the pagehandler that is used for
 * all the pages that consist in static html
 */
public class HTMLPageHandler extends HTMLPanel implements PageHandler
{

	private final String pageName;
	
	public HTMLPageHandler(String pageName)
	{
		this.pageName = pageName;
	}
	
	/**
	 * Returns main widget of page.
	 * @return main widget of page. This widget will be shown.
	 */
	public Widget getMainPanel()
	{
		// Old content is cleared each time the page is shown, and initData refills it.
		setHtml("");
		return this;
	}
	
	/**
	 * Initializes data from server on this page.
	 */	
	public void initData(final PageLoadingCallback loadingCallback)
	{
        // Completion is reported on both paths so loading ends either way. On failure the panel
        // stays empty.
        XAdminMediator.getInstance().getPageContentService().getHTML(pageName, new AsyncCallback<String>(){
 			public void onSuccess(String htmlContent) {
 				setHtml(htmlContent);
 				setVisible(true);
 				loadingCallback.pageLoadingCompleted();
 			}
 			public void onFailure(Throwable e) {
 				loadingCallback.pageLoadingCompleted();
 				final String msg = "Could not load page: " + e.getMessage();
				GWT.log(msg, e);
				MessageBox.alert(msg);
 			}
        });
	}
	
	 /**
	 * Returns name of this page.
	 * @return name of this page.
	 */
	public String getPageName()
	{
		return pageName;
	}
	
}
