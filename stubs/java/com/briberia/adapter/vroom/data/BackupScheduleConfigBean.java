/*
 * Stand-in for the maker's BackupScheduleConfigBean, written from its callers: the backup
 * schedule, of which XAdmin only reads whether it changed.
 */
package com.briberia.adapter.vroom.data;

import java.io.Serializable;

public class BackupScheduleConfigBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Local to this copy: a copy received over JMX starts unchanged. */
	private transient boolean changed;

	public boolean isChanged() {
		return changed;
	}
}
