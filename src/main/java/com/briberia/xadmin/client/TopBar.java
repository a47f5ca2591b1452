/*
 * Builds the 71-pixel header: one full-width HTML table cell whose background and two images take
 * their file names from the mediator's look and feel, so setLookAndFeel must have run before this
 * panel is constructed.
 */
package com.briberia.xadmin.client;

import com.google.gwt.user.client.ui.HTML;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.layout.FitLayout;

public class TopBar extends Panel {
	public TopBar() {
		super();
		setLayout(new FitLayout());
		setHeight(71);
		setBorder(false);
		setPaddings(0);
		setMargins(0);

		String content = "" +
        "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">" +
        "         <tr width=\"100%\">" +
		"            <td background=\"" + XAdminMediator.getInstance().getLookAndFeel().getTopImageName() + "\"><img src=\"" + XAdminMediator.getInstance().getLookAndFeel().getLogoImageName() + "\"/><img src=\"" + XAdminMediator.getInstance().getLookAndFeel().getAppImageName() + "\"/></td>" +
		"         </tr>" +
		"      </table>";
		HTML html = new HTML(content);
		add(html);
	}
}
