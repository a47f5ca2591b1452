/*
 * Stand-in for the maker's UpdateLockManager, written from its callers: one lock that keeps
 * updates, resets and restarts from running together. It is held under the name of the process
 * that took it and is released only under that name.
 */
package com.briberia.monako.update.manager;

public class UpdateLockManager {

	/** Thrown when another process holds the lock. */
	public static class LockNotAvailable extends Exception {

		private static final long serialVersionUID = 1L;

		public LockNotAvailable(String holder) {
			super("The update lock is held by '" + holder + "'");
		}
	}

	private String holder;

	public synchronized void acquire(String processName) throws LockNotAvailable {
		if (holder != null) {
			throw new LockNotAvailable(holder);
		}
		holder = processName;
	}

	/** A name other than the holder's leaves the lock held. */
	public synchronized void release(String processName) {
		if (processName.equals(holder)) {
			holder = null;
		}
	}

	public synchronized String getHolder() {
		return holder;
	}
}
