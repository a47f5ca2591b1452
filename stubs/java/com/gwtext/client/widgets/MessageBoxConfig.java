// Stand-in for gwt-ext's MessageBoxConfig, written from the callers: title, message, icon class,
// width and closability of a box opened with MessageBox.show.
package com.gwtext.client.widgets;

public class MessageBoxConfig {
	String title = "";
	String msg = "";
	String iconCls;
	int width;
	boolean closable = true;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/** A closable box gets a Close button; one that is not stays up until getDialog().close(). */
	public void setClosable(boolean closable) {
		this.closable = closable;
	}
}
