package com.briberia.xadmin.client;

import com.google.gwt.user.client.ui.Widget;

/**
 * Handler for individual page on application main window.
 * There is one handler per page.
 * It should retrieve all content necessary for displaying this page
 * (from server by invoking some service) and display it.
 */
public interface PageHandler {
    
    /**
     * Interface for callback to notify about page loading progress.
     */
    public interface PageLoadingCallback 
    {
        /**
         * Will be called when loading status changes.
         * @param newStatus new status: string that should be shown to the user.
         */
		void pageLoadingStatusChanged(String newStatus);
		/**
		 * Will be called when loading page is completed.
		 */
		void pageLoadingCompleted();
    }
    
    /**
     * Returns name of this page.
     * @return name of this page.
     */
    String getPageName();
    
    /**
     * Returns main widget of page.
     * @return main widget of page. This widget will be shown.
     */
    Widget getMainPanel();
    
    /**
     * Initializes data from server on this page.
     * @param loadingCallback callback for asynchronous page loading. 
     */
    void initData(final PageLoadingCallback loadingCallback);
}
