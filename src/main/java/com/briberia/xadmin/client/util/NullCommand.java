/*
 * Command whose execute does nothing, for callers that require a Command but need no action.
 */
package com.briberia.xadmin.client.util;

import com.google.gwt.user.client.Command;

public class NullCommand implements Command
{
	public void execute() {
        // No op.
    }
}
