// Stand-in for gwt-ext's MessageBox, written from the callers: one modal GWT DialogBox for
// alerts, yes/no confirms, text prompts and button-less progress boxes. Button ids passed to
// the callbacks are "ok", "cancel", "yes" and "no"; a new box replaces the one showing.
package com.gwtext.client.widgets;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.StyleInjector;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.TextBox;

public class MessageBox {
	static {
		StyleInjector.injectAtStart(
				".x-msgbox{background:#fff;border:1px solid #99bbe8;box-shadow:2px 2px 8px rgba(0,0,0,.4);z-index:9001}"
				+ ".x-msgbox .Caption{background:#dae6f4;border-bottom:1px solid #99bbe8;color:#15428b;"
				+ "font:bold 11px tahoma,arial,sans-serif;padding:4px 8px;min-height:13px;cursor:move}"
				+ ".x-msgbox-body{padding:10px;min-width:250px;font:12px tahoma,arial,sans-serif}"
				+ ".x-msgbox-icon{background-repeat:no-repeat;background-position:left center;padding-left:40px;min-height:32px}"
				+ ".x-msgbox-body input{width:100%;box-sizing:border-box;margin-top:6px}"
				+ ".x-msgbox-buttons{text-align:center;padding-top:10px}"
				+ ".x-msgbox-buttons button{min-width:70px;margin:0 4px}"
				+ ".x-msgbox-glass{background:#000;opacity:.3;z-index:9000}");
	}

	public interface AlertCallback {
		void execute();
	}

	public interface ConfirmCallback {
		void execute(String btnID);
	}

	public interface PromptCallback {
		void execute(String btnID, String text);
	}

	/** The dialog every box is shown in. */
	public static class Dialog extends DialogBox {
		/**
		 * A GWT DialogBox rather than an Ext window, it has no close tool in its caption, so the
		 * box goes away only through its own buttons or through code.
		 */
		Dialog() {
			super(false, true);
			addStyleName("x-msgbox");
			setGlassEnabled(true);
			setGlassStyleName("x-msgbox-glass");
		}

		public void close() {
			hide();
		}
	}

	/** A button of the box, known by the id passed to the callbacks. */
	public static class DialogButton {
		private final String id;

		DialogButton(String id) {
			this.id = id;
		}

		public String getID() {
			return id;
		}
	}

	public static final DialogButton OK = new DialogButton("ok");

	private static Dialog dialog;
	private static HTML message;

	public static Dialog getDialog() {
		if (dialog == null) {
			dialog = new Dialog();
		}
		return dialog;
	}

	public static void alert(String msg) {
		alert("", msg, null);
	}

	public static void alert(String title, String msg) {
		alert(title, msg, null);
	}

	public static void alert(String title, String msg, final AlertCallback callback) {
		display(title, content(msg, null, 0), button("OK", new Runnable() {
			public void run() {
				if (callback != null) {
					callback.execute();
				}
			}
		}));
	}

	public static void confirm(String title, String msg, final ConfirmCallback callback) {
		display(title, content(msg, null, 0), button("Yes", new Runnable() {
			public void run() {
				callback.execute("yes");
			}
		}), button("No", new Runnable() {
			public void run() {
				callback.execute("no");
			}
		}));
	}

	public static void prompt(String title, String msg, final PromptCallback callback) {
		FlowPanel content = content(msg, null, 0);
		final TextBox text = new TextBox();
		content.add(text);
		final com.google.gwt.user.client.ui.Button ok = button("OK", new Runnable() {
			public void run() {
				callback.execute(OK.getID(), text.getText());
			}
		});
		// Only Enter is handled here, so Escape leaves the box open, while gwt-ext's box closes on
		// Escape and reports the button id cancel.
		text.addKeyDownHandler(new KeyDownHandler() {
			public void onKeyDown(KeyDownEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					ok.click();
				}
			}
		});
		display(title, content, ok, button("Cancel", new Runnable() {
			public void run() {
				callback.execute("cancel", text.getText());
			}
		}));
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			public void execute() {
				text.setFocus(true);
			}
		});
	}

	/** Shows a box without buttons (a Close button if closable) until getDialog().close(). */
	public static void show(MessageBoxConfig config) {
		FlowPanel content = content(config.msg, config.iconCls, config.width);
		if (config.closable) {
			// A closable box gets a Close button in its button bar here, where gwt-ext shows a
			// close tool at the top right of the title bar.
			display(config.title, content, button("Close", null));
		} else {
			display(config.title, content);
		}
	}

	/** Replaces the message of the box showing. */
	public static void updateText(String text) {
		if (message != null) {
			message.setHTML(text);
			if (getDialog().isShowing()) {
				getDialog().center();
			}
		}
	}

	private static FlowPanel content(String msg, String iconCls, int width) {
		FlowPanel content = new FlowPanel();
		content.setStyleName("x-msgbox-body");
		if (width > 0) {
			content.setWidth(width + "px");
		}
		message = new HTML(msg == null ? "" : msg);
		if (iconCls != null) {
			message.setStyleName("x-msgbox-icon " + iconCls);
		}
		content.add(message);
		return content;
	}

	private static void display(String title, FlowPanel content, com.google.gwt.user.client.ui.Button... buttons) {
		if (buttons.length > 0) {
			FlowPanel bar = new FlowPanel();
			bar.setStyleName("x-msgbox-buttons");
			for (com.google.gwt.user.client.ui.Button button : buttons) {
				bar.add(button);
			}
			content.add(bar);
		}
		Dialog box = getDialog();
		box.setText(title == null ? "" : title);
		box.setWidget(content);
		box.center();
	}

	/** A button that closes the dialog, then runs the action. */
	private static com.google.gwt.user.client.ui.Button button(String text, final Runnable action) {
		return new com.google.gwt.user.client.ui.Button(text, new ClickHandler() {
			public void onClick(ClickEvent event) {
				getDialog().hide();
				if (action != null) {
					action.run();
				}
			}
		});
	}
}
