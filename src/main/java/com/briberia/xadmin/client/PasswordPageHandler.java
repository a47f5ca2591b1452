/*
 * Builds a page for changing the admin password: a title, two masked text boxes (new and confirm)
 * and a Save button. A shared key-press filter limits what can be typed into both boxes. Save
 * checks that the two entries match, then sends the new password through the mediator's page
 * content service; on success it refreshes the mediator's pending changes, since the change takes
 * effect only when applied later. The page loads no data, so initData reports completion at once.
 */
package com.briberia.xadmin.client;

import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.event.ButtonListener;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.layout.VerticalLayout;

/**
 * The page is its own main panel, so the widgets added in the constructor are what the menu shows
 * when this handler is loaded.
 */
public class PasswordPageHandler extends Panel implements PageHandler {
	
	private Label title;
	private HTML text1;
	private HorizontalPanel passwordsPanel;
	private VerticalPanel labelPanel;
	/**
	 * pw1 holds the new password and pw2 the confirmation; save compares their text and sends only
	 * pw1.
	 */
	private PasswordTextBox pw1;
	private PasswordTextBox pw2;
	private Button sub;

	public PasswordPageHandler() {
		super();
		setBorder(false);
		setLayout(new VerticalLayout());
		title = new Label("Change Password");
		title.setStylePrimaryName("subtitle");
		title.setHeight("30px");
		add(title);
		text1 = new HTML("<span id=\"paragraph\">Type in your new password and click <b>Save</b> to continue.</span>");
		text1.setHeight("30px");
		add(text1);
		passwordsPanel = new HorizontalPanel();
		labelPanel = new VerticalPanel();
		labelPanel.setWidth("200px");
		labelPanel.add(new Label("New password:"));
		labelPanel.add(new Label("Confirm:"));
		VerticalPanel textboxPanel = new VerticalPanel();
		textboxPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		pw1 = new PasswordTextBox();
		pw2 = new PasswordTextBox();
		textboxPanel.add(pw1);
		textboxPanel.add(pw2);
		passwordsPanel.add(labelPanel);
		passwordsPanel.add(textboxPanel);
		add(passwordsPanel);
		
		// Only printable ASCII characters (and backspace) are accepted
		KeyPressHandler keyboardHandler = new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent keyEvent) {
				char keyCode = keyEvent.getCharCode();
				// Backspace has to return early because '\b' is below ' ' and the range check
				// would otherwise cancel it.
				if (keyCode == '\b') {
					return;
				}
				// Anything outside the space-to-tilde range, such as a control character or an
				// accented letter, is cancelled. The cast to TextBox holds because the handler is
				// only attached to the two PasswordTextBox fields.
				if ((keyCode < ' ') || (keyCode > '~')) {
					((TextBox) keyEvent.getSource()).cancelKey();
				}
		}};
		// One handler instance serves both boxes, and it finds the right box through the event
		// source.
		pw1.addKeyPressHandler(keyboardHandler);
		pw2.addKeyPressHandler(keyboardHandler);

		sub = new Button("Save");
		ButtonListener passwordSubmitListener = new ButtonListenerAdapter() {
			public void onClick(Button button, EventObject e) {
				save();
			}
		};
		// Clicking Save runs save(), which does the only validation on this page.
		sub.addListener(passwordSubmitListener);
		HorizontalPanel submitPanel = new HorizontalPanel();
		HTML text_last = new HTML("<span id=\"paragraph\">Click <b>Save</b> to save your settings and continue.</span>");
		text_last.setHeight("30px");
		submitPanel.add(text_last);
		submitPanel.add(sub);
		add(submitPanel);
	}

	@Override
	public String getPageName() {
		return "Password";
	}

	@Override
	public Widget getMainPanel() {
		return this;
	}

	@Override
	public void initData(PageLoadingCallback loadingCallback) {
		// There is nothing to fetch, so loading is reported complete immediately to end the
		// loading state.
		loadingCallback.pageLoadingCompleted();
	}
	
	public void save() {
		// The comparison is exact and case-sensitive: for example "abc" against "abC" shows the
		// alert and sends nothing.
		if (!pw1.getText().equals(pw2.getText())) {
			MessageBox.alert("Passwords are different. They must be the same.");
			return;
		}
		// The boxes are not cleared after the call, on either success or failure.
		XAdminMediator.getInstance().getPageContentService().setAdminPassword(pw1.getText(), new AsyncCallback<Void>() {
			public void onSuccess(Void result) {
				// Refreshing the pending changes comes before the alert, which tells the user the
				// password must still be applied.
				XAdminMediator.getInstance().updatePendingChanges();
				MessageBox.alert("Password successfully changed.\nDo not forget to apply the changes at the end of the session.");
			}
			
			public void onFailure(Throwable caught) {
				// The exception message is shown unchanged after the "failure" prefix.
				MessageBox.alert("failure - \n" + caught.getMessage());
			}
		});
		
	}
}
